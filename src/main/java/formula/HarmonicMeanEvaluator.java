package formula;

class HarmonicMeanEvaluator
{
	public void evaluate(CalcState aState, EvalArgument[] a, int i, int nArgs)
	{
		throw new UnsupportedOperationException("issue 8");
	}
}
