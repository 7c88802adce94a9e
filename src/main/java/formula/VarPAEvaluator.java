package formula;

/** VARPA: the variance of a population, logicals and texts of references counting. */
class VarPAEvaluator extends RangeEvaluator
{
	VarPAEvaluator()
	{
		m_bAll = true;
	}

	@Override
	void result(EvalArgument aRes)
	{
		// variance(0) gives the population form; VARA passes 1.
		setResult(aRes, variance(0), 1, 2);
	}
}
