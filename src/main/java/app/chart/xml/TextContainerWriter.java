/*
 * Writes a chart label's text body as DrawingML: empty a:bodyPr and a:lstStyle, then one a:p whose
 * a:pPr/a:defRPr carries the label's font, followed by either a text run or an a:endParaRPr. The
 * font colour goes through the owning ChartXmlWriter's solid-fill writer.
 */
package app.chart.xml;

import chart.ChartLabel;
import model.Workbook;
import util.XmlWriter;

/**
 * Writes the text body of a chart label, the children of a:txBody: a:bodyPr, a:lstStyle and one
 * paragraph with the label's font and, when it has text, a run of it.
 */
public class TextContainerWriter
{
	private final ChartXmlWriter m_writer;

	public TextContainerWriter(Workbook aBook, ChartXmlWriter aWriter)
	{
		m_writer = aWriter;
	}

	public void writeTextContainer(ChartLabel aLabel, XmlWriter aWriter)
	{
		aWriter.startElement("a:bodyPr");
		aWriter.finishElement();
		aWriter.startElement("a:lstStyle");
		aWriter.finishElement();
		aWriter.startElement("a:p");
		aWriter.startElement("a:pPr");
		aWriter.startElement("a:defRPr");
		// sz is in hundredths of a point, so 10.5 points gives sz="1050"; a size of 0 means the
		// default, and no attribute is written.
		if (aLabel.m_fontSize > 0)
			aWriter.writeAttribute("sz", String.valueOf(Math.round(aLabel.m_fontSize * 100)));
		if (aLabel.m_bBold)
			aWriter.writeAttribute("b", "1");
		if (aLabel.m_bItalic)
			aWriter.writeAttribute("i", "1");
		// -1 marks the automatic colour, which writes no fill.
		if (aLabel.m_fontColor >= 0)
			m_writer.writeSolidFill(aLabel.m_fontColor, aWriter);
		if (aLabel.m_fontName != null)
		{
			aWriter.startElement("a:latin");
			aWriter.writeAttribute("typeface", aLabel.m_fontName);
			aWriter.finishElement();
		}
		// Closes a:defRPr and then a:pPr, so the run that follows is a direct child of a:p.
		aWriter.finishElement();
		aWriter.finishElement();
		String text = aLabel.getText();
		// A label that has only a font of its own gets "" from getText, so it takes the
		// a:endParaRPr branch.
		if (text != null && !text.isEmpty())
		{
			aWriter.startElement("a:r");
			aWriter.startElement("a:rPr");
			aWriter.writeAttribute("lang", "en-US");
			aWriter.finishElement();
			aWriter.startElement("a:t");
			aWriter.writeText(XmlUtil.encodeXML(text));
			aWriter.finishElement();
			aWriter.finishElement();
		}
		else
		{
			aWriter.startElement("a:endParaRPr");
			aWriter.writeAttribute("lang", "en-US");
			aWriter.finishElement();
		}
		aWriter.finishElement();
	}
}
