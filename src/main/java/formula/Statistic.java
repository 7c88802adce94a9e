package formula;

/**
 * A statistic of the numbers of a list, by its kind: numbers in cells and arrays; given directly,
 * whatever reads as a number (an argument that does not gives its error).
 */
class Statistic extends NumberEnumerator
{
	static final int AVERAGE = 0, MIN = 1, MAX = 2, PRODUCT = 3, STDEV = 4, STDEVP = 5, VAR = 6, VARP = 7, SUMSQ = 8;

	private final int m_kind;
	private int m_nCount;
	/** The sum, the running mean and sum of squared deviations (Welford), and the others. */
	private double m_sum, m_mean, m_m2, m_min, m_max, m_product, m_sumSq;

	Statistic(int kind)
	{
		m_kind = kind;
	}

	@Override
	void init()
	{
		// m_nError is reset too, so an error from an earlier list does not carry over.
		m_nCount = m_nError = 0;
		m_sum = m_mean = m_m2 = m_sumSq = 0;
		m_product = 1;
		m_min = Double.POSITIVE_INFINITY;
		m_max = Double.NEGATIVE_INFINITY;
	}

	@Override
	void add(double d)
	{
		m_nCount++;
		m_sum += d;
		// delta uses the old mean and the second factor the new one: 1, 2, 3 give m_m2 = 2.
		double delta = d - m_mean;
		m_mean += delta / m_nCount;
		m_m2 += delta * (d - m_mean);
		m_min = Math.min(m_min, d);
		m_max = Math.max(m_max, d);
		m_product *= d;
		m_sumSq += d * d;
	}

	@Override
	void finish(EvalArgument aRes)
	{
		if (m_nError != 0)
		{
			aRes.setError(m_nError);
			return;
		}
		// Without numbers MIN, MAX, PRODUCT and SUMSQ give 0; a mean or variance divides by zero.
		int nMin = m_kind == STDEV || m_kind == VAR ? 2 : 1;
		if (m_nCount < nMin && m_kind != SUMSQ)
		{
			// m_kind >= STDEV relies on the order of the constants: it covers STDEV to VARP, since
			// SUMSQ never gets here.
			if (m_kind == AVERAGE || m_kind >= STDEV)
				aRes.setError(2);
			else
				aRes.setValue(0);
			return;
		}
		switch (m_kind)
		{
		case AVERAGE: aRes.setValue(m_sum / m_nCount); break;
		case MIN: aRes.setValue(m_min); break;
		case MAX: aRes.setValue(m_max); break;
		case PRODUCT: aRes.setValue(m_product); break;
		case STDEV: aRes.setValue(Math.sqrt(m_m2 / (m_nCount - 1))); break;
		case STDEVP: aRes.setValue(Math.sqrt(m_m2 / m_nCount)); break;
		case VAR: aRes.setValue(m_m2 / (m_nCount - 1)); break;
		case VARP: aRes.setValue(m_m2 / m_nCount); break;
		default: aRes.setValue(m_sumSq); break;
		}
	}
}
