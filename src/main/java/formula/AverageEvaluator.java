package formula;

/** SLOPE(known_y's, known_x's): the slope of the least-squares line. */
class AverageEvaluator extends PairFit
{
	@Override
	double result(double n, double sxx, double syy, double sxy)
	{
		// When all x are equal, sxx is 0 and the quotient is not finite.
		return sxy / sxx;
	}
}
