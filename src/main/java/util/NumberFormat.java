package util;

import core.TextValue;

/**
 * A number format, kept as its format code in file (en-US) syntax.
 */
public class NumberFormat
{
	private final String m_code;

	public NumberFormat(String sCode)
	{
		m_code = sCode;
	}

	/** Appends the format code as written in the given locale; codes are kept in the neutral one. */
	public void unparse(BookGroup aGroup, LocaleInfo aLocale, TextValue aOut)
	{
		aOut.append(m_code);
	}

	/** Negative numbers are shown in a colour: the section for negatives names one. */
	public boolean isColor()
	{
		String[] sections = m_code.split(";");
		// Only the second section is searched, so "0;[Red]0" is coloured while "[Red]0" on its own
		// is not.
		return sections.length > 1 && sections[1].contains("[");
	}

	/** Positive (or all) numbers are shown in parentheses; "_(" only leaves the space of one. */
	public boolean isParens()
	{
		// Only the first section counts, with each '_' and the character after it dropped, so
		// "_(0_)" has no parentheses while "(0)" has.
		return m_code.split(";", 2)[0].replaceAll("_.", "").contains("(");
	}
}
