package formula;

import util.BookGroup;

/**
 * What the calculations of a workbook share: its group, the list enumerators and statistics
 * accumulators of the built-in functions, and the function that counts values.
 */
public class CalcEngine
{
	public final BookGroup m_group;
	public ListEnumerator m_count, m_countA = new CountA(), m_and, m_or;
	public ListEnumerator m_average, m_min, m_max, m_product, m_stdev, m_stdevP, m_var, m_varP, m_sumSq;
	public Npv m_npv = new Npv();
	/** COUNTA, which counts the values that are not empty. */
	public final BaseFunction countFunction = BaseFunction.getFunc(169);

	public CalcEngine(BookGroup aGroup)
	{
		m_group = aGroup;
	}
}
