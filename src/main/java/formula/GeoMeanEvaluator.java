package formula;

/** GEOMEAN: the nth root of the product of n positive numbers. */
class GeoMeanEvaluator extends RangeEvaluator
{
	@Override
	void result(EvalArgument aRes)
	{
		double sum = 0;
		for (int k = 0; k < valueCount; k++)
			sum += values[k] > 0 ? Math.log(values[k]) : Double.NaN;
		setResult(aRes, Math.exp(sum / valueCount), 1, 6);
	}
}
