package core;

/**
 * An object built for one UI locale and kept by its context under a key.
 */
public class LocaleObject
{
	private static int s_nextKey;

	public final int m_key;
	public final int m_sub;
	public final int m_lcidUI;

	protected LocaleObject(int nKey, int nSub, int lcidUI)
	{
		m_key = nKey;
		m_sub = nSub;
		m_lcidUI = lcidUI;
	}

	public static synchronized int allocateKey()
	{
		// Keys start at 1 and come from one counter for every context. Synchronized so no two
		// callers get the same key.
		return ++s_nextKey;
	}
}
