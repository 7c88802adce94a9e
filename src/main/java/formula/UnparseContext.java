package formula;

import core.TextValue;
import model.Workbook;

/**
 * What unparsing a formula needs: a stack of text buffers, one per pending operand, and the
 * position of the formula's cell for relative references.
 */
public class UnparseContext
{
	public Workbook book;
	public TextValue[] m_bufs = new TextValue[32];
	public int m_iBuf = -1;
	public char[] m_listSepAsArray;
	private final int m_nRow, m_nCol;

	public UnparseContext(Workbook aBook, int nRow, int nCol)
	{
		book = aBook;
		m_nRow = nRow;
		m_nCol = nCol;
		m_listSepAsArray = new char[] { aBook.getGroup().getLocaleInfo().m_listSep };
	}

	public int getRelativeRow()
	{
		return m_nRow;
	}

	public int getRelativeCol()
	{
		return m_nCol;
	}
}
