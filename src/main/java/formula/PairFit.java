package formula;

/**
 * The least-squares line through the pairs of numbers of two arrays, the first holding the y
 * values and the second the x values, from the sums that MinMaxEvaluator keeps (its sumX is the sum
 * of the first array). A value that cannot be computed, as for x values that are all equal, gives
 * error 2.
 */
abstract class PairFit extends MinMaxEvaluator
{
	@Override
	void finish(EvalArgument pRes)
	{
		if (pRes.isError())
			return;
		// MinMaxEvaluator's X is the first array, the y values, so its sums go into syy and sxx
		// the other way round.
		double n = count;
		// n times the sums of the squared deviations and of the products of the deviations
		double syy = n * sumXSquared;
		double sxx = n * sumYSquared;
		double sxy = n * sumXY;
		double d = result(n, sxx, syy, sxy);
		// Equal x values make sxx zero, and the NaN or infinity from that becomes error 2.
		if (Double.isNaN(d) || Double.isInfinite(d))
			pRes.setError((short) 2);
		else
			pRes.setValue(d);
	}

	abstract double result(double n, double sxx, double syy, double sxy);

	/** The y of the line at x. */
	double lineAt(double n, double sxx, double sxy, double x)
	{
		// This is the mean of y plus the slope sxy / sxx times x minus the mean of x; the n
		// factors cancel.
		return (sumX + sxy / sxx * (n * x - sumY)) / n;
	}
}
