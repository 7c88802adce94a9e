package formula;

/** HARMEAN: the reciprocal of the mean of the reciprocals of positive numbers. */
class HarmonicMeanEvaluator extends RangeEvaluator
{
	@Override
	void result(EvalArgument aRes)
	{
		double sum = 0;
		for (int k = 0; k < valueCount; k++)
			sum += values[k] > 0 ? 1 / values[k] : Double.NaN;
		setResult(aRes, valueCount / sum, 1, 6);
	}
}
