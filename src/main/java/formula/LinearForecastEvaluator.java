package formula;

/** FORECAST(x, known_y's, known_x's): the y of the least-squares line at x. */
class LinearForecastEvaluator extends PairFit
{
	private double m_x;

	@Override
	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		if (!a[i].checkNumber(aState))
			return;
		m_x = a[i].m_nNumber;
		super.evaluate(aState, a, i + 1);
		// The fit writes its result into a[i + 1]; it is copied down to the first argument's slot.
		a[i].copy(a[i + 1]);
	}

	@Override
	double result(double n, double sxx, double syy, double sxy)
	{
		return lineAt(n, sxx, sxy, m_x);
	}
}
