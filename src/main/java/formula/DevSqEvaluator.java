package formula;

/** DEVSQ: the sum of the squared deviations from the mean. */
class DevSqEvaluator extends RangeEvaluator
{
	/**
	 * For 1, 2 and 3 the mean is 2, and the result is 1 + 0 + 1 = 2.
	 */
	@Override
	void result(EvalArgument aRes)
	{
		setResult(aRes, deviations(2), 1, 6);
	}
}
