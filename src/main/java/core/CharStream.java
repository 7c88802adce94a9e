package core;

/**
 * Reads a text char by char converted between full-width and half-width forms: mode 1 turns
 * full-width chars into half-width ones, mode 2 half-width chars into full-width ones.
 */
public class CharStream
{
	private TextValue m_text;
	private final short m_nMode;
	private int m_nPos;

	public CharStream(TextValue aText, short nMode)
	{
		m_text = aText;
		m_nMode = nMode;
	}

	/** The next converted char, or 0 at the end of the text. */
	public char getNextChar()
	{
		// A NUL char in the text reads the same as the end, because 0 marks both.
		if (m_text == null || m_nPos >= m_text.getLength())
			return 0;
		char c = m_text.charAt(m_nPos++);
		if (m_nMode == 1)
		{
			// Full-width ! to ~ (U+FF01 to U+FF5E) shift down by 0xFEE0. Example: U+FF21 becomes A
			// (0x41).
			if (c >= '\uFF01' && c <= '\uFF5E')
				return (char) (c - 0xFEE0);
			return c == '\u3000' ? ' ' : c;
		}
		// Any mode other than 1 widens ASCII ! to ~ and the space, not only mode 2.
		if (c >= '!' && c <= '~')
			return (char) (c + 0xFEE0);
		return c == ' ' ? '\u3000' : c;
	}

	public void clear()
	{
		m_text = null;
		m_nPos = 0;
	}
}
