package formula;

/** MINA: the smallest value, logicals and texts of references counting; 0 without values. */
class MinAEvaluator extends RangeEvaluator
{
	MinAEvaluator()
	{
		m_bAll = true;
	}

	@Override
	void result(EvalArgument aRes)
	{
		// Starting from values[0], not 0, lets all-positive values give their own minimum.
		double min = valueCount > 0 ? values[0] : 0;
		for (int k = 1; k < valueCount; k++)
			min = Math.min(min, values[k]);
		aRes.setValue(min);
	}
}
