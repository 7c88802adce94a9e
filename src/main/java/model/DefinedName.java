package model;

import formula.Formula;

/**
 * A name defined in a workbook, standing for a formula.
 */
public class DefinedName
{
	/**
	 * Workbook.findName matches it with case ignored.
	 */
	public final String m_name;
	public Formula m_formula;

	public DefinedName(String sName, Formula aFormula)
	{
		m_name = sName;
		m_formula = aFormula;
	}

	public Formula getFormula()
	{
		return m_formula;
	}
}
