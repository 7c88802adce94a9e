package core;

import util.BookGroup;

/**
 * A value: the value of a cell, of an array element or of an argument on the value stack.
 */
public class CellItem
{
	/** Type codes of m_eType. */
	public static final short EMPTY = 0, NUMBER = 1, TEXT = 2, LOGICAL = 3, ERROR = 4, CELL = 5, AREA = 6,
			REGION = 7, AREA3D = 8, ROARRAY = 9, RWARRAY = 10, FUNC = 11;

	public short m_eType;
	/** The number, a logical as 1 or 0, or the code of an error. */
	public double m_nNumber;
	public TextValue m_text;

	public short getType()
	{
		return m_eType;
	}

	public boolean isEmpty()
	{
		return m_eType == EMPTY;
	}

	public boolean isNumber()
	{
		return m_eType == NUMBER;
	}

	public boolean isText()
	{
		return m_eType == TEXT;
	}

	public boolean isLogical()
	{
		return m_eType == LOGICAL;
	}

	public boolean isError()
	{
		return m_eType == ERROR;
	}

	public short getError()
	{
		// Truncates the stored number. Example: 7.0 gives code 7, #N/A.
		return (short) m_nNumber;
	}

	public double getNumber()
	{
		return m_nNumber;
	}

	public void setEmpty()
	{
		m_eType = EMPTY;
		// The number must be 0 here, because checkNumber turns EMPTY into NUMBER without touching
		// it. m_text is kept for reuse.
		m_nNumber = 0;
	}

	public void setError(int nCode)
	{
		m_eType = ERROR;
		m_nNumber = nCode;
	}

	public void setValue(double dValue)
	{
		m_eType = NUMBER;
		m_nNumber = dValue;
	}

	public void setValue(boolean bValue)
	{
		m_eType = LOGICAL;
		m_nNumber = bValue ? 1 : 0;
	}

	/** Makes this a text holding a copy of the given text. */
	public void setValue(TextValue aText)
	{
		// A new TextValue is made when there is none or when aText is this item's own. Otherwise
		// set() would copy a text onto itself and empty it.
		if (m_text == null || m_text == aText)
			m_text = new TextValue();
		m_text.set(aText);
		m_eType = TEXT;
	}

	public void setValue(String sText)
	{
		setValue(new TextValue(sText));
	}

	/** Copies the value (type, number and text) of the given item. */
	public void copy(CellItem aItem)
	{
		// Copying an item onto itself changes nothing.
		if (aItem == this)
			return;
		m_eType = aItem.m_eType;
		m_nNumber = aItem.m_nNumber;
		// With no source text, this item keeps its old text. Only m_eType says whether that text
		// counts.
		if (aItem.m_text != null)
		{
			if (m_text == null)
				m_text = new TextValue();
			m_text.set(aItem.m_text);
		}
	}

	/**
	 * Converts the item in place to a number where it can: an empty item gives 0, a logical 1 or 0
	 * and a text is read as a number in the group's locale. Otherwise the item becomes error 3 (an
	 * error item keeps its own code) and false is returned.
	 */
	public boolean checkNumber(BookGroup aGroup)
	{
		switch (m_eType)
		{
		case NUMBER:
			return true;
		case EMPTY:
		case LOGICAL:
			// Empty already holds 0 and a logical holds 1 or 0, so only the type changes.
			m_eType = NUMBER;
			return true;
		case TEXT:
			{
				// parseNumber writes into d[0] and returns whether the text was read as a number.
				double[] d = new double[1];
				if (aGroup.getLocaleInfo().parseNumber(m_text.toString(), d))
				{
					setValue(d[0]);
					return true;
				}
			}
			// Text that is not a number falls through to error 3, #VALUE!.
			break;
		case ERROR:
			// An error keeps its own code instead of becoming 3.
			return false;
		}
		// Reference, array and function types also end as error 3.
		setError(3);
		return false;
	}

	/** Appends the display text of the item: numbers in the general format of the group's locale. */
	public void getText(TextValue aOut, BookGroup aGroup)
	{
		// EMPTY and the reference and array types append nothing.
		switch (m_eType)
		{
		case NUMBER:
			aOut.append(aGroup.getLocaleInfo().formatGeneral(m_nNumber));
			break;
		case TEXT:
			aOut.append(m_text);
			break;
		case LOGICAL:
			aOut.append(m_nNumber != 0 ? "TRUE" : "FALSE");
			break;
		case ERROR:
			aOut.append(errorText(getError()));
			break;
		}
	}

	/** The display text of an error code. */
	public static String errorText(int nCode)
	{
		switch (nCode)
		{
		case 1: return "#NULL!";
		case 2: return "#DIV/0!";
		case 3: return "#VALUE!";
		case 4: return "#REF!";
		case 5: return "#NAME?";
		case 6: return "#NUM!";
		case 7: return "#N/A";
		// Unnamed codes still show. Example: 9 becomes #ERR9!.
		default: return "#ERR" + nCode + "!";
		}
	}

	@Override
	public String toString()
	{
		TextValue t = new TextValue();
		// Numbers are formatted in the default group's locale.
		getText(t, BookGroup.DEFAULT);
		return t.toString();
	}
}
