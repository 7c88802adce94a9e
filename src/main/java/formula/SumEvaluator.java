package formula;

/** INTERCEPT(known_y's, known_x's): where the least-squares line crosses the y axis. */
class SumEvaluator extends PairFit
{
	@Override
	double result(double n, double sxx, double syy, double sxy)
	{
		// The intercept is the fitted line's value at x = 0.
		return lineAt(n, sxx, sxy, 0);
	}
}
