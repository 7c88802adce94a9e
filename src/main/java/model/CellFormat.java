package model;

import util.NumberFormat;

/**
 * The format of a cell.
 */
public class CellFormat
{
	/**
	 * Each format has its own General number format.
	 */
	public NumberFormat m_valueFormat = new NumberFormat("General");
	/** 0 general, 1 left, 2 centre, 3 right, 4 fill, 5 justify, 6 centre across selection. */
	public int m_nHorizontalAlignment;
	/**
	 * A cell is locked unless this is cleared.
	 */
	public boolean m_bLocked = true;

	public int getHorizontalAlignment()
	{
		return m_nHorizontalAlignment;
	}

	public boolean isLocked()
	{
		return m_bLocked;
	}
}
