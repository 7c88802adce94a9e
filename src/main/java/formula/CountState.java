package formula;

class CountState
{
	double chiSquare;
	int columns, rows, count;
	short errorCode;

	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		throw new UnsupportedOperationException("issue 7");
	}
}
