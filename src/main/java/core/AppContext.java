package core;

import java.util.ArrayList;
import java.util.List;

import data.StringParser;

/**
 * The context that the locale-dependent objects and the pooled parsers belong to.
 */
public class AppContext
{
	private final List<LocaleObject> m_localeObjs = new ArrayList<>();
	private final List<StringParser> m_parsers = new ArrayList<>();
	protected int m_uiLocale = LocaleUtil.LCID_EN_US;

	public int getUILocale()
	{
		return m_uiLocale;
	}

	public void setUILocale(int lcid)
	{
		m_uiLocale = lcid;
	}

	public synchronized void addLocaleObj(LocaleObject aObj)
	{
		m_localeObjs.add(aObj);
	}

	/** The object registered for the key and locale, or null. */
	public synchronized LocaleObject getLocaleObj(int nKey, int nSub, int lcid)
	{
		// Linear search where the first match wins. A second object with the same key, sub and
		// locale is never returned.
		for (LocaleObject o : m_localeObjs)
			if (o.m_key == nKey && o.m_sub == nSub && o.m_lcidUI == lcid)
				return o;
		return null;
	}

	/** Takes a parser from the pool; it must be given back with release. */
	public synchronized StringParser getStringParser()
	{
		// Hands out the most recently released parser. A new one is made only when the pool is
		// empty, and the pool never shrinks.
		return m_parsers.isEmpty() ? new StringParser() : m_parsers.remove(m_parsers.size() - 1);
	}

	public synchronized void release(StringParser aParser)
	{
		// Release each parser only once. The pool keeps duplicates and would then hand one parser
		// to two callers.
		m_parsers.add(aParser);
	}
}
