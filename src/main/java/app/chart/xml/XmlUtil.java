package app.chart.xml;

import util.StringUtil;

/**
 * XML helpers of the chart writer.
 */
public class XmlUtil
{
	/** Escapes & < > " and ' for element text and attribute values. */
	public static String encodeXML(String s)
	{
		// Apply once only: escaping again turns "&amp;" into "&amp;amp;".
		return StringUtil.encodeXML(s);
	}
}
