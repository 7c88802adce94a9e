package formula;

/**
 * CORREL and PEARSON: the correlation coefficient of the pairs of numbers of two arrays. The sums
 * of the pairs stay in the fields for the paired TTEST.
 */
class MinMaxEvaluator extends TwoArrayFunc
{
	double sumX, sumY, sumXY, sumXSquared, sumYSquared;

	@Override
	void init()
	{
		sumX = sumY = sumXY = sumXSquared = sumYSquared = 0;
	}

	@Override
	void enumerate(double x, double y)
	{
		sumX += x;
		sumY += y;
		sumXY += x * y;
		sumXSquared += x * x;
		sumYSquared += y * y;
	}

	@Override
	void finish(EvalArgument pRes)
	{
		double n = count;
		double d = (n * sumXSquared - sumX * sumX) * (n * sumYSquared - sumY * sumY);
		if (pRes.isError())
			return;
		if (d <= 0)
			pRes.setError((short) 2);
		else
			pRes.setValue((n * sumXY - sumX * sumY) / Math.sqrt(d));
	}
}
