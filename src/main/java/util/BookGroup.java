package util;

import core.AppContext;

/**
 * The group of workbooks that share one context: locale, parsers and locale objects.
 */
public class BookGroup extends AppContext
{
	/** The group of workbooks made without one of their own. */
	public static final BookGroup DEFAULT = new BookGroup();

	private final LocaleInfo m_locale = new LocaleInfo();
	/**
	 * Static, so every group shares one basic locale object, while each group owns its m_locale
	 * and changes to it stay there.
	 */
	private static final LocaleInfo s_basic = new LocaleInfo();

	public LocaleInfo getLocaleInfo()
	{
		return m_locale;
	}

	/** The neutral (en-US) locale in which formats are written to files. */
	public LocaleInfo getBasicLocaleInfo()
	{
		return s_basic;
	}
}
