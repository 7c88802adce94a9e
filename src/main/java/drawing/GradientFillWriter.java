/*
 * Writes a gradient stop list as a:gradFill. Each stop becomes one a:gs with its position and RGB
 * colour, followed by either a linear angle or, when the list names a path shape, a path
 * direction.
 */
package drawing;

import util.XmlWriter;

/**
 * Writes a gradient fill, a:gradFill, from its stop list.
 */
public class GradientFillWriter
{
	public void Serialize(XmlWriter aWriter, GradientStopList aStops)
	{
		aWriter.startElement("a:gradFill");
		aWriter.writeAttribute("rotWithShape", "1");
		aWriter.startElement("a:gsLst");
		for (int[] stop : aStops.m_stops)
		{
			aWriter.startElement("a:gs");
			aWriter.writeAttribute("pos", String.valueOf(stop[0]));
			aWriter.startElement("a:srgbClr");
			// Only the low 24 bits are written, as six hex digits; for example 0x12FF8000 gives
			// FF8000.
			aWriter.writeAttribute("val", String.format("%06X", stop[1] & 0xFFFFFF));
			aWriter.finishElement();
			aWriter.finishElement();
		}
		aWriter.finishElement();
		if (aStops.m_path == null)
		{
			aWriter.startElement("a:lin");
			// The angle is written at 60000 units to the degree, so 45 degrees becomes 2700000.
			aWriter.writeAttribute("ang", String.valueOf(Math.round(aStops.m_angle * 60000)));
			aWriter.writeAttribute("scaled", "0");
		}
		else
		{
			aWriter.startElement("a:path");
			aWriter.writeAttribute("path", aStops.m_path);
			aWriter.startElement("a:fillToRect");
			for (String side : new String[]{"l", "t", "r", "b"})
				aWriter.writeAttribute(side, "50000");
			aWriter.finishElement();
		}
		aWriter.finishElement();
		aWriter.finishElement();
	}
}
