package data;

import core.TextValue;

/**
 * A cursor over a text being parsed.
 */
public class StringParser
{
	public final WordTable m_wt = new WordTable();
	public TextValue m_text;
	public int m_nPos;

	public StringParser init(TextValue aText)
	{
		m_text = aText;
		// Resetting the cursor lets one parser be reused over several texts.
		m_nPos = 0;
		return this;
	}

	public boolean atEnd()
	{
		// m_text must be set by init before any call.
		return m_nPos >= m_text.getLength();
	}

	/** The char at the cursor, or 0 at the end. */
	public char peek()
	{
		return atEnd() ? 0 : m_text.charAt(m_nPos);
	}

	public void clipWhiteSpace()
	{
		while (!atEnd() && Character.isWhitespace(peek()))
			m_nPos++;
	}
}
