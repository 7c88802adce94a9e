package formula;

import core.AppContext;
import core.CellItem;

/**
 * A list enumerator of numbers: a value given directly counts if it can be read as a number (the
 * first that cannot leaves its error in m_nError), a cell of a reference or an array if it holds a
 * number.
 */
abstract class NumberEnumerator extends ListEnumerator
{
	short m_nError;

	abstract void add(double d);

	@Override
	void enumerate(CalcState aState, EvalArgument aVal)
	{
		// Only the first error is kept; later errors do not replace it.
		if (aVal.checkNumber(aState))
			add(aVal.m_nNumber);
		else if (m_nError == 0)
			m_nError = aVal.getError();
	}

	@Override
	void enumerate(AppContext aContext, CellItem aCell)
	{
		// A cell of any other kind is skipped without an error.
		if (aCell.isNumber())
			add(aCell.m_nNumber);
	}
}
