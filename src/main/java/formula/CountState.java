package formula;

/**
 * CHITEST: the chi-square statistic, the sum of (actual - expected)^2/expected over the pairs of
 * numbers of the two arrays, with the shape of the first array for the degrees of freedom. An
 * expected value of 0 sets errorCode 2.
 */
class CountState extends TwoArrayFunc
{
	double chiSquare;
	int columns, rows;
	short errorCode;

	@Override
	void init()
	{
		chiSquare = 0;
		errorCode = 0;
	}

	@Override
	void enumerate(double actual, double expected)
	{
		// A zero expected value would divide by zero, so the pair is left out of the sum and
		// errorCode is set to 2.
		if (expected == 0)
			errorCode = 2;
		else
			chiSquare += (actual - expected) * (actual - expected) / expected;
	}

	@Override
	void finish(EvalArgument pRes)
	{
		// The first array's shape is kept for the degrees of freedom.
		rows = rowsA;
		columns = colsA;
	}
}
