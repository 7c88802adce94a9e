package formula;

/** STDEVA: the standard deviation of a sample, logicals and texts of references counting. */
class StdevAEvaluator extends RangeEvaluator
{
	StdevAEvaluator()
	{
		m_bAll = true;
	}

	@Override
	void result(EvalArgument aRes)
	{
		// This is VARA's value under a square root; only the 1 given to variance sets it apart
		// from STDEVPA.
		setResult(aRes, Math.sqrt(variance(1)), 2, 2);
	}
}
