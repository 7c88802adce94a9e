package formula;

/**
 * ZTEST, from the sums of the numbers that SampleStats keeps: the one-tailed probability
 * 1 - NORMSDIST((mean - x)/(sigma/√n)) of the numbers of the array, x in firstParameter. Without a
 * sigma the sample standard deviation is used. An array without numbers gives error 7; a sample of
 * one number or no spread without a sigma gives error 2.
 */
class ForecastState extends SampleStats
{
	StatFunction function;
	boolean hasSecondParameter;
	double firstParameter, secondParameter;

	ForecastState()
	{
		super(true, true);
	}

	@Override
	void finish(EvalArgument aRes)
	{
		if (count == 0)
		{
			aRes.setError((short) 7);
			return;
		}
		double sigma = secondParameter;
		if (!hasSecondParameter)
		{
			// The sample variance from the running sums is (Σx² - (Σx)²/n)/(n-1); for 1, 2, 3 that
			// is (14 - 12)/2 = 1.
			double var = count < 2 ? 0 : (sumOfSquares - sum * sum / count) / (count - 1);
			if (var <= 0)
			{
				aRes.setError((short) 2);
				return;
			}
			sigma = Math.sqrt(var);
		}
		// NORMSDIST gives the lower tail, so 1 minus it gives the upper tail of z = (mean -
		// x)/(sigma/√n).
		aRes.setValue(1 - StatFunction.normsdist((sum / count - firstParameter) / (sigma / Math.sqrt(count))));
	}
}
