package model;

import java.util.ArrayList;
import java.util.List;

import formula.EvalArgument;
import formula.Formula;
import formula.FormulaToken;
import pivot.PivotRange;

/**
 * A sheet of a workbook: rows of cells.
 */
public class Sheet
{
	public Workbook m_book;
	private String m_name;
	/** Lotus 1-2-3 evaluation rules: logicals count in sums, lookups fail with error 3. */
	public boolean m_bLotusEvaluation;
	private CellRow[] m_rows = new CellRow[0];
	private int m_nRow2 = -1;
	/** Column widths in 1/256 of a char; columns without one have the default width. */
	private int[] m_colWidths = new int[0];
	/**
	 * Eight chars plus 110/256 of one, in units of 1/256 char.
	 */
	public static final int DEFAULT_COL_WIDTH = 8 * 256 + 110;
	public final List<PivotRange> m_pivotRanges = new ArrayList<>();

	Sheet(Workbook aBook, String sName)
	{
		m_book = aBook;
		m_name = sName;
	}

	/** The sheet that hosts a drawing: its client, when that is a sheet. */
	public static Sheet fromDrawingClient(Object aClient)
	{
		// Anything else, null included, gives null.
		return aClient instanceof Sheet ? (Sheet) aClient : null;
	}

	public String getName()
	{
		return m_name;
	}

	public Workbook getBook()
	{
		return m_book;
	}

	public int getSheetNumber()
	{
		return m_book.indexOf(this);
	}

	/** The row, or null; any index may be given. */
	public CellRow getRow(int nRow)
	{
		return nRow >= 0 && nRow < m_rows.length ? m_rows[nRow] : null;
	}

	/** The row, or null, for an index that is not negative. */
	public CellRow getUncheckedRow(int nRow)
	{
		// A negative index throws here, unlike getRow.
		return nRow < m_rows.length ? m_rows[nRow] : null;
	}

	/** The index of the last row that has cells, -1 if there is none. */
	public int getRow2()
	{
		return m_nRow2;
	}

	/** The number of rows up to the last one that has cells. */
	public int getRowCount()
	{
		// This counts empty rows above the last row too, and is 0 for a sheet without cells.
		return m_nRow2 + 1;
	}

	public Cell getCell(int nRow, int nCol)
	{
		CellRow row = getRow(nRow);
		return row == null ? null : row.getCell(nCol);
	}

	/** The cell, made empty if it did not exist. */
	public Cell makeCell(int nRow, int nCol)
	{
		if (nRow >= m_rows.length)
			m_rows = java.util.Arrays.copyOf(m_rows, Math.max(nRow + 1, 2 * m_rows.length));
		if (m_rows[nRow] == null)
			m_rows[nRow] = new CellRow();
		m_nRow2 = Math.max(m_nRow2, nRow);
		return m_rows[nRow].makeCell(this, nRow, nCol);
	}

	public void setValue(int nRow, int nCol, double dValue)
	{
		Cell c = makeCell(nRow, nCol);
		// Clearing the formula makes the cell a plain value.
		c.m_formula = null;
		c.setValue(dValue);
	}

	public void setText(int nRow, int nCol, String sText)
	{
		Cell c = makeCell(nRow, nCol);
		c.m_formula = null;
		c.setValue(sText);
	}

	/** Puts a formula, given as its tokens in evaluation order, into the cell. */
	public Cell setFormula(int nRow, int nCol, FormulaToken... aTokens)
	{
		Cell c = makeCell(nRow, nCol);
		// The cell's old value is not cleared here.
		c.m_formula = new Formula(aTokens);
		return c;
	}

	/**
	 * Puts an array formula over the range; its first token is an area token of the range itself,
	 * and the result array is spread over the range's cells.
	 */
	public Cell setArrayFormula(int nRow1, int nCol1, int nRow2, int nCol2, FormulaToken... aTokens)
	{
		// Only the top-left cell gets the formula and a cell here.
		Cell c = makeCell(nRow1, nCol1);
		c.m_formula = Formula.array(this, nRow1, nCol1, nRow2, nCol2, aTokens);
		return c;
	}

	/** Loads the value of the cell (empty if there is none) into the argument. */
	public void getValue(int nRow, int nCol, EvalArgument aOut)
	{
		Cell c = getCell(nRow, nCol);
		// A missing cell reads as empty, not as an error.
		if (c == null)
			aOut.setEmpty();
		else
			aOut.copy(c);
	}

	public int getColWidth(int nCol)
	{
		// A width of 0 or less reads as the default, the same as an unset width.
		return nCol < m_colWidths.length && m_colWidths[nCol] > 0 ? m_colWidths[nCol] : DEFAULT_COL_WIDTH;
	}

	public void setColWidth(int nCol, int nWidth)
	{
		if (nCol >= m_colWidths.length)
			m_colWidths = java.util.Arrays.copyOf(m_colWidths, nCol + 1);
		m_colWidths[nCol] = nWidth;
	}

	/** The pivot range of this sheet that contains the area, or null. */
	public PivotRange getPivotRange(CellRange aArea)
	{
		// When ranges overlap, the first one in the list wins.
		for (PivotRange p : m_pivotRanges)
			if (p.contains(aArea))
				return p;
		return null;
	}
}
