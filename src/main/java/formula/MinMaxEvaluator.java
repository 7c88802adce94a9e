package formula;

/**
 * CORREL and PEARSON: the correlation coefficient of the pairs of numbers of two arrays. The sums
 * of the pairs stay in the fields for the paired TTEST: sumX and sumY sum the numbers, the other
 * three the squares and products of their deviations from the means, which keep the digits that
 * raw sums of squares lose on numbers of large magnitude.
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
		// Welford's update: the sums grow by count / (count + 1) times the products of the
		// deviations from the means of the pairs before.
		double f = count / (count + 1.0);
		// These are deviations from the means of the earlier pairs. The first pair adds nothing,
		// since f is 0. Pairs (1,2) and (3,4) give sumXY = sumXSquared = 2.
		double dx = count == 0 ? 0 : x - sumX / count;
		double dy = count == 0 ? 0 : y - sumY / count;
		sumX += x;
		sumY += y;
		sumXY += f * dx * dy;
		sumXSquared += f * dx * dx;
		sumYSquared += f * dy * dy;
	}

	@Override
	void finish(EvalArgument pRes)
	{
		// d is 0 when either array's numbers are all equal, which gives error 2.
		double d = sumXSquared * sumYSquared;
		if (pRes.isError())
			return;
		if (d <= 0)
			pRes.setError((short) 2);
		else
			pRes.setValue(sumXY / Math.sqrt(d));
	}
}
