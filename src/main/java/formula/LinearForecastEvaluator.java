package formula;

class LinearForecastEvaluator
{
	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		throw new UnsupportedOperationException("issue 8");
	}
}
