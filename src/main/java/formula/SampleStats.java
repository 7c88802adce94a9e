package formula;

import core.AppContext;
import core.CellItem;

/**
 * FTEST and TTEST: the count, sum and sum of squares of the numbers of an argument, and its sample
 * variance as the result. Text, logical values and empty cells of references and arrays are left
 * out. Fewer than two numbers give error 2.
 */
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
		count = 0;
		sum = sumOfSquares = 0;
	}

	private void add(double x)
	{
		++count;
		sum += x;
		sumOfSquares += x * x;
	}

	@Override
	void enumerate(CalcState aState, EvalArgument aVal)
	{
		// A value given directly counts if it can be read as a number.
		if (aVal.checkNumber(aState))
			add(aVal.m_nNumber);
	}

	@Override
	void enumerate(AppContext aContext, CellItem aCell)
	{
		if (aCell.isNumber())
			add(aCell.m_nNumber);
	}

	@Override
	void finish(EvalArgument aRes)
	{
		if (count < 2)
			aRes.setError((short) 2);
		else
			aRes.setValue((sumOfSquares - sum * sum / count) / (count - 1));
	}
}
