package formula;

import core.AppContext;
import core.CellItem;

class SampleStats extends ListEnumerator
{
	int count;
	double sum, sumOfSquares;

	SampleStats(boolean a, boolean b)
	{
	}

	@Override
	void init()
	{
		throw new UnsupportedOperationException("issue 7");
	}

	@Override
	void enumerate(CalcState aState, EvalArgument aVal)
	{
		throw new UnsupportedOperationException("issue 7");
	}

	@Override
	void enumerate(AppContext aContext, CellItem aCell)
	{
		throw new UnsupportedOperationException("issue 7");
	}

	@Override
	void finish(EvalArgument aRes)
	{
		throw new UnsupportedOperationException("issue 7");
	}
}
