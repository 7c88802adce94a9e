package formula;

import core.AppContext;
import core.CellItem;

class ForecastState extends ListEnumerator
{
	StatFunction function;
	boolean hasSecondParameter;
	double firstParameter, secondParameter;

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
