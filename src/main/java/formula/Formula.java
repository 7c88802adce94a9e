package formula;

import model.Cell;
import model.Sheet;

/**
 * The formula of a cell: its tokens, linked by m_next in evaluation order.
 */
public class Formula
{
	public FormulaToken m_firstToken;
	/** True for an array formula: its first token is an area token of the array's range. */
	public boolean m_bArray;
	/** 0 to be calculated, 1 being calculated, 2 calculated. */
	public int m_nState;

	public Formula(FormulaToken... aTokens)
	{
		// Tokens are linked from the back, so the first given becomes m_firstToken. Each token's
		// m_next is overwritten.
		for (int i = aTokens.length - 1; i >= 0; i--)
		{
			aTokens[i].m_next = m_firstToken;
			m_firstToken = aTokens[i];
		}
	}

	public static Formula array(Sheet aSheet, int nRow1, int nCol1, int nRow2, int nCol2, FormulaToken... aTokens)
	{
		FormulaToken[] all = new FormulaToken[aTokens.length + 1];
		// The array's own range leads the tokens; getText skips it.
		all[0] = new AreaToken(new ExternSheet(aSheet), nRow1, nCol1, nRow2, nCol2, false, false, (short) 0x25, 0);
		System.arraycopy(aTokens, 0, all, 1, aTokens.length);
		Formula f = new Formula(all);
		f.m_bArray = true;
		return f;
	}

	/**
	 * The formula's text as the cell shows it, without the leading "=": its tokens unparsed in
	 * order, an array formula's own range left out.
	 */
	public String getText(Cell aCell)
	{
		UnparseContext pContext = new UnparseContext(aCell.m_sheet, aCell.m_iRow, aCell.m_iCol);
		// An array formula starts one token later, leaving out its own range.
		for (FormulaToken t = m_bArray ? m_firstToken.m_next : m_firstToken; t != null; t = t.m_next)
			t.unparse(pContext);
		// After the last token, the top buffer holds the whole text.
		return pContext.m_bufs[pContext.m_iBuf].toString();
	}

	/** True if a token of the formula calls the function of that number. */
	public boolean calls(int nFunc)
	{
		for (FormulaToken t = m_firstToken; t != null; t = t.m_next)
			if (t instanceof FunctionBase && ((FunctionBase) t).m_func.m_eFuncNum == nFunc)
				return true;
		return false;
	}
}
