package formula;

class ForecastEvaluator
{
	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		throw new UnsupportedOperationException("issue 8");
	}
}
