package formula;

import java.util.ArrayList;
import java.util.List;

import core.CellItem;
import core.DateValue;
import core.TextValue;
import data.StringParser;
import data.TextBuffer;
import model.Cell;
import model.CellRange;
import model.CellRow;
import model.DefinedName;
import model.MultiArea;
import model.ReferenceResolver;
import model.Sheet;
import model.Workbook;
import util.LocaleInfo;

/**
 * The state of one formula's calculation: the value stack, the cell being calculated and the
 * scratch objects that functions share.
 */
public class CalcState
{
	public EvalArgument[] m_vals;
	/** The top of the value stack; slot 0 is a floor that is never used. */
	public EvalArgument m_val;
	public FormulaToken m_calcToken;
	public FormulaToken m_lookToken;

	public final CalcEngine m_calcEngine;
	public Workbook m_book;
	public Sheet m_sheet;
	public Cell m_calcCell;
	public int m_iRelativeRowOffset;
	public int m_iRelativeColOffset;
	public final LocaleInfo m_locale;
	public int m_statMode;
	/** The first argument of the function call being evaluated (BaseFunction.evaluate). */
	public int m_nCallBase;

	public final CellItem m_empty = new CellItem();
	public final TextBuffer m_textBuffer = new TextBuffer();
	public final StringParser m_parser = new StringParser();
	public final ReferenceResolver m_refResolver = new ReferenceResolver();
	public final DateValue m_date1 = new DateValue();
	public final DateValue m_date2 = new DateValue();
	public final CellIterator m_cellIterator = new CellIterator();
	public final CriteriaMatcher m_criteria;
	public final MultiArea tempRegion = new MultiArea();
	public final CellRange tempArea = new CellRange();
	public boolean m_bHyperlink;
	private final List<DefinedName> m_names = new ArrayList<>();

	/** SUM's error code: 0 while there is none. */
	public short errorCode;
	/** The accumulators of SUBTOTAL. */
	public long count;
	public double sum, sumOfSquares, min, max, product;

	/** Gauss-Jordan pivots of MINVERSE and MDETERM; the arrays only grow. */
	public int[] pivotRow, pivotCol, pivotColOf;
	public int pivotSize;
	public TextValue[] pivotFieldNames;
	public EvalArgument[] pivotFieldItems;

	/** Helpers made on first use and kept for the later calls of this calculation. */
	public Object sumEvaluator, averageEvaluator, linearForecastEvaluator, standardErrorEvaluator, minMaxEvaluator,
			roundEvaluator, rSquaredEvaluator, stdDevEvaluator, convertEvaluator, lookupEvaluator, multiplyEvaluator,
			regressionEvaluator, forecastEvaluator, rangeEvaluator, modeRangeEvaluator, geoMeanEvaluator,
			harmonicMeanEvaluator, kurtosisEvaluator, skewnessEvaluator, maxAEvaluator, minAEvaluator, avgDevEvaluator,
			devSqEvaluator, averageAEvaluator, stdevPAEvaluator, stdevAEvaluator, varPAEvaluator, varAEvaluator,
			forecastState, countState, sampleStats;

	public CalcState(Sheet aSheet, Cell aCell)
	{
		m_sheet = aSheet;
		m_book = aSheet.getBook();
		m_calcCell = aCell;
		m_calcEngine = m_book.getCalcEngine();
		m_locale = m_calcEngine.m_group.getLocaleInfo();
		m_criteria = new CriteriaMatcher(m_calcEngine.m_group);
		if (aCell != null)
		{
			// Relative references are offsets from the cell being calculated.
			m_iRelativeRowOffset = aCell.m_iRow;
			m_iRelativeColOffset = aCell.m_iCol;
			m_refResolver.m_nBaseRow = aCell.m_iRow;
			m_refResolver.m_nBaseCol = aCell.m_iCol;
		}
		m_vals = new EvalArgument[0];
		// Starts with 32 slots; slot grows the stack on demand.
		slot(31);
		// The top starts on the floor slot 0, so the first push lands on slot 1.
		m_val = m_vals[0];
	}

	/*---------------------------------------------------
	 * Calculation
	 * ---------------------------------------------------*/

	/** Calculates every formula cell of the workbook. */
	public static void calculate(Workbook aBook)
	{
		List<Cell> cells = new ArrayList<>();
		for (int s = 0; s < aBook.getSheetCount(); s++)
		{
			Sheet sheet = aBook.getSheetImpl(s);
			for (int r = 0; r <= sheet.getRow2(); r++)
			{
				CellRow row = sheet.getRow(r);
				for (int c = 0; row != null && c <= row.getCell2(); c++)
					if (row.m_cells[c] != null && row.m_cells[c].m_formula != null)
					{
						// Every formula is reset to not calculated before any runs. Each one is
						// then calculated once, dependencies first.
						row.m_cells[c].m_formula.m_nState = 0;
						cells.add(row.m_cells[c]);
					}
			}
		}
		// Cells already calculated as dependencies of earlier ones are skipped.
		for (Cell c : cells)
			calculate(c);
	}

	/** Calculates a formula cell that is not calculated yet; one in calculation is left alone. */
	public static void calculate(Cell aCell)
	{
		Formula f = aCell.m_formula;
		// State 0 is not calculated, 1 in calculation, 2 done. A cell met again while at 1,
		// through a circular reference, is not calculated again.
		if (f == null || f.m_nState != 0)
			return;
		f.m_nState = 1;
		new CalcState(aCell.m_sheet, aCell).run(f);
		// State 2 is set even when run stops on interruption.
		f.m_nState = 2;
	}

	/** The look pass, then the evaluate pass; the value left on the stack becomes the cell's. */
	private void run(Formula aFormula)
	{
		try
		{
			// The look pass runs first, so the formula cells referred to are calculated before any
			// value is read.
			for (m_lookToken = aFormula.m_firstToken; m_lookToken != null;)
				m_lookToken.look(this);
			for (m_calcToken = aFormula.m_firstToken; m_calcToken != null;)
			{
				m_calcToken.evaluate(this);
				// A number that overflowed or has no value (as a logarithm of a negative) is #NUM!.
				if (m_val.isNumber() && !Double.isFinite(m_val.m_nNumber))
					m_val.setError(6);
			}
		}
		catch (InterruptedException e)
		{
			// On interruption the cell keeps its old value, and the flag is set again.
			Thread.currentThread().interrupt();
			return;
		}
		EvalArgument res = m_val;
		if (aFormula.m_bArray)
		{
			// An array formula must start with an AreaToken, which gives the cells it fills.
			AreaToken range = (AreaToken) aFormula.m_firstToken;
			// A reference to several cells spreads their values as an array.
			if (res.isArea() && res.getRowCount() * res.getColCount() > 1)
				res.checkROArray();
			// A single value fills every cell of the range.
			if (!res.isEitherArray())
				res.checkValue(this);
			for (int i = range.m_iRow1; i <= range.m_iRow2; i++)
				for (int j = range.m_iCol1; j <= range.m_iCol2; j++)
				{
					Cell c = m_sheet.makeCell(i, j);
					if (!res.isEitherArray())
						c.copy(res);
					else if (i - range.m_iRow1 < res.getRowCount() && j - range.m_iCol1 < res.getColCount())
						c.copy(res.getEitherArray().getValue(i - range.m_iRow1, j - range.m_iCol1));
					else
						c.setError(7);
				}
			return;
		}
		res.checkValue(this);
		// A blank cell as the result shows as 0.
		if (res.isEmpty())
			res.setValue(0);
		if (res.isEitherArray())
			m_calcCell.copy(res.getEitherArray().getValue(0, 0));
		else
			m_calcCell.copy(res);
	}

	/** The argument at index i of the stack, which grows to hold it. */
	EvalArgument slot(int i)
	{
		if (i >= m_vals.length)
		{
			// Growth at least doubles: asking for slot 40 with 32 slots gives 64.
			EvalArgument[] vals = java.util.Arrays.copyOf(m_vals, Math.max(i + 1, 2 * m_vals.length));
			for (int n = m_vals.length; n < vals.length; n++)
			{
				// New slots know their index and are chained both ways, the first to the old last
				// slot, so m_prev and m_next walk the whole stack.
				vals[n] = new EvalArgument();
				vals[n].m_nVal = n;
				if (n > 0)
				{
					vals[n].m_prev = vals[n - 1];
					vals[n - 1].m_next = vals[n];
				}
			}
			m_vals = vals;
		}
		return m_vals[i];
	}

	public Workbook getBook()
	{
		return m_book;
	}

	public boolean isArrayFormula()
	{
		return m_calcCell != null && m_calcCell.m_formula != null && m_calcCell.m_formula.m_bArray;
	}

	/*---------------------------------------------------
	 * The value stack
	 * ---------------------------------------------------*/

	public EvalArgument getCurVal()
	{
		return m_val;
	}

	/** Steps down to the previous slot and returns it. */
	public EvalArgument getPreDecVal()
	{
		// Must not be called on slot 0, whose m_prev is null.
		return m_val = m_val.m_prev;
	}

	/** Pushes an empty slot and returns it. */
	public EvalArgument getPreIncVal()
	{
		m_val = slot(m_val.m_nVal + 1);
		// Clearing the slot keeps values from earlier pushes from showing through.
		m_val.clear();
		return m_val;
	}

	/** Drops the n slots above the top. */
	public void popArgs(int n)
	{
		// The top itself is kept, and the walk stops at the end of the stack.
		for (EvalArgument a = m_val.m_next; n-- > 0 && a != null; a = a.m_next)
			a.clear();
	}

	/** The top value as a number, or null (with the error set) if it is none. */
	public EvalArgument getNumber()
	{
		return m_val.checkNumber(this) ? m_val : null;
	}

	/** The top value as a text, or null (with the error set) if it is none. */
	public EvalArgument getText()
	{
		return m_val.checkText(this) ? m_val : null;
	}

	/** The first of the two top values, both made numbers, or null with the error in it. */
	public EvalArgument get2Nums()
	{
		EvalArgument p = m_val.m_prev;
		return checkTwoNumbers(p.m_nVal) ? p : null;
	}

	public void pushRef(Sheet aSheet, int nRow, int nCol)
	{
		// A formula cell referred to is calculated before the reference is pushed.
		checkRef(aSheet, nRow, nCol);
		getPreIncVal().setCell(aSheet, nRow, nCol);
	}

	/** Pushes the value of the cell. */
	public void pushRefV(Sheet aSheet, int nRow, int nCol)
	{
		checkRef(aSheet, nRow, nCol);
		EvalArgument v = getPreIncVal();
		if (aSheet == null)
			v.setError(4);
		else
			aSheet.getValue(nRow, nCol, v);
	}

	public void pushArea(Sheet aSheet, int nRow1, int nCol1, int nRow2, int nCol2)
	{
		if (aSheet != null)
			checkRef3D(aSheet.getBook(), aSheet.getSheetNumber(), nRow1, nCol1, aSheet.getSheetNumber(), nRow2, nCol2);
		getPreIncVal().setRange(aSheet, nRow1, nCol1, nRow2, nCol2);
	}

	public void pushRef3D(Workbook aBook, int nSheet1, int nRow1, int nCol1, int nSheet2, int nRow2, int nCol2)
	{
		checkRef3D(aBook, nSheet1, nRow1, nCol1, nSheet2, nRow2, nCol2);
		getPreIncVal().setRange3D(aBook, nSheet1, nRow1, nCol1, nSheet2, nRow2, nCol2);
	}

	/** Pushes the error value of that code. */
	public void evaluate(short nError)
	{
		getPreIncVal().setError(nError);
	}

	/*---------------------------------------------------
	 * The look pass: formula cells referred to are calculated first
	 * ---------------------------------------------------*/

	public void checkRef(Sheet aSheet, int nRow, int nCol)
	{
		// A blank cell has no Cell and needs nothing.
		Cell c = aSheet == null ? null : aSheet.getCell(nRow, nCol);
		if (c != null)
			calculate(c);
	}

	public void checkRef3D(Workbook aBook, int nSheet1, int nRow1, int nCol1, int nSheet2, int nRow2, int nCol2)
	{
		// Missing sheets are skipped. Rows and columns are clipped to the used part of each sheet.
		for (int s = nSheet1; s <= nSheet2; s++)
		{
			Sheet sheet = aBook.getSheetImpl(s);
			if (sheet == null)
				continue;
			for (int r = nRow1; r <= Math.min(nRow2, sheet.getRow2()); r++)
			{
				CellRow row = sheet.getRow(r);
				for (int c = nCol1; row != null && c <= Math.min(nCol2, row.getCell2()); c++)
					if (row.m_cells[c] != null)
						calculate(row.m_cells[c]);
			}
		}
	}

	/*---------------------------------------------------
	 * Argument checks
	 * ---------------------------------------------------*/

	/** Converts n arguments from base to numbers; on failure the error goes into the first. */
	public boolean checkNumbers(int n, int nBase)
	{
		for (int i = 0; i < n; i++)
			if (!m_vals[nBase + i].checkNumber(this))
			{
				// The first error among all n goes into the first argument, even one before the
				// argument that failed.
				propagateError(n, nBase);
				return false;
			}
		return true;
	}

	public boolean checkTwoNumbers(int nBase)
	{
		return checkNumbers(2, nBase);
	}

	public boolean checkTexts(int n, int nBase)
	{
		for (int i = 0; i < n; i++)
			if (!m_vals[nBase + i].checkText(this))
			{
				propagateError(n, nBase);
				return false;
			}
		return true;
	}

	/** Puts the error of the first of n arguments from base that holds one into the first. */
	public void propagateError(int n, int nBase)
	{
		for (int i = 0; i < n; i++)
			if (m_vals[nBase + i].isError())
			{
				// If none holds an error, the first argument is left as it is.
				m_vals[nBase].setError(m_vals[nBase + i].getError());
				return;
			}
	}

	/** propagateError for the n arguments of the function call being evaluated, wherever the top is. */
	public void setArgsError(int n)
	{
		// Uses m_nCallBase, so it works however far the top has moved.
		propagateError(n, m_nCallBase);
	}

	/*---------------------------------------------------
	 * Lists of values
	 * ---------------------------------------------------*/

	/**
	 * Runs the enumerator over n arguments from base: each cell of a reference and each element of
	 * an array as a cell, other values as they are. Unless bErrors is set, the first error met
	 * becomes the result. The enumerator writes its result into the first argument.
	 */
	public void evaluateList(ListEnumerator e, int n, int nBase, boolean bErrors)
	{
		// init resets the shared enumerator before the list.
		e.init();
		for (int i = 0; i < n; i++)
		{
			EvalArgument a = m_vals[nBase + i];
			CellItem err = null;
			if (a.isEitherArray())
			{
				core.ValueArray arr = a.getEitherArray();
				for (int r = 0; r < arr.getRowCount() && err == null; r++)
					for (int c = 0; c < arr.getColCount() && err == null; c++)
						err = enumerateCell(e, arr.getValue(r, c), bErrors);
			}
			else if (a.isRef())
			{
				if (a.m_eType == EvalArgument.CELL && a.m_sheet != null)
				{
					Cell c = a.m_sheet.getCell(a.getRow1(), a.getCol1());
					// A reference to a blank cell enumerates the shared empty item.
					err = enumerateCell(e, c == null ? m_empty : c, bErrors);
				}
				else if (a.m_eType == EvalArgument.REGION)
				{
					for (int k = 0; k < a.m_region.getAreaCount() && err == null; k++)
					{
						CellRange r = a.m_region.getArea(k);
						err = enumerateArea(e, a.m_region.m_sheet, r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), bErrors);
					}
				}
				else if (a.m_eType == EvalArgument.AREA3D)
				{
					for (int s = a.m_nSheet1; s <= a.m_nSheet2 && err == null; s++)
						err = enumerateArea(e, a.m_book.getSheetImpl(s), a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), bErrors);
				}
				else if (a.m_sheet == null)
				{
					// A reference with no sheet ends the list with error 4, even when bErrors is
					// set.
					a.setError(4);
					err = a;
				}
				else
					err = enumerateArea(e, a.m_sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), bErrors);
			}
			else if (!bErrors && a.isError())
				err = a;
			else
				e.enumerate(this, a);
			if (err != null)
			{
				// The first error ends the list, and finish is not called.
				m_vals[nBase].setError(err.getError());
				return;
			}
		}
		e.finish(m_vals[nBase]);
	}

	private CellItem enumerateCell(ListEnumerator e, CellItem aCell, boolean bErrors)
	{
		if (!bErrors && aCell.isError())
			return aCell;
		e.enumerate(m_calcEngine.m_group, aCell);
		return null;
	}

	private CellItem enumerateArea(ListEnumerator e, Sheet aSheet, int r1, int c1, int r2, int c2, boolean bErrors)
	{
		// Only existing cells in the used part are enumerated. A single-cell reference, by
		// contrast, enumerates m_empty for a blank cell.
		for (int r = r1; r <= Math.min(r2, aSheet.getRow2()); r++)
		{
			CellRow row = aSheet.getRow(r);
			for (int c = c1; row != null && c <= Math.min(c2, row.getCell2()); c++)
				if (row.m_cells[c] != null)
				{
					CellItem err = enumerateCell(e, row.m_cells[c], bErrors);
					if (err != null)
						return err;
				}
		}
		return null;
	}

	/** Runs a statistics accumulator over n arguments from base; an error met is the result. */
	public void evaluateStat(ListEnumerator e, int n, int nBase)
	{
		evaluateList(e, n, nBase, false);
	}

	/** Runs an aggregator over n arguments from base; it keeps its sums for the caller. */
	public void aggregate(ListEnumerator e, int n, int nBase)
	{
		evaluateList(e, n, nBase, false);
	}

	/** Calls the function on n arguments from base; the result replaces the first. */
	public void callFunction(BaseFunction aFunc, int n, int nBase, boolean bUnused)
	{
		EvalArgument top = m_val;
		// The token made to run a plain table entry would end the formula at its own m_next.
		FormulaToken next = m_calcToken;
		// The function sees the base as its top, as BaseFunction.evaluate expects.
		m_val = m_vals[nBase];
		aFunc.evaluate(this, n);
		// The previous top is restored; the result stays in the first argument.
		m_val = top;
		m_calcToken = next;
	}

	/**
	 * POWER: the second of the two top values as the exponent of the first; the result replaces the
	 * first, which becomes the top. 0 to the power 0 gives error 6, to a negative power error 2, and
	 * a result that is no real number or too large error 6.
	 */
	public void power()
	{
		EvalArgument p1 = m_val.m_prev;
		if (checkTwoNumbers(p1.m_nVal))
			power(p1, p1.m_nNumber, m_val.m_nNumber);
		// The exponent slot is dropped even on error, which is then in p1.
		m_val = p1;
	}

	/** x to the power y into aResult, with the errors of power(); the ^ operator shares it. */
	static void power(CellItem aResult, double x, double y)
	{
		// For example, 0^0 gives error 6 and 0^-1 error 2. (-8)^(1/3) is NaN and gives error 6.
		double r = Math.pow(x, y);
		if (x == 0 && y <= 0)
			aResult.setError(y == 0 ? 6 : 2);
		else if (Double.isNaN(r) || Double.isInfinite(r))
			aResult.setError(6);
		else
			aResult.setValue(r);
	}

	/*---------------------------------------------------
	 * Defined names
	 * ---------------------------------------------------*/

	public boolean isEvaluating(DefinedName aName)
	{
		return m_names.contains(aName);
	}

	/** Evaluates the name's formula, pushing its value on the stack. */
	public void evaluateName(DefinedName aName, Sheet aSheet, boolean bUnused) throws InterruptedException
	{
		// The name's tokens take over both cursors, which are restored in finally, so the formula
		// goes on after the name.
		FormulaToken look = m_lookToken, next = m_calcToken;
		// The name is listed while it runs, so isEvaluating can catch a name that refers to
		// itself.
		m_names.add(aName);
		try
		{
			for (m_lookToken = aName.getFormula().m_firstToken; m_lookToken != null;)
				m_lookToken.look(this);
			for (m_calcToken = aName.getFormula().m_firstToken; m_calcToken != null;)
				m_calcToken.evaluate(this);
		}
		finally
		{
			m_names.remove(aName);
			m_lookToken = look;
			m_calcToken = next;
		}
	}
}
