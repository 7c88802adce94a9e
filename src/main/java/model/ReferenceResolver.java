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

	/**
	 * A quoted name may hold any char, with a quote doubled. An unquoted name stops at a quote, !,
	 * :, white space or a parenthesis.
	 */
	private static final String SHEET = "('(?:[^']|'')+'|[^'!:\\s\\(\\)]+)";
	/**
	 * Groups 1 and 2 are the sheets, 3 to 6 the first cell ($, letters, $, digits) and 7 to 10 the
	 * second cell.
	 */
	private static final Pattern A1 = Pattern.compile("(?:" + SHEET + "(?::" + SHEET + ")?!)?"
			+ "(\\$?)([A-Za-z]{1,3})(\\$?)(\\d+)(?::(\\$?)([A-Za-z]{1,3})(\\$?)(\\d+))?");
	private static final String R1C1_CELL = "[Rr](\\[-?\\d+\\]|\\d+)?[Cc](\\[-?\\d+\\]|\\d+)?";
	/**
	 * Groups 3 and 4 are the row and column parts, 5 is the colon of an area, and 6 and 7 are its
	 * second cell.
	 */
	private static final Pattern R1C1 = Pattern.compile("(?:" + SHEET + "(?::" + SHEET + ")?!)?" + R1C1_CELL
			+ "(?:(:)" + R1C1_CELL + ")?");
	/**
	 * A name starts with a letter, an underscore or a backslash.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_\\\\][A-Za-z0-9_.]*");

	/** The other workbook that the text names; null for the sheet's own. */
	public Workbook m_book;
	public Sheet m_sheet1;
	public Sheet m_sheet2;
	public CellRange m_range = new CellRange();
	public DefinedName m_definedName;
	/** The 0-based cell that the relative parts of an R1C1 reference count from. */
	public int m_nBaseRow, m_nBaseCol;
	public final RangeParser m_rangeParser = new RangeParser();

	/**
	 * Reads an A1 reference, such as A1, $B$2:C5, Data!A1 or 'My data'!A1:B2, or a defined name.
	 * m_sheet1 and m_sheet2 stay null when the text names no sheet.
	 */
	public boolean getReference(StringParser aIn, Sheet aSheet, boolean bUnused)
	{
		// Matching starts at the parser's position, so match ends are offsets from there.
		String s = aIn.m_text.toString().substring(aIn.m_nPos);
		Matcher m = A1.matcher(s);
		// A1B is not read as A1 followed by B, though it may still match as a defined name below.
		if (start(m, s))
		{
			if (!findSheets(m, aSheet.getBook()))
				return false;
			int nRow1 = Integer.parseInt(m.group(6)) - 1, nCol1 = column(m.group(4));
			m_rangeParser.m_bArea = m.group(7) != null;
			return setRange(aIn, m, nRow1, nCol1, m_rangeParser.m_bArea ? Integer.parseInt(m.group(10)) - 1 : nRow1,
					m_rangeParser.m_bArea ? column(m.group(8)) : nCol1);
		}
		m = NAME.matcher(s);
		// A name is accepted only if the workbook defines it. start has already cleared
		// m_definedName.
		if (m.lookingAt() && (m_definedName = aSheet.getBook().findName(m.group())) != null)
		{
			aIn.m_nPos += m.end();
			return true;
		}
		return false;
	}

	/** Reads an R1C1 reference, relative parts counted from the cell being calculated. */
	public boolean getR1C1Reference(StringParser aIn, Sheet aSheet, boolean bUnused)
	{
		String s = aIn.m_text.toString().substring(aIn.m_nPos);
		Matcher m = R1C1.matcher(s);
		if (!start(m, s) || !findSheets(m, aSheet.getBook()))
			return false;
		// m_nBaseRow and m_nBaseCol must be set before this call. An omitted part counts as the
		// base's row or column, and R[1]C is one row below the base in its column.
		int nRow1 = part(m.group(3), m_nBaseRow), nCol1 = part(m.group(4), m_nBaseCol);
		m_rangeParser.m_bArea = m.group(5) != null;
		return setRange(aIn, m, nRow1, nCol1, m_rangeParser.m_bArea ? part(m.group(6), m_nBaseRow) : nRow1,
				m_rangeParser.m_bArea ? part(m.group(7), m_nBaseCol) : nCol1);
	}

	/** Clears the result and tells whether the text starts with a reference not run on by a letter or digit. */
	private boolean start(Matcher m, String s)
	{
		// These are cleared before matching, so a failed read leaves no sheet or name behind from
		// an earlier read.
		m_sheet1 = m_sheet2 = null;
		m_definedName = null;
		return m.lookingAt() && (m.end() == s.length() || !Character.isLetterOrDigit(s.charAt(m.end())));
	}

	/** Finds the sheets that groups 1 and 2 name, if any; false if one is missing. */
	private boolean findSheets(Matcher m, Workbook aBook)
	{
		// When no sheet is named, both stay null.
		if (m.group(1) == null)
			return true;
		m_sheet1 = aBook.findSheet(sheetName(m.group(1)));
		// A single sheet name sets both ends to that sheet.
		m_sheet2 = m.group(2) == null ? m_sheet1 : aBook.findSheet(sheetName(m.group(2)));
		return m_sheet1 != null && m_sheet2 != null;
	}

	/** Sets the range, in order, and moves the parser past the reference; false if a part is before the first. */
	private boolean setRange(StringParser aIn, Matcher m, int nRow1, int nCol1, int nRow2, int nCol2)
	{
		m_range.set(Math.min(nRow1, nRow2), Math.min(nCol1, nCol2), Math.max(nRow1, nRow2), Math.max(nCol1, nCol2));
		aIn.m_nPos += m.end();
		// The range is set and the parser moved even when this returns false: A0 gives row -1 and
		// fails.
		return Math.min(nRow1, nRow2) >= 0 && Math.min(nCol1, nCol2) >= 0;
	}

	/** The 0-based index of an R1C1 part: n is absolute, [n] or nothing relative to the base. */
	private static int part(String s, int nBase)
	{
		if (s == null)
			return nBase;
		// At base 5, [-2] gives 3 and 5 gives 4.
		return s.startsWith("[") ? nBase + Integer.parseInt(s.substring(1, s.length() - 1)) : Integer.parseInt(s) - 1;
	}

	private static String sheetName(String s)
	{
		// 'It''s' gives It's.
		return s.startsWith("'") ? s.substring(1, s.length() - 1).replace("''", "'") : s;
	}

	/** The 0-based column of column letters: A is 0, AA is 26. */
	private static int column(String s)
	{
		int n = 0;
		// BC gives 2 * 26 + 3 = 55, and less 1 that is 54.
		for (char c : s.toUpperCase().toCharArray())
			n = n * 26 + (c - 'A' + 1);
		return n - 1;
	}
}
