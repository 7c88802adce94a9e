package formula;

import model.Environment;

/**
 * A token that refers to cells through a sheet span.
 */
public abstract class ExternRefToken extends FormulaToken
{
	public ExternSheet m_externSheet;

	protected ExternRefToken(ExternSheet aExternSheet, short eToken, int nAttributes)
	{
		super(eToken, nAttributes);
		m_externSheet = aExternSheet;
	}

	/** The sheet span for a copy of the token in the environment's workbook. */
	public ExternSheet copyExternSheet(Environment aEnv)
	{
		throw new UnsupportedOperationException("issue 10: copying references into another workbook");
	}

	ExternSheet getExternSheet()
	{
		return m_externSheet;
	}

	void setExternSheet(ExternSheet aExternSheet)
	{
		m_externSheet = aExternSheet;
	}
}
