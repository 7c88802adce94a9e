package formula;

class VarAEvaluator
{
	public void evaluate(CalcState aState, EvalArgument[] a, int i, int nArgs)
	{
		throw new UnsupportedOperationException("issue 8");
	}
}
