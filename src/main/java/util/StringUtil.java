package util;

/**
 * String helpers.
 */
public class StringUtil
{
	/** True for null or "", and with bTrim also for text of white space only. */
	public static boolean isNullOrEmpty(String s, boolean bTrim)
	{
		// Null is checked first, so trim never runs on it.
		return s == null || (bTrim ? s.trim() : s).isEmpty();
	}

	public static boolean isNotNullOrEmpty(String s, boolean bTrim)
	{
		return !isNullOrEmpty(s, bTrim);
	}

	/** Escapes the five characters that XML text and attribute values cannot hold as they are. */
	public static String encodeXML(String s)
	{
		// Sized to the input, which is exact when nothing needs escaping; a null s throws.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Apostrophe too, so the result fits attributes quoted with either mark.
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
