package formula;

import model.Cell;
import model.Sheet;

/**
 * Walks the cells of a rectangle of a sheet, row by row; m_cell is null where there is no cell,
 * as a criterion may match an empty cell.
 */
public class CellIterator
{
	public Cell m_cell;
	public int m_nRow;
	public int m_nCol;
	private Sheet m_sheet;
	private int m_nCol1, m_nRow2, m_nCol2;

	public void init(Sheet aSheet, int nRow1, int nCol1, int nRow2, int nCol2)
	{
		m_sheet = aSheet;
		m_nRow = nRow1;
		m_nCol1 = nCol1;
		// A null sheet makes the last row -1, so getNext finds no cell and never reads the sheet.
		m_nRow2 = aSheet == null ? -1 : nRow2;
		m_nCol2 = nCol2;
		// Starts one before the first column, because getNext steps forward before it reads.
		m_nCol = nCol1 - 1;
	}

	/** Stands on the first cell; false if there is none. */
	public boolean getFirst()
	{
		m_nCol = m_nCol1 - 1;
		return getNext();
	}

	/** Steps to the next cell; false at the end. */
	public boolean getNext()
	{
		for (; m_nRow <= m_nRow2; m_nRow++, m_nCol = m_nCol1 - 1)
			if (++m_nCol <= m_nCol2)
			{
				m_cell = m_sheet.getCell(m_nRow, m_nCol);
				return true;
			}
		m_cell = null;
		return false;
	}
}
