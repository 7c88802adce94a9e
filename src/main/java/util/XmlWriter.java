package util;

import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Writes XML elements straight to a StringWriter, with no buffering, so that raw text written to
 * the same StringWriter in between lands in place. A start tag stays open for attributes until
 * the next child, text or raw write closes it.
 */
public class XmlWriter
{
	private final StringWriter m_writer;
	private final ArrayList<String> m_names = new ArrayList<>();
	private boolean m_bOpen;

	public XmlWriter(StringWriter aWriter)
	{
		m_writer = aWriter;
	}

	public StringWriter getWriter()
	{
		return m_writer;
	}

	private void closeTag()
	{
		if (m_bOpen)
			m_writer.write(">");
		m_bOpen = false;
	}

	public void startElement(String sName)
	{
		// The parent's start tag must get its '>' before the child's '<'.
		closeTag();
		m_writer.write("<" + sName);
		m_names.add(sName);
		m_bOpen = true;
	}

	/** Writes an attribute into the open start tag; a null value writes nothing. */
	public void writeAttribute(String sName, String sValue)
	{
		// Call only while a start tag is open; after a child, text or raw write, the attribute
		// would land in the content.
		if (sValue != null)
			m_writer.write(" " + sName + "=\"" + StringUtil.encodeXML(sValue) + "\"");
	}

	public void writeAttribute(String sName, boolean bValue)
	{
		writeAttribute(sName, bValue ? "1" : "0");
	}

	/** Ends the innermost element this writer started: empty if its start tag is still open. */
	public void finishElement()
	{
		// Throws when no element is open, as the name list is then empty.
		String sName = m_names.remove(m_names.size() - 1);
		// m_bOpen still set means the innermost element got no content, so it ends as "/>".
		m_writer.write(m_bOpen ? "/>" : "</" + sName + ">");
		m_bOpen = false;
	}

	/** Writes raw XML, as is. */
	public void write(String sXml)
	{
		closeTag();
		m_writer.write(sXml);
	}

	/** Writes element text that the caller has already escaped. */
	public void writeText(String sText)
	{
		// Escapes nothing, and like write it closes an open start tag first.
		write(sText);
	}
}
