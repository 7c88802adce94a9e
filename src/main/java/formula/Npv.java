package formula;

import core.AppContext;
import core.CellItem;

/**
 * The NPV accumulator: the present value of the cash flows at the rate m_rateFactor - 1.
 */
class Npv extends ListEnumerator
{
	public double m_rateFactor;

	@Override
	void init()
	{
		throw new UnsupportedOperationException("issue 5: NPV");
	}

	@Override
	void enumerate(CalcState aState, EvalArgument aVal)
	{
		throw new UnsupportedOperationException("issue 5: NPV");
	}

	@Override
	void enumerate(AppContext aContext, CellItem aCell)
	{
		throw new UnsupportedOperationException("issue 5: NPV");
	}

	@Override
	void finish(EvalArgument aRes)
	{
		throw new UnsupportedOperationException("issue 5: NPV");
	}

	/** The NPV at the rate of the n cash flow arguments from base. */
	double npvAt(CalcState aState, EvalArgument[] aVals, int nBase, int n, double dRate)
	{
		throw new UnsupportedOperationException("issue 5: NPV");
	}
}
