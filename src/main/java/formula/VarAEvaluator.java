package formula;

/** VARA: the variance of a sample, logicals and texts of references counting. */
class VarAEvaluator extends RangeEvaluator
{
	VarAEvaluator()
	{
		m_bAll = true;
	}

	@Override
	void result(EvalArgument aRes)
	{
		// variance(1) gives the sample form; VARPA passes 0.
		setResult(aRes, variance(1), 2, 2);
	}
}
