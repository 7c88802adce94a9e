package formula;

/**
 * The NPV accumulator: the present value of the cash flows at the rate m_rateFactor - 1.
 */
class Npv extends NumberEnumerator
{
	public double m_rateFactor;
	/** The periods counted so far and the sum of their discounted cash flows. */
	private int m_nPeriod;
	private double m_dSum;
	/** Set while npvAt runs: the result is returned, not written over the arguments. */
	private boolean m_bProbe;

	@Override
	void init()
	{
		m_nPeriod = 0;
		m_dSum = 0;
	}

	@Override
	void add(double dValue)
	{
		// Period k is discounted by m_rateFactor to the power k, the first by one period: at rate
		// 0.1, 110 in period 1 adds 100.
		m_dSum += dValue / Math.pow(m_rateFactor, ++m_nPeriod);
	}

	@Override
	void finish(EvalArgument aRes)
	{
		if (m_bProbe)
			return;
		// A rate of -1 makes the factor 0, so any cash flow divides by zero; that gives error 2.
		if (m_rateFactor == 0 && m_nPeriod > 0)
			aRes.setError(2);
		else
			aRes.setValue(m_dSum);
	}

	/**
	 * The NPV at the rate of the n cash flow arguments from base, which are left as they are; NaN if
	 * they hold an error (which is then put into the first).
	 */
	double npvAt(CalcState aState, EvalArgument[] aVals, int nBase, int n, double dRate)
	{
		m_rateFactor = 1.0 + dRate;
		// m_bProbe keeps finish from writing over the first argument, so the same arguments can be
		// tried at another rate.
		m_bProbe = true;
		aState.evaluateStat(this, n, nBase);
		m_bProbe = false;
		return aVals[nBase].isError() ? Double.NaN : m_dSum;
	}
}
