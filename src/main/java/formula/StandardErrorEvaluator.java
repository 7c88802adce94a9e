package formula;

/** STEYX(known_y's, known_x's): the standard error of the predicted y, with n - 2 degrees of freedom. */
class StandardErrorEvaluator extends PairFit
{
	@Override
	double result(double n, double sxx, double syy, double sxy)
	{
		// abs stops a tiny negative value from rounding from reaching sqrt; n under 3 gives error
		// 2.
		return n < 3 ? Double.NaN : Math.sqrt(Math.abs(syy - sxy * sxy / sxx) / (n * (n - 2)));
	}
}
