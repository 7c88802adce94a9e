package model;

import core.CellItem;
import formula.Formula;

/**
 * A cell of a sheet: its value and, for a formula cell, its formula.
 */
public class Cell extends CellItem
{
	public int m_iRow;
	public short m_iCol;
	public Sheet m_sheet;
	public CellFormat m_format;
	public Formula m_formula;

	public Cell(Sheet aSheet, int nRow, int nCol)
	{
		m_sheet = aSheet;
		m_iRow = nRow;
		// The column is stored as a short, so columns above 32767 do not fit.
		m_iCol = (short) nCol;
		// Every new cell holds the book's one default format object, so a change made through one
		// cell reaches all cells still holding it.
		m_format = aSheet.getBook().getDefaultFormat();
	}

	public boolean isFormula()
	{
		return m_formula != null;
	}

	/** True if the cell's formula calls SUBTOTAL. */
	public boolean hasSubtotal()
	{
		return m_formula != null && m_formula.calls(344);
	}
}
