package formula;

/** SUMXMY2(array_x, array_y): the sum of the squares of the differences of the pairs. */
class ForecastEvaluator extends SumSqSum
{
	@Override
	void enumerate(double a, double b)
	{
		// For x 1, 2 and y 3, 5 the sum is 4 + 9 = 13.
		sum += (a - b) * (a - b);
	}
}
