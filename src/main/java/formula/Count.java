package formula;

import core.AppContext;
import core.CellItem;

/** COUNT: numbers in cells; given directly, whatever reads as a number. */
class Count extends CountBase
{
	@Override
	void enumerate(CalcState aState, EvalArgument aVal)
	{
		// A direct argument counts when checkNumber converts it; errors and texts that do not read
		// as numbers do not.
		if (aVal.checkNumber(aState))
			++count;
	}

	@Override
	void enumerate(AppContext aContext, CellItem aCell)
	{
		if (aCell.isNumber())
			++count;
	}
}
