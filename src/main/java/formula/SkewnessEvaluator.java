package formula;

/** SKEW: the skewness of a sample of at least three numbers. */
class SkewnessEvaluator extends RangeEvaluator
{
	@Override
	void result(EvalArgument aRes)
	{
		double n = valueCount, s = Math.sqrt(variance(1));
		// setResult needs three values; with fewer, n - 2 or n - 1 would be zero.
		setResult(aRes, n / ((n - 1) * (n - 2)) * deviations(3) / (s * s * s), 3, 2);
	}
}
