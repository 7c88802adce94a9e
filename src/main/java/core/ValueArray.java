package core;

/**
 * A two-dimensional array of values. Its logical size can shrink without losing storage: cells
 * outside the logical size survive and come back when the array grows again.
 */
public class ValueArray
{
	public CellItem[][] m_rows = new CellItem[0][];
	private int m_nRows;
	private int m_nCols;

	public ValueArray()
	{
	}

	public ValueArray(int nRows, int nCols)
	{
		setSize(nRows, nCols);
	}

	public int getRowCount()
	{
		return m_nRows;
	}

	public int getColCount()
	{
		return m_nCols;
	}

	public CellItem[] getRow(int nRow)
	{
		return m_rows[nRow];
	}

	public CellItem getValue(int nRow, int nCol)
	{
		return m_rows[nRow][nCol];
	}

	/**
	 * Sets the logical size. Growing creates empty cells where there were none; the outer row array
	 * is kept as long as it has room, and rows are only ever widened.
	 */
	public void setSize(int nRows, int nCols)
	{
		// The outer array never shrinks, so rows past the logical count keep their cells for a
		// later grow.
		if (nRows > m_rows.length)
			m_rows = java.util.Arrays.copyOf(m_rows, nRows);
		for (int i = 0; i < nRows; i++)
		{
			CellItem[] row = m_rows[i];
			// A row at least nCols wide is kept as it is, so cells past the logical width survive.
			// For example, a row 3 wide set to 5 keeps cells 0-2 and gets new cells 3-4.
			if (row == null || row.length < nCols)
			{
				CellItem[] wide = new CellItem[nCols];
				int n = row == null ? 0 : row.length;
				if (n > 0)
					System.arraycopy(row, 0, wide, 0, n);
				for (int j = n; j < nCols; j++)
					wide[j] = new CellItem();
				m_rows[i] = wide;
			}
		}
		m_nRows = nRows;
		m_nCols = nCols;
	}

	/** Makes this array a copy of the given one, in size and values. */
	public void copy(ValueArray aArray)
	{
		// Copying onto itself would have each cell copy itself.
		if (aArray == this)
			return;
		// After setSize every cell in range exists, so the loop copies values in place.
		setSize(aArray.m_nRows, aArray.m_nCols);
		for (int i = 0; i < m_nRows; i++)
			for (int j = 0; j < m_nCols; j++)
				m_rows[i][j].copy(aArray.m_rows[i][j]);
	}
}
