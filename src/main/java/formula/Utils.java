package formula;

import core.AppContext;
import core.CollatedString;
import core.CollationTable;

/**
 * The localized strings of a UI locale.
 */
public class Utils
{
	public static Utils getResources(AppContext aContext, int lcid)
	{
		throw new UnsupportedOperationException("issue 11: localized names");
	}

	public CollatedString getStringToken(CollationTable aTable, int nResourceId)
	{
		throw new UnsupportedOperationException("issue 11: localized names");
	}
}
