package formula;

import model.Cell;
import model.Sheet;

/**
 * Moves references when rows or columns are inserted or deleted: nCount rows (or columns) of the
 * sheet inserted at index nAt, or -nCount of them deleted from nAt on. A reference into the
 * deleted ones becomes a deleted reference, which evaluates to #REF!.
 */
public class RefFixup
{
	public final Sheet m_sheet;
	public final boolean m_bRows;
	public final int m_nAt;
	public final int m_nCount;
	/** The cell whose formula is fixed, where it was before the change; relative parts are offsets from it. */
	public Cell m_cell;

	public RefFixup(Sheet aSheet, boolean bRows, int nAt, int nCount)
	{
		m_sheet = aSheet;
		m_bRows = bRows;
		m_nAt = nAt;
		m_nCount = nCount;
	}

	/** The index after the change, -1 for a deleted one. */
	private int move(int n)
	{
		if (n < m_nAt)
			return n;
		// Deleting 2 at 5 (count -2): 3 stays, 5 and 6 give -1, 7 becomes 5. Inserting 2 at 5
		// moves 5 to 7.
		return n < m_nAt - m_nCount ? -1 : n + m_nCount;
	}

	public void fixCellRef(CellRefToken aToken)
	{
		ExternSheet x = aToken.getExternSheet();
		boolean bRel = m_bRows ? aToken.isRow1Relative() : aToken.isCol1Relative();
		int nHere = m_bRows ? m_cell.m_iRow : m_cell.m_iCol;
		int n = m_bRows ? aToken.getRow1() : aToken.getCol1();
		if (bRel)
			n = (n + nHere) & (m_bRows ? 0xfffff : 0x3fff);
		// Only references to this one sheet of this book move; a reference spanning sheets or into
		// another book keeps its index.
		if (x.source.book == m_sheet.getBook() && x.sheet1 == x.sheet2 && x.sheet1 == m_sheet.getSheetNumber())
			n = move(n);
		if (n < 0)
		{
			// A deleted reference keeps its operand class: 92 for a value operand, 60 otherwise.
			aToken.m_eToken = (short) (aToken.isValueOperand() ? 92 : 60);
			return;
		}
		if (bRel)
			n -= m_cell.m_sheet == m_sheet ? move(nHere) : nHere;
		if (m_bRows)
			aToken.setRow(n);
		else
			aToken.setCol(n);
	}
}
