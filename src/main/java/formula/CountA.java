/*
 * Counts every evaluated argument value, and every cell that is not empty.
 */
package formula;

import core.AppContext;
import core.CellItem;

class CountA extends CountBase
{

	@Override
	void enumerate(CalcState aState, EvalArgument aVal)
	{
		++count;
	}

	@Override
	void enumerate(AppContext aContext, CellItem aCell)
	{
		// Empty cells in a range are not counted, while each direct argument value is.
		if (!aCell.isEmpty())
			++count;
	}

}
