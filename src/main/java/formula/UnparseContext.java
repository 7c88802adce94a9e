package formula;

import core.TextValue;
import model.Sheet;
import model.Workbook;

/**
 * What unparsing a formula needs: a stack of text buffers, one per pending operand, and the
 * sheet and position of the formula's cell; relative references are offsets from that cell.
 */
public class UnparseContext
{
	public Workbook book;
	/** The formula's sheet: a reference to it is written without a sheet name. */
	public Sheet m_sheet;
	/**
	 * m_iBuf is the top of the stack and is -1 while the stack is empty. The array allows at most
	 * 32 pending operands.
	 */
	public TextValue[] m_bufs = new TextValue[32];
	public int m_iBuf = -1;
	/**
	 * A one-char array holding the list separator of the book's locale.
	 */
	public char[] m_listSepAsArray;
	/**
	 * The cell that relative references are offsets from.
	 */
	private final int m_nRow, m_nCol;

	public UnparseContext(Sheet aSheet, int nRow, int nCol)
	{
		book = aSheet.getBook();
		m_sheet = aSheet;
		m_nRow = nRow;
		m_nCol = nCol;
		m_listSepAsArray = new char[] { book.getGroup().getLocaleInfo().m_listSep };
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
