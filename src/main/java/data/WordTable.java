package data;

import core.TextValue;

/**
 * Tells which names must be quoted where they stand in a reference.
 */
public class WordTable
{
	/**
	 * True unless the name is a plain word (letters, digits, _ and ., and the brackets of a book
	 * name before the sheet's) that cannot be read as a cell.
	 */
	public boolean needsQuotes(TextValue aName)
	{
		String s = aName.toString();
		// A name that starts with a digit reads as a number. A1, xfd10, RC and R1C1 read as cells.
		// So all of these need quotes.
		if (s.isEmpty() || Character.isDigit(s.charAt(0)) || s.matches("(?i)[A-Z]{1,3}\\d+|R\\d*C\\d*"))
			return true;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (!Character.isLetterOrDigit(c) && "_.[]".indexOf(c) < 0)
				return true;
		}
		return false;
	}
}
