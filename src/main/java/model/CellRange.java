/*
 * Holds a rectangle as two corner rows and columns and tests whether a cell lies in it.
 */
package model;

/**
 * A rectangle of cells, bounds 0-based and inclusive.
 */
public class CellRange
{
	private int m_nRow1, m_nCol1, m_nRow2, m_nCol2;

	public CellRange()
	{
	}

	public CellRange(int nRow1, int nCol1, int nRow2, int nCol2)
	{
		set(nRow1, nCol1, nRow2, nCol2);
	}

	/**
	 * The bounds are stored as given and are not put in order.
	 */
	public void set(int nRow1, int nCol1, int nRow2, int nCol2)
	{
		m_nRow1 = nRow1;
		m_nCol1 = nCol1;
		m_nRow2 = nRow2;
		m_nCol2 = nCol2;
	}

	public int getRow1()
	{
		return m_nRow1;
	}

	public int getCol1()
	{
		return m_nCol1;
	}

	public int getRow2()
	{
		return m_nRow2;
	}

	public int getCol2()
	{
		return m_nCol2;
	}

	public boolean contains(int nRow, int nCol)
	{
		// With bounds (2,1) to (4,3), cell (4,1) is inside and (5,1) is not; if a first bound
		// exceeds its second, no cell is inside.
		return nRow >= m_nRow1 && nRow <= m_nRow2 && nCol >= m_nCol1 && nCol <= m_nCol2;
	}
}
