package core;

/**
 * Locale ids.
 */
public class LocaleUtil
{
	public static final int LCID_EN_US = 0x0409;

	/** True for the locales whose function names are the registry's own names: every English one. */
	public static boolean isAnyInternalLocale(int lcid)
	{
		// The low 10 bits are the primary language, and 0x09 is English. Example: 0x0809 matches.
		// 0 and 0x7f also count.
		return (lcid & 0x3ff) == 0x09 || lcid == 0 || lcid == 0x7f;
	}
}
