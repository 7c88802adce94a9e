package model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import data.StringParser;

/**
 * Reads a reference or a defined name from a parser's text: on success the m_ fields describe it
 * and the parser stands after it.
 */
public class ReferenceResolver
{
	/** Tells whether the text read was an area or a single cell. */
	public static class RangeParser
	{
		boolean m_bArea;

		public boolean isArea()
		{
			return m_bArea;
		}
	}

	private static final String SHEET = "('(?:[^']|'')+'|[^'!:\\s\\(\\)]+)";
	private static final Pattern A1 = Pattern.compile("(?:" + SHEET + "(?::" + SHEET + ")?!)?"
			+ "(\\$?)([A-Za-z]{1,3})(\\$?)(\\d+)(?::(\\$?)([A-Za-z]{1,3})(\\$?)(\\d+))?");
	private static final Pattern NAME = Pattern.compile("[A-Za-z_\\\\][A-Za-z0-9_.]*");

	public Workbook m_book;
	public Sheet m_sheet1;
	public Sheet m_sheet2;
	public CellRange m_range = new CellRange();
	public DefinedName m_definedName;
	public final RangeParser m_rangeParser = new RangeParser();

	/**
	 * Reads an A1 reference, such as A1, $B$2:C5, Data!A1 or 'My data'!A1:B2, or a defined name.
	 * m_sheet1 and m_sheet2 stay null when the text names no sheet.
	 */
	public boolean getReference(StringParser aIn, Sheet aSheet, boolean bUnused)
	{
		m_book = aSheet.getBook();
		m_sheet1 = m_sheet2 = null;
		m_definedName = null;
		String s = aIn.m_text.toString().substring(aIn.m_nPos);
		Matcher m = A1.matcher(s);
		if (m.lookingAt() && (m.end() == s.length() || !Character.isLetterOrDigit(s.charAt(m.end()))))
		{
			if (m.group(1) != null)
			{
				m_sheet1 = m_book.findSheet(sheetName(m.group(1)));
				m_sheet2 = m.group(2) == null ? m_sheet1 : m_book.findSheet(sheetName(m.group(2)));
				if (m_sheet1 == null || m_sheet2 == null)
					return false;
			}
			int nRow1 = Integer.parseInt(m.group(6)) - 1, nCol1 = column(m.group(4));
			int nRow2 = nRow1, nCol2 = nCol1;
			m_rangeParser.m_bArea = m.group(7) != null;
			if (m_rangeParser.m_bArea)
			{
				nRow2 = Integer.parseInt(m.group(10)) - 1;
				nCol2 = column(m.group(8));
			}
			m_range.set(Math.min(nRow1, nRow2), Math.min(nCol1, nCol2), Math.max(nRow1, nRow2), Math.max(nCol1, nCol2));
			aIn.m_nPos += m.end();
			return nRow1 >= 0 && nRow2 >= 0;
		}
		m = NAME.matcher(s);
		if (m.lookingAt() && (m_definedName = m_book.findName(m.group())) != null)
		{
			aIn.m_nPos += m.end();
			return true;
		}
		return false;
	}

	/** Reads an R1C1 reference, relative parts counted from the cell being calculated. */
	public boolean getR1C1Reference(StringParser aIn, Sheet aSheet, boolean bUnused)
	{
		throw new UnsupportedOperationException("issue 4: R1C1 references");
	}

	private static String sheetName(String s)
	{
		return s.startsWith("'") ? s.substring(1, s.length() - 1).replace("''", "'") : s;
	}

	/** The 0-based column of column letters: A is 0, AA is 26. */
	private static int column(String s)
	{
		int n = 0;
		for (char c : s.toUpperCase().toCharArray())
			n = n * 26 + (c - 'A' + 1);
		return n - 1;
	}
}
