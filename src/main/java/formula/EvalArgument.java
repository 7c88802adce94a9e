package formula;

import core.CellItem;
import core.TextValue;
import core.ValueArray;
import model.Cell;
import model.CellRange;
import model.MultiArea;
import model.Sheet;
import model.Workbook;

/**
 * A slot of the value stack: a value, a reference, an array or a function. The check methods
 * convert the slot in place; on failure the slot holds an error and false is returned.
 */
public class EvalArgument extends CellItem
{
	public int m_nVal;
	public EvalArgument m_next;
	public EvalArgument m_prev;

	public Sheet m_sheet;
	public Workbook m_book;
	public int m_nSheet1;
	public int m_nSheet2;
	private int m_nRow1, m_nCol1, m_nRow2, m_nCol2;
	public MultiArea m_region;
	public ValueArray m_roArray;
	public ValueArray m_rwArray;
	public BaseFunction m_func;

	/** Makes the slot empty; its own writable array is kept for reuse. */
	public void clear()
	{
		m_eType = EMPTY;
		m_nNumber = 0;
		m_sheet = null;
		m_book = null;
		m_region = null;
		m_roArray = null;
		// Coordinates, sheet numbers and m_text are left as they are; the type alone says they no
		// longer count.
		m_func = null;
	}

	@Override
	public void copy(CellItem aItem)
	{
		// Copying a slot onto itself would copy its writable array onto itself, so the slot is
		// left unchanged.
		if (aItem == this)
			return;
		super.copy(aItem);
		// A plain CellItem brings only a value; the reference fields keep what they held.
		if (!(aItem instanceof EvalArgument))
			return;
		EvalArgument a = (EvalArgument) aItem;
		m_sheet = a.m_sheet;
		m_book = a.m_book;
		m_nSheet1 = a.m_nSheet1;
		m_nSheet2 = a.m_nSheet2;
		m_nRow1 = a.m_nRow1;
		m_nCol1 = a.m_nCol1;
		m_nRow2 = a.m_nRow2;
		m_nCol2 = a.m_nCol2;
		m_region = a.m_region;
		m_func = a.m_func;
		// The read-only array is shared, while a writable one is copied into this slot's own
		// array, so two slots never write into the same array.
		m_roArray = a.m_roArray;
		if (a.m_eType == RWARRAY)
			ownRWArray().copy(a.m_rwArray);
	}

	/** The slot's own writable array, never one it shares. */
	private ValueArray ownRWArray()
	{
		// After checkROArray on a writable array, m_roArray and m_rwArray are the same object, and
		// writing to it would change the read-only array.
		if (m_rwArray == null || m_rwArray == m_roArray)
			m_rwArray = new ValueArray();
		return m_rwArray;
	}

	/*---------------------------------------------------
	 * References
	 * ---------------------------------------------------*/

	public void setCell(Sheet aSheet, int nRow, int nCol)
	{
		setRange(aSheet, nRow, nCol, nRow, nCol);
		// setRange sets AREA, so the type is changed afterwards.
		m_eType = CELL;
	}

	public void setRange(Sheet aSheet, int nRow1, int nCol1, int nRow2, int nCol2)
	{
		// Clearing first drops any array, region or function the slot held before.
		clear();
		m_eType = AREA;
		m_sheet = aSheet;
		m_nRow1 = nRow1;
		m_nCol1 = nCol1;
		m_nRow2 = nRow2;
		m_nCol2 = nCol2;
	}

	public void setRange(Sheet aSheet, CellRange aRange)
	{
		setRange(aSheet, aRange.getRow1(), aRange.getCol1(), aRange.getRow2(), aRange.getCol2());
	}

	/** Makes the slot a 3-D reference: the same rectangle on the sheets nSheet1 to nSheet2. */
	public void setRange3D(Workbook aBook, int nSheet1, int nRow1, int nCol1, int nSheet2, int nRow2, int nCol2)
	{
		// m_sheet is the first sheet. The type is set after setRange, which sets AREA.
		setRange(aBook.getSheetImpl(nSheet1), nRow1, nCol1, nRow2, nCol2);
		m_eType = AREA3D;
		m_book = aBook;
		m_nSheet1 = nSheet1;
		m_nSheet2 = nSheet2;
	}

	public void setType(short eType)
	{
		m_eType = eType;
	}

	public void setZero()
	{
		setValue(0);
	}

	/** Sets a text from a String; a null String gives error 10. */
	public void setValueWithoutException(String sText)
	{
		if (sText == null)
			setError(10);
		else
			setValue(new TextValue(sText));
	}

	public void makeEmptyText(int nCapacity)
	{
		if (m_text == null)
			m_text = new TextValue();
		m_text.clear();
		m_eType = TEXT;
	}

	public int getRow1()
	{
		// An array's bounds start at 0: a 3x2 array gives rows 0 to 2 and columns 0 to 1.
		return isEitherArray() ? 0 : m_nRow1;
	}

	public int getCol1()
	{
		return isEitherArray() ? 0 : m_nCol1;
	}

	public int getRow2()
	{
		return isEitherArray() ? getEitherArray().getRowCount() - 1 : m_nRow2;
	}

	public int getCol2()
	{
		return isEitherArray() ? getEitherArray().getColCount() - 1 : m_nCol2;
	}

	public int getRowCount()
	{
		// A single value counts as 1x1.
		return isRef() || isEitherArray() ? getRow2() - getRow1() + 1 : 1;
	}

	public int getColCount()
	{
		return isRef() || isEitherArray() ? getCol2() - getCol1() + 1 : 1;
	}

	public Sheet getSheet()
	{
		return m_sheet;
	}

	public EvalArgument getNext()
	{
		return m_next;
	}

	public TextValue getText()
	{
		return m_text;
	}

	public boolean getLogical()
	{
		return m_nNumber != 0;
	}

	public void getArea(CellRange aArea)
	{
		aArea.set(m_nRow1, m_nCol1, m_nRow2, m_nCol2);
	}

	/** Copies the areas of a reference into the region; false if the argument is no reference. */
	public boolean getRegion(MultiArea aRegion)
	{
		// Cleared first, so on false the region is empty.
		aRegion.clear();
		if (m_eType == REGION)
		{
			aRegion.m_sheet = m_region.m_sheet;
			for (int i = 0; i < m_region.getAreaCount(); i++)
				aRegion.addArea(m_region.getArea(i));
			return true;
		}
		if (m_eType != CELL && m_eType != AREA)
			return false;
		aRegion.m_sheet = m_sheet;
		aRegion.addArea(new CellRange(m_nRow1, m_nCol1, m_nRow2, m_nCol2));
		return true;
	}

	public boolean isCell()
	{
		return m_eType == CELL;
	}

	public boolean isArea()
	{
		return m_eType == AREA;
	}

	public boolean isRegion()
	{
		return m_eType == REGION;
	}

	public boolean isArea3d()
	{
		return m_eType == AREA3D;
	}

	public boolean isRef()
	{
		// This relies on the reference types having consecutive codes from CELL to AREA3D.
		return m_eType >= CELL && m_eType <= AREA3D;
	}

	public boolean isROArray()
	{
		return m_eType == ROARRAY;
	}

	public boolean isRWArray()
	{
		return m_eType == RWARRAY;
	}

	public boolean isEitherArray()
	{
		return m_eType == ROARRAY || m_eType == RWARRAY;
	}

	public boolean isFunc()
	{
		return m_eType == FUNC;
	}

	public boolean isNeg()
	{
		return m_nNumber < 0;
	}

	public boolean isZero()
	{
		return m_nNumber == 0;
	}

	/** True if the argument is, or is turned into, a reference to one area of one sheet. */
	public boolean checkRange()
	{
		// A 3-D reference to one sheet keeps m_sheet, which setRange3D set to that sheet.
		if (m_eType == REGION && m_region.getAreaCount() == 1)
			setRange(m_region.m_sheet, m_region.getArea(0));
		else if (m_eType == AREA3D && m_nSheet1 == m_nSheet2)
			m_eType = AREA;
		return m_eType == CELL || m_eType == AREA;
	}

	/*---------------------------------------------------
	 * Values
	 * ---------------------------------------------------*/

	private void load(Sheet aSheet, int nRow, int nCol)
	{
		Cell c = aSheet.getCell(nRow, nCol);
		clear();
		// A missing cell leaves the slot empty.
		if (c != null)
			super.copy(c);
	}

	/**
	 * Replaces a reference by the value it stands for: a cell by its value, an area by the cell that
	 * shares the row or column of the cell being calculated. Arrays are kept.
	 */
	public void checkValue(CalcState aState)
	{
		if (m_eType == REGION && m_region.getAreaCount() == 1)
			setRange(m_region.m_sheet, m_region.getArea(0));
		if (m_eType != CELL && m_eType != AREA)
		{
			// Several areas, several sheets or a function have no single value. Other values,
			// arrays included, stay as they are.
			if (m_eType == REGION || m_eType == AREA3D || m_eType == FUNC)
				setError(3);
			return;
		}
		if (m_sheet == null)
		{
			setError(4);
			return;
		}
		// With no cell being calculated, the relative offsets give the position.
		int nRow = aState.m_calcCell != null ? aState.m_calcCell.m_iRow : aState.m_iRelativeRowOffset;
		int nCol = aState.m_calcCell != null ? aState.m_calcCell.m_iCol : aState.m_iRelativeColOffset;
		// Implicit intersection: for a one-column area over rows 2 to 9 and a calculating cell in
		// row 4, the cell in row 4 is loaded. Outside the span, or for an area of several rows and
		// columns, the result is error 3.
		if (m_nRow1 == m_nRow2 && m_nCol1 == m_nCol2)
			load(m_sheet, m_nRow1, m_nCol1);
		else if (m_nCol1 == m_nCol2 && nRow >= m_nRow1 && nRow <= m_nRow2)
			load(m_sheet, nRow, m_nCol1);
		else if (m_nRow1 == m_nRow2 && nCol >= m_nCol1 && nCol <= m_nCol2)
			load(m_sheet, m_nRow1, nCol);
		else
			setError(3);
	}

	/** Dereferences the argument and, for an array, takes its first element. */
	private void checkScalar(CalcState aState)
	{
		checkValue(aState);
		if (isEitherArray())
		{
			ValueArray a = getEitherArray();
			// An empty array gives an empty value.
			CellItem first = a.getRowCount() > 0 && a.getColCount() > 0 ? a.getValue(0, 0) : null;
			clear();
			if (first != null)
				super.copy(first);
		}
	}

	public boolean checkNumber(CalcState aState)
	{
		checkScalar(aState);
		return checkNumber(aState.m_calcEngine.m_group);
	}

	public boolean checkText(CalcState aState)
	{
		checkScalar(aState);
		switch (m_eType)
		{
		case TEXT:
			return true;
		case ERROR:
			return false;
		case EMPTY:
			makeEmptyText(0);
			return true;
		default:
			{
				// A number or logical is turned into its text through the group's formats.
				TextValue t = new TextValue();
				getText(t, aState.m_calcEngine.m_group);
				setValue(t);
				return true;
			}
		}
	}

	public boolean checkTextWithDefaultValue(CalcState aState, String sDefault)
	{
		// Only an empty slot takes the default; a reference to an empty cell is not empty here.
		if (isEmpty())
		{
			setValue(sDefault);
			return true;
		}
		return checkText(aState);
	}

	public boolean checkLogical(CalcState aState)
	{
		checkScalar(aState);
		switch (m_eType)
		{
		case LOGICAL:
			return true;
		case NUMBER:
		// An empty value counts as 0, so it gives FALSE.
		case EMPTY:
			setValue(m_nNumber != 0);
			return true;
		case TEXT:
			// Only "TRUE" or "FALSE", in any case, converts; any other text gives error 3.
			if (m_text.toString().equalsIgnoreCase("TRUE") || m_text.toString().equalsIgnoreCase("FALSE"))
			{
				setValue(m_text.toString().equalsIgnoreCase("TRUE"));
				return true;
			}
			setError(3);
			return false;
		default:
			// An error is passed on as it is.
			return false;
		}
	}

	public boolean checkLogical(CalcState aState, boolean bUnused)
	{
		return checkLogical(aState);
	}

	/** As checkLogical; a missing (empty) argument takes the default. */
	public boolean checkLogicalWithDefaultValue(CalcState aState, boolean bDefault, boolean bUnused)
	{
		if (isEmpty())
		{
			setValue(bDefault);
			return true;
		}
		return checkLogical(aState);
	}

	/** Converts to a whole number, truncated toward zero. */
	public boolean checkInt(CalcState aState)
	{
		if (!checkNumber(aState))
			return false;
		// The cast to long truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
		m_nNumber = (double) (long) m_nNumber;
		return true;
	}

	public boolean checkIntWithDefaultValue(CalcState aState, int nDefault)
	{
		if (isEmpty())
		{
			setValue(nDefault);
			return true;
		}
		return checkInt(aState);
	}

	/** Converts to a whole number from 0 to 65535; others give error 3. */
	public boolean checkWord(CalcState aState)
	{
		if (!checkInt(aState))
			return false;
		// The check runs after truncation, so -0.5 passes as 0 and 65535.9 as 65535.
		if (m_nNumber < 0 || m_nNumber > 65535)
		{
			setError(3);
			return false;
		}
		return true;
	}

	public boolean checkWordWithDefaultValue(CalcState aState, int nDefault)
	{
		if (isEmpty())
		{
			setValue(nDefault);
			return true;
		}
		return checkWord(aState);
	}

	/** Compares this lookup value with an item: <0, 0 or >0; numbers before texts before logicals. */
	public int compare(CellItem aItem, CalcState aState)
	{
		// The order across kinds rests on the type codes: NUMBER below TEXT below LOGICAL.
		if (m_eType != aItem.m_eType)
			return Integer.signum(m_eType - aItem.m_eType);
		if (isText())
			return Integer.signum(m_text.toString().compareToIgnoreCase(aItem.m_text.toString()));
		return m_nNumber < aItem.m_nNumber ? -1 : m_nNumber > aItem.m_nNumber ? 1 : 0;
	}

	/*---------------------------------------------------
	 * Arrays
	 * ---------------------------------------------------*/

	public ValueArray getEitherArray()
	{
		return m_eType == RWARRAY ? m_rwArray : m_roArray;
	}

	public ValueArray getRWArray()
	{
		return m_rwArray;
	}

	/**
	 * Makes the argument a read-only array in m_roArray: a reference gives the values of its cells,
	 * a single value a 1x1 array. False for a region of several areas, a 3-D reference or a function.
	 */
	public boolean checkROArray()
	{
		if (m_eType == ROARRAY)
			return true;
		if (m_eType == RWARRAY)
		{
			// The writable array is shared as the read-only one, not copied.
			m_roArray = m_rwArray;
			return true;
		}
		if (m_eType == REGION && m_region.getAreaCount() == 1)
			setRange(m_region.m_sheet, m_region.getArea(0));
		ValueArray a;
		if (m_eType == CELL || m_eType == AREA)
		{
			if (m_sheet == null)
			{
				setError(4);
				return false;
			}
			// One element per cell; the elements of missing cells stay as the new array made them.
			a = new ValueArray(m_nRow2 - m_nRow1 + 1, m_nCol2 - m_nCol1 + 1);
			for (int i = m_nRow1; i <= m_nRow2; i++)
				for (int j = m_nCol1; j <= m_nCol2; j++)
				{
					Cell c = m_sheet.getCell(i, j);
					if (c != null)
						a.getValue(i - m_nRow1, j - m_nCol1).copy(c);
				}
		}
		else if (m_eType <= ERROR)
		{
			a = new ValueArray(1, 1);
			a.getValue(0, 0).copy(this);
		}
		else
			return false;
		// Cleared only now, because building the array reads the reference fields and copies this
		// value.
		clear();
		m_roArray = a;
		m_eType = ROARRAY;
		return true;
	}

	/** Makes the argument a writable array of its own, in m_rwArray; false as for checkROArray. */
	public boolean checkRWArray()
	{
		if (m_eType == RWARRAY)
			return true;
		if (!checkROArray())
			return false;
		ValueArray ro = m_roArray;
		// The copy goes into the slot's own array, so writing to it leaves the read-only array
		// unchanged.
		ownRWArray().copy(ro);
		m_eType = RWARRAY;
		return true;
	}

	/** Turns a reference or an array into a writable array; other values stay as they are. */
	public void checkArrayRange()
	{
		if (isRef() || isEitherArray())
			checkRWArray();
	}

	/** Makes the argument a writable array (an empty one if it cannot hold its value as one). */
	public ValueArray makeRWArray()
	{
		// On failure the error the check set is replaced by an empty 0x0 array.
		if (!checkRWArray())
			makeRWArray(0, 0);
		return m_rwArray;
	}

	/** Makes the argument a writable array of the given size. */
	public ValueArray makeRWArray(int nRows, int nCols)
	{
		ownRWArray().setSize(nRows, nCols);
		m_eType = RWARRAY;
		return m_rwArray;
	}
}
