package formula;

/**
 * Adds a*a - b*b over every numeric pair taken from the two arrays.
 */
class SumSqDiff extends TwoArrayFunc
{
	double sum;

	@Override
	void init()
	{
		sum = 0;
	}

	@Override
	void enumerate(double a, double b)
	{
		sum += a*a - b*b;
	}

	@Override
	void finish(EvalArgument pRes)
	{
		// An error already set on the result is left in place.
		if (!pRes.isError())
			pRes.setValue(sum);
	}

}
