package util;

import data.TextBuffer;

/**
 * Number and currency conventions of a locale; the default is en-US.
 */
public class LocaleInfo
{
	public char m_decimalSep = '.';
	public char m_thousandSep = ',';
	public char m_listSep = ',';
	/** The separators of the columns and of the rows of an array typed into a formula. */
	public char m_arrayColSep = ',', m_arrayRowSep = ';';
	public String m_currency = "$";
	public int m_nCurrencyDecimalPlaces = 2;

	/** Appends the currency symbol that stands before a positive amount. */
	public void appendCurrencyPrefix(TextBuffer aBuf, int nFlags)
	{
		aBuf.append(m_currency);
	}

	public void appendCurrencySuffix(TextBuffer aBuf, int nFlags)
	{
	}

	/** Appends what stands before a negative amount: with bCurrency the currency symbol too. */
	public void appendNegPrefix(TextBuffer aBuf, boolean bCurrency)
	{
		aBuf.append('(');
		if (bCurrency)
			aBuf.append(m_currency);
	}

	public void appendNegSuffix(TextBuffer aBuf, boolean bCurrency)
	{
		aBuf.append(')');
	}

	/** Reads a number written in this locale (thousands separators allowed); false if it is none. */
	public boolean parseNumber(String sText, double[] aResult)
	{
		// Thousands separators are removed before the decimal one becomes '.', so with '.' for
		// thousands and ',' for decimals, "1.234,5" reads as 1234.5.
		String s = sText.trim().replace(String.valueOf(m_thousandSep), "").replace(m_decimalSep, '.');
		// Refuses a sign alone, "." alone and an 'e' with no digits after it; digits on at least
		// one side of the point are required.
		if (s.isEmpty() || !s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
			return false;
		aResult[0] = Double.parseDouble(s);
		return true;
	}

	/** The number in the general format: up to 15 significant digits, no trailing zeros. */
	public String formatGeneral(double d)
	{
		// Whole numbers under 1e15 print as longs, so 3.0 gives "3", not "3.0".
		if (d == Math.rint(d) && Math.abs(d) < 1e15)
			return Long.toString((long) d);
		// new BigDecimal(d) takes the exact binary value; rounding to 15 digits turns
		// 0.1000000000000000055... back into 0.1. toPlainString writes 1e20 out in full digits.
		String s = new java.math.BigDecimal(d).round(new java.math.MathContext(15)).stripTrailingZeros()
				.toPlainString();
		return s.replace('.', m_decimalSep);
	}
}
