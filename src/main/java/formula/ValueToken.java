package formula;

import java.io.ByteArrayOutputStream;

import core.CellItem;
import core.TextValue;
import core.ValueArray;
import model.Environment;
import util.BookGroup;
import util.LocaleInfo;

/**
 * A value typed into a formula: a number, a text, a logical, an error, an array of such values
 * (pushed as a read-only array) or an omitted argument (an empty value, which a function takes as
 * its default). Its code is the BIFF one: 0x16 omitted, 0x17 text, 0x1C error, 0x1D logical, 0x1F
 * number, 0x60 array.
 */
public class ValueToken extends FormulaToken
{
	/** The BIFF token codes and array element types, by type code (empty to error). */
	private static final short[] CODES = { 0x16, 0x1F, 0x17, 0x1D, 0x1C }, ARRAY_TYPES = { 0, 1, 2, 4, 0x10 };
	/** The BIFF codes of the errors 1 to 7. */
	private static final int[] ERROR_CODES = { 0, 0, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };

	/**
	 * The value, used only while m_array is null.
	 */
	public final CellItem m_value = new CellItem();
	/**
	 * Set only for an array constant, and then m_value is not used.
	 */
	public ValueArray m_array;

	/** A number, text, logical or error as the item holds it; an empty item is an omitted argument. */
	public ValueToken(CellItem aValue)
	{
		// m_eType indexes CODES, so only the types empty to error fit. An array must use the array
		// constructor.
		super(CODES[aValue.m_eType], 0);
		m_value.copy(aValue);
	}

	public ValueToken(double dValue)
	{
		super(CODES[CellItem.NUMBER], 0);
		m_value.setValue(dValue);
	}

	public ValueToken(String sText)
	{
		super(CODES[CellItem.TEXT], 0);
		m_value.setValue(sText);
	}

	public ValueToken(ValueArray aArray)
	{
		super((short) 0x60, 0);
		m_array = aArray;
	}

	@Override
	public FormulaToken clone(Environment aEnv)
	{
		if (m_array == null)
			return new ValueToken(m_value);
		// The clone is backed by a new ValueArray, not by the same one.
		ValueArray a = new ValueArray();
		a.copy(m_array);
		return new ValueToken(a);
	}

	@Override
	public boolean equals(FormulaToken aToken)
	{
		if (!super.equals(aToken))
			return false;
		ValueToken t = (ValueToken) aToken;
		if (m_array == null)
			return same(m_value, t.m_value);
		if (m_array.getRowCount() != t.m_array.getRowCount() || m_array.getColCount() != t.m_array.getColCount())
			return false;
		for (int i = 0; i < m_array.getRowCount(); i++)
			for (int j = 0; j < m_array.getColCount(); j++)
				if (!same(m_array.getValue(i, j), t.m_array.getValue(i, j)))
					return false;
		return true;
	}

	private static boolean same(CellItem a, CellItem b)
	{
		// Texts compare with case kept. For the other types, the type and the number decide.
		return a.m_eType == b.m_eType && a.m_nNumber == b.m_nNumber
				&& (!a.isText() || a.m_text.toString().equals(b.m_text.toString()));
	}

	@Override
	public void hashCode(HashBuilder aDigest)
	{
		super.hashCode(aDigest);
		// Arrays hash by shape alone, so equal arrays always hash alike and all arrays of one
		// shape collide.
		aDigest.addHash(m_array == null ? m_value.toString().hashCode() : m_array.getRowCount() * 31 + m_array.getColCount());
	}

	@Override
	public void evaluate(CalcState aState)
	{
		// Evaluation moves on to the next token, because this one only pushes a value.
		aState.m_calcToken = m_next;
		EvalArgument v = aState.getPreIncVal();
		if (m_array == null)
			v.copy(m_value);
		else
		{
			// The constant's own array is pushed, not a copy, and its read-only type marks it as
			// not to be changed.
			v.m_roArray = m_array;
			v.setType(CellItem.ROARRAY);
		}
	}

	/**
	 * The value as a formula shows it: a text in quotes with inner quotes doubled, an array in braces
	 * with the locale's separators, nothing for an omitted argument.
	 */
	@Override
	public void unparse(UnparseContext aContext)
	{
		// This runs first: the buffer taken below is the one at m_iBuf after it.
		super.unparse(aContext);
		TextValue pBuf = aContext.m_bufs[aContext.m_iBuf];
		BookGroup pGroup = aContext.book.getGroup();
		if (m_array == null)
		{
			unparse(m_value, pBuf, pGroup);
			return;
		}
		LocaleInfo loc = pGroup.getLocaleInfo();
		pBuf.append('{');
		for (int i = 0; i < m_array.getRowCount(); i++)
			for (int j = 0; j < m_array.getColCount(); j++)
			{
				// A column separator goes between the items of a row and a row separator before
				// every row but the first, giving {1,2;3,4} with "," and ";".
				if (j > 0)
					pBuf.append(loc.m_arrayColSep);
				else if (i > 0)
					pBuf.append(loc.m_arrayRowSep);
				unparse(m_array.getValue(i, j), pBuf, pGroup);
			}
		pBuf.append('}');
	}

	private static void unparse(CellItem aValue, TextValue aBuf, BookGroup aGroup)
	{
		// Inner quotes are doubled: He said "hi" is shown as "He said ""hi""".
		if (aValue.isText())
			aBuf.append('"' + aValue.m_text.toString().replace("\"", "\"\"") + '"');
		else
			aValue.getText(aBuf, aGroup);
	}

	/** Writes the code and the value; an array's values go into the data that follows the tokens. */
	@Override
	public void write(TokenWriter aContext)
	{
		aContext.putOperandToken(getToken());
		if (m_array == null)
		{
			write(aContext.m_out, m_value, false);
			return;
		}
		// The token itself carries seven zero bytes, and the array's size and values go to
		// m_extra.
		TokenWriter.put(aContext.m_out, 0, 7);
		// One byte holds the column count less 1 and two bytes the row count less 1, so a 3-row,
		// 2-column array writes 1 and then 2.
		TokenWriter.put(aContext.m_extra, m_array.getColCount() - 1, 1);
		TokenWriter.put(aContext.m_extra, m_array.getRowCount() - 1, 2);
		for (int i = 0; i < m_array.getRowCount(); i++)
			for (int j = 0; j < m_array.getColCount(); j++)
				write(aContext.m_extra, m_array.getValue(i, j), true);
	}

	/** A value's bytes: an array element has a type byte first and 8 bytes for all but a text. */
	private static void write(ByteArrayOutputStream aOut, CellItem aValue, boolean bArray)
	{
		if (bArray)
			TokenWriter.put(aOut, ARRAY_TYPES[aValue.m_eType], 1);
		switch (aValue.m_eType)
		{
		case CellItem.NUMBER:
			TokenWriter.put(aOut, Double.doubleToLongBits(aValue.m_nNumber), 8);
			break;
		case CellItem.TEXT:
			// The length takes one byte in a token and two in an array.
			TokenWriter.put(aOut, aValue.m_text.getLength(), bArray ? 2 : 1);
			// The flag 1 says that every char follows as two bytes.
			TokenWriter.put(aOut, 1, 1);
			for (int i = 0; i < aValue.m_text.getLength(); i++)
				TokenWriter.put(aOut, aValue.m_text.charAt(i), 2);
			break;
		case CellItem.LOGICAL:
		case CellItem.ERROR:
			// A logical, or an error above 7, writes its own number. Errors up to 7 are mapped
			// through ERROR_CODES. In an array the value fills 8 bytes.
			int n = aValue.isLogical() || aValue.getError() > 7 ? (int) aValue.m_nNumber : ERROR_CODES[aValue.getError()];
			TokenWriter.put(aOut, n, bArray ? 8 : 1);
			break;
		default:
			// An empty array element still takes 8 bytes, while an omitted argument in a token
			// writes none.
			if (bArray)
				TokenWriter.put(aOut, 0, 8);
		}
	}
}
