package formula;

/** COVAR(array1, array2): the covariance of the population. */
class RoundEvaluator extends PairFit
{
	@Override
	double result(double n, double sxx, double syy, double sxy)
	{
		// sxy is n times the sum of products, so dividing by n squared gives the population
		// covariance.
		return sxy / (n * n);
	}
}
