package data;

import java.math.BigDecimal;
import java.math.RoundingMode;

import core.TextValue;
import util.BookGroup;
import util.LocaleInfo;

/**
 * A text that builds results: it also formats numbers.
 */
public class TextBuffer extends TextValue
{
	/**
	 * Appends the number rounded half away from zero (as the number is written in decimal) to
	 * nDecimals decimals, with the thousands separators of the group's locale when bGrouping is set.
	 */
	public void append(double dValue, boolean bGrouping, int nDecimals, BookGroup aGroup)
	{
		LocaleInfo loc = aGroup.getLocaleInfo();
		// BigDecimal.valueOf takes the double's shortest decimal form, so 2.675 at 2 decimals
		// gives 2.68. The sign is dropped here and written separately.
		String s = BigDecimal.valueOf(dValue).setScale(nDecimals, RoundingMode.HALF_UP).abs().toPlainString();
		int nPoint = s.indexOf('.');
		String sInt = nPoint < 0 ? s : s.substring(0, nPoint);
		// The sign is tested on the rounded text, so -0.004 at 2 decimals prints 0.00, not -0.00.
		if (dValue < 0 && new BigDecimal(s).signum() != 0)
			append('-');
		for (int i = 0; i < sInt.length(); i++)
		{
			// A separator goes before each digit with a multiple of 3 digits after it: 1234567
			// gives 1,234,567.
			if (bGrouping && i > 0 && (sInt.length() - i) % 3 == 0)
				append(loc.m_thousandSep);
			append(sInt.charAt(i));
		}
		// With 0 decimals there is no point and no decimal separator.
		if (nPoint >= 0)
		{
			append(loc.m_decimalSep);
			append(s.substring(nPoint + 1));
		}
	}

	/**
	 * Appends a sheet name as the sheet part of a reference; when bQuoted is set, the caller puts
	 * the quotes around it and inner quotes are doubled.
	 */
	public void concat3dPart(core.CollationTable aTable, TextValue aSheet, boolean bQuoted)
	{
		append(bQuoted ? aSheet.toString().replace("'", "''") : aSheet.toString());
	}
}
