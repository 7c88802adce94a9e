package formula;

/**
 * FTEST and TTEST: the count, sum and sum of squares of the numbers of an argument, and its sample
 * variance as the result. Text, logical values and empty cells of references and arrays are left
 * out. Fewer than two numbers give error 2.
 */
class SampleStats extends NumberEnumerator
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

	@Override
	void add(double x)
	{
		++count;
		sum += x;
		sumOfSquares += x * x;
	}

	@Override
	void finish(EvalArgument aRes)
	{
		// For 1, 2, 3 this gives (14 - 36 / 3) / 2 = 1.
		if (count < 2)
			aRes.setError((short) 2);
		else
			aRes.setValue((sumOfSquares - sum * sum / count) / (count - 1));
	}
}
