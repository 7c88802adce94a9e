package formula;

/** AVERAGEA: the mean, logicals and texts of references counting. */
class AverageAEvaluator extends RangeEvaluator
{
	AverageAEvaluator()
	{
		// m_bAll makes logicals and texts from references count as values.
		m_bAll = true;
	}

	@Override
	void result(EvalArgument aRes)
	{
		setResult(aRes, mean(), 1, 2);
	}
}
