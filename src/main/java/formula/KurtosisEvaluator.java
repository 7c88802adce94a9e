package formula;

/** KURT: the excess kurtosis of a sample of at least four numbers. */
class KurtosisEvaluator extends RangeEvaluator
{
	@Override
	void result(EvalArgument aRes)
	{
		double n = valueCount, v = variance(1);
		// Fewer than four values give error 2 through setResult's minimum of 4.
		setResult(aRes, n * (n + 1) / ((n - 1) * (n - 2) * (n - 3)) * deviations(4) / (v * v)
				- 3 * (n - 1) * (n - 1) / ((n - 2) * (n - 3)), 4, 2);
	}
}
