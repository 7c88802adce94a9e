package formula;

/** RSQ(known_y's, known_x's): the square of the correlation coefficient. */
class RSquaredEvaluator extends PairFit
{
	@Override
	double result(double n, double sxx, double syy, double sxy)
	{
		// Equal x values give 0/0, which finish turns into error 2.
		return sxy * sxy / (sxx * syy);
	}
}
