package formula;

/** MAXA: the largest value, logicals and texts of references counting; 0 without values. */
class MaxAEvaluator extends RangeEvaluator
{
	MaxAEvaluator()
	{
		m_bAll = true;
	}

	@Override
	void result(EvalArgument aRes)
	{
		// Starting from values[0], not 0, lets all-negative values give their own maximum.
		double max = valueCount > 0 ? values[0] : 0;
		for (int k = 1; k < valueCount; k++)
			max = Math.max(max, values[k]);
		aRes.setValue(max);
	}
}
