package model;

/**
 * A row of cells; m_cells holds null where a cell is empty.
 */
public class CellRow
{
	public Cell[] m_cells = new Cell[0];
	private int m_nCell2 = -1;

	/** The cell at the column, or null. */
	public Cell getCell(int nCol)
	{
		// A negative or past-the-end column gives null instead of throwing.
		return nCol >= 0 && nCol < m_cells.length ? m_cells[nCol] : null;
	}

	/** The column of the row's last cell, -1 if it has none. */
	public int getCell2()
	{
		return m_nCell2;
	}

	/** The number of cell slots: every column below it can be indexed in m_cells. */
	public int getColCount()
	{
		return m_cells.length;
	}

	Cell makeCell(Sheet aSheet, int nRow, int nCol)
	{
		if (nCol >= m_cells.length)
			m_cells = java.util.Arrays.copyOf(m_cells, Math.max(nCol + 1, 2 * m_cells.length));
		if (m_cells[nCol] == null)
			m_cells[nCol] = new Cell(aSheet, nRow, nCol);
		// This is only ever raised here.
		m_nCell2 = Math.max(m_nCell2, nCol);
		return m_cells[nCol];
	}
}
