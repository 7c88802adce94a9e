package formula;

import core.AppContext;
import core.CellItem;

/**
 * AND or OR of the logical values; numbers count as logicals, text and empty cells are skipped.
 * With no logical value at all the result is error 3.
 */
class AndOr extends ListEnumerator
{
	private final boolean m_bAnd;
	private int m_nCount, m_nError;
	private boolean m_bResult;

	AndOr(boolean bAnd)
	{
		m_bAnd = bAnd;
	}

	@Override
	void init()
	{
		m_nCount = m_nError = 0;
		// AND starts true and OR false, so each value is combined with the identity.
		m_bResult = m_bAnd;
	}

	@Override
	void enumerate(CalcState aState, EvalArgument aVal)
	{
		// Only the first error is kept. Later values still count, but finish reports the error.
		if (aVal.checkLogical(aState))
			add(aVal.getLogical());
		else if (m_nError == 0)
			m_nError = aVal.getError();
	}

	@Override
	void enumerate(AppContext aContext, CellItem aCell)
	{
		// Cell texts and blanks are skipped. A number is true when it is not 0.
		if (aCell.isNumber() || aCell.isLogical())
			add(aCell.m_nNumber != 0);
	}

	private void add(boolean b)
	{
		m_nCount++;
		m_bResult = m_bAnd ? m_bResult && b : m_bResult || b;
	}

	@Override
	void finish(EvalArgument aRes)
	{
		if (m_nError != 0 || m_nCount == 0)
			aRes.setError(m_nError != 0 ? m_nError : 3);
		else
			aRes.setValue(m_bResult);
	}
}
