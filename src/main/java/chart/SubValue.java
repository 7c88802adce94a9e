package chart;

import core.ValueArray;

/**
 * One part of a series' data: a reference text (such as Data!$B$2:$B$5) or a literal array of
 * one row, with what the last cache update found in it.
 */
public class SubValue
{
	public String m_formula;
	public ValueArray m_literal;
	/** Cache: the reference, sheet-qualified and without "=", null when there is none. */
	public String m_ref;
	public int m_count;
	public boolean m_bText;
	public boolean m_bMultiLevel;

	/**
	 * Returns the cached m_ref, not m_formula: sheet-qualified, without a leading "=", or null.
	 */
	public String getFormula(boolean bA1)
	{
		return m_ref;
	}
}
