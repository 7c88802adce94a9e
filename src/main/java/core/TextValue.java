package core;

/**
 * A mutable text. The editing methods work in place; positions are 0-based.
 */
public class TextValue
{
	/**
	 * Only the first m_nLength chars are the text. The rest of the array is spare capacity.
	 */
	public char[] m_chars;
	public int m_nLength;

	public TextValue()
	{
		m_chars = new char[16];
	}

	public TextValue(String sText)
	{
		// The length equals the array length, so the first append grows the array.
		m_chars = sText.toCharArray();
		m_nLength = m_chars.length;
	}

	public int getLength()
	{
		return m_nLength;
	}

	public char charAt(int nPos)
	{
		return m_chars[nPos];
	}

	private void ensure(int nLength)
	{
		if (nLength > m_chars.length)
			m_chars = java.util.Arrays.copyOf(m_chars, Math.max(nLength, 2 * m_chars.length));
	}

	public void clear()
	{
		// Keeps the array for reuse.
		m_nLength = 0;
	}

	/** Makes this text a copy of the given one. */
	public void set(TextValue aText)
	{
		// set(this) leaves the text empty, because the length is reset before the copy reads it.
		m_nLength = 0;
		append(aText);
	}

	public void append(char c)
	{
		ensure(m_nLength + 1);
		m_chars[m_nLength++] = c;
	}

	public void append(char[] src, int nOffset, int nLength)
	{
		ensure(m_nLength + nLength);
		System.arraycopy(src, nOffset, m_chars, m_nLength, nLength);
		m_nLength += nLength;
	}

	public void append(TextValue aText)
	{
		append(aText.m_chars, 0, aText.m_nLength);
	}

	public void append(String sText)
	{
		append(sText.toCharArray(), 0, sText.length());
	}

	/** Appends the low bits of the value as the given number of upper-case hex digits. */
	public void appendHex(int nValue, int nDigits)
	{
		// Bits above the digits are dropped. Example: appendHex(0x1A2, 4) appends 01A2.
		for (int i = nDigits - 1; i >= 0; i--)
			append(Character.toUpperCase(Character.forDigit((nValue >>> (4 * i)) & 0xf, 16)));
	}

	/** Inserts nLength chars of src, from nOffset, at position nPos. */
	public void insert(char[] src, int nOffset, int nPos, int nLength)
	{
		ensure(m_nLength + nLength);
		// Shifts the tail right before copying in. nPos must be 0 to the length, or arraycopy
		// throws.
		System.arraycopy(m_chars, nPos, m_chars, nPos + nLength, m_nLength - nPos);
		System.arraycopy(src, nOffset, m_chars, nPos, nLength);
		m_nLength += nLength;
	}

	/** Keeps the first n chars. */
	public void left(int n)
	{
		if (n < m_nLength)
			m_nLength = Math.max(n, 0);
	}

	/** Keeps the last n chars. */
	public void right(int n)
	{
		if (n < m_nLength)
			mid(m_nLength - Math.max(n, 0), n);
	}

	/** Keeps n chars from position nPos. */
	public void mid(int nPos, int n)
	{
		if (nPos >= m_nLength)
		{
			m_nLength = 0;
			return;
		}
		// n and nPos must not be negative. Example: "hello", mid(1, 10) keeps "ello".
		n = Math.min(n, m_nLength - nPos);
		System.arraycopy(m_chars, nPos, m_chars, 0, n);
		m_nLength = n;
	}

	/** Replaces nCount chars at nPos by the given text. */
	public void replace(int nPos, int nCount, TextValue aText)
	{
		// A position past the end is clamped, so the text is appended. The count is clamped to the
		// chars left.
		nPos = Math.min(nPos, m_nLength);
		nCount = Math.min(nCount, m_nLength - nPos);
		String s = toString();
		m_nLength = 0;
		append(s.substring(0, nPos));
		append(aText);
		append(s.substring(nPos + nCount));
	}

	/** The position of the given text at or after nStart, or -1. */
	public int find(int nStart, TextValue aWhat)
	{
		// nStart equal to the length matches only an empty search text.
		return nStart > m_nLength ? -1 : toString().indexOf(aWhat.toString(), nStart);
	}

	/**
	 * The position of the first match at or after nStart of the pattern, from nPatStart, under the
	 * collation table (case is ignored): ? stands for any char, * for any run of chars and ~ takes
	 * the next char literally. -1 if there is none.
	 */
	public int findWildcard(CollationTable aTable, int nStart, TextValue aPattern, int nPatStart,
			boolean bWildcards, boolean bIgnoreCase, Object aUnused)
	{
		// i runs up to the length inclusive, so an empty or all-* pattern matches at the end.
		for (int i = nStart; i <= m_nLength; i++)
			if (matchAt(aTable, i, aPattern, nPatStart, bWildcards) >= 0)
				return i;
		return -1;
	}

	/**
	 * Matches the pattern from nPat against this text from nPos; returns the end of the match or -1.
	 * With bWildcards a trailing or inner * matches as few chars as let the rest match.
	 */
	public int matchAt(CollationTable aTable, int nPos, TextValue aPattern, int nPat, boolean bWildcards)
	{
		char[] p = aPattern.m_chars;
		while (nPat < aPattern.m_nLength)
		{
			char c = p[nPat++];
			// Tries the shortest run first, so the first end found is the shortest match for this
			// *.
			if (bWildcards && c == '*')
			{
				for (int i = nPos; i <= m_nLength; i++)
				{
					int nEnd = matchAt(aTable, i, aPattern, nPat, true);
					if (nEnd >= 0)
						return nEnd;
				}
				return -1;
			}
			// A literal or a ? needs one more char of text.
			if (nPos >= m_nLength)
				return -1;
			// A trailing ~ with nothing after it is matched as a literal ~.
			if (bWildcards && c == '~' && nPat < aPattern.m_nLength)
				c = p[nPat++];
			else if (bWildcards && c == '?')
			{
				nPos++;
				continue;
			}
			// Compared by collation weight: case is folded, but an accented letter does not match
			// its base letter.
			if (aTable.getWeight(c) != aTable.getWeight(m_chars[nPos++]))
				return -1;
		}
		// Returns the end of the match. A fully used pattern matches even with text left over.
		return nPos;
	}

	/** Replaces instance nInstance of the old text by the new one; 0 replaces every instance. */
	public void substitute(TextValue aOld, TextValue aNew, int nInstance)
	{
		String s = toString(), sOld = aOld.toString();
		StringBuilder b = new StringBuilder();
		int nFrom = 0, n = 0;
		// An empty old text replaces nothing. Matches never overlap, because the search resumes
		// after each one.
		for (int i = s.indexOf(sOld); i >= 0 && sOld.length() > 0; i = s.indexOf(sOld, i + sOld.length()))
		{
			// Example: "aXbXc", old "X", new "-", instance 2 gives "aXb-c".
			if (nInstance == 0 || ++n == nInstance)
			{
				b.append(s, nFrom, i).append(aNew.toString());
				nFrom = i + sOld.length();
			}
		}
		b.append(s, nFrom, s.length());
		m_nLength = 0;
		append(b.toString());
	}

	public boolean equalsIgnoreCase(TextValue aText)
	{
		return toString().equalsIgnoreCase(aText.toString());
	}

	@Override
	public boolean equals(Object o)
	{
		// Equal to any TextValue or String with the same chars.
		return (o instanceof TextValue || o instanceof String) && toString().equals(o.toString());
	}

	@Override
	public int hashCode()
	{
		// The same as String.hashCode of the text, in line with equals.
		return toString().hashCode();
	}

	@Override
	public String toString()
	{
		return new String(m_chars, 0, m_nLength);
	}
}
