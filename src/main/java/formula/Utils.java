/*
 * Loads a UI locale's strings from a UTF-8 properties resource in this class's package, chosen by
 * the locale id, and returns them by numeric resource id, wrapped with a collation table.
 */
package formula;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.MissingResourceException;
import java.util.Properties;

import core.AppContext;
import core.CollatedString;
import core.CollationTable;

/**
 * The localized strings of a UI locale, by resource id: the resource names_XXXX.properties beside
 * this class, XXXX being the locale id in hex.
 */
public class Utils
{
	private final Properties m_strings = new Properties();

	public static Utils getResources(AppContext aContext, int lcid)
	{
		// The id is written as four lowercase hex digits, zero-padded, so 0x409 names
		// names_0409.properties.
		String sName = String.format("names_%04x.properties", lcid);
		InputStream in = Utils.class.getResourceAsStream(sName);
		if (in == null)
			throw new MissingResourceException("No localized strings for the UI locale", Utils.class.getName(), sName);
		Utils pRes = new Utils();
		// Properties.load(InputStream) would read ISO-8859-1, so a UTF-8 reader is used; closing
		// it also closes the stream.
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8))
		{
			pRes.m_strings.load(r);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return pRes;
	}

	public CollatedString getStringToken(CollationTable aTable, int nResourceId)
	{
		// Keys are the ids in decimal: id 1234 looks up the key 1234.
		return new CollatedString(aTable, m_strings.getProperty(Integer.toString(nResourceId)));
	}
}
