package formula;

class MinMaxEvaluator
{
	int count;
	double sumX, sumY, sumXY, sumXSquared, sumYSquared;

	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		throw new UnsupportedOperationException("issue 8");
	}
}
