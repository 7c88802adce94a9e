package model;

import core.TextValue;

/**
 * Writes cell references as text.
 */
public class RefFormatter
{
	/** Appends the A1 text of the 0-based cell, with $ before the absolute parts. */
	public static void formatRCNr(int nRow, int nCol, boolean bRowAbs, boolean bColAbs, TextValue aOut)
	{
		if (bColAbs)
			aOut.append('$');
		aOut.append(columnName(nCol));
		if (bRowAbs)
			aOut.append('$');
		// Rows are 0-based here, so row 0 prints as 1.
		aOut.append(Integer.toString(nRow + 1));
	}

	/** The letters of a 0-based column: 0 is A, 26 is AA. */
	public static String columnName(int nCol)
	{
		StringBuilder b = new StringBuilder();
		// Column letters count from A = 1 with no zero digit: column 27 gives n = 28, that is B
		// and then A in front, so AB.
		for (int n = nCol + 1; n > 0; n = (n - 1) / 26)
			b.insert(0, (char) ('A' + (n - 1) % 26));
		return b.toString();
	}
}
