package formula;

/** STDEVPA: the standard deviation of a population, logicals and texts of references counting. */
class StdevPAEvaluator extends RangeEvaluator
{
	StdevPAEvaluator()
	{
		m_bAll = true;
	}

	@Override
	void result(EvalArgument aRes)
	{
		// This is VARPA's value under a square root; only the 0 given to variance sets it apart
		// from STDEVA.
		setResult(aRes, Math.sqrt(variance(0)), 1, 2);
	}
}
