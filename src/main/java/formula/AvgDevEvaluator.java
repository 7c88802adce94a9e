package formula;

/** AVEDEV: the mean of the absolute deviations from the mean. */
class AvgDevEvaluator extends RangeEvaluator
{
	@Override
	void result(EvalArgument aRes)
	{
		// For example, 1, 2 and 6 have mean 3 and deviations 2, 1 and 3, so the result is 2.
		setResult(aRes, deviations(1) / valueCount, 1, 6);
	}
}
