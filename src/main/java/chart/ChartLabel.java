package chart;

import drawing.Fill;
import drawing.Pen;
import util.BookGroup;
import util.NumberFormat;

/**
 * A text element of a chart (title, legend, tick labels, data labels, the plot area and the chart
 * area): its text, font, number format, location and area format. Colours are palette indexes.
 */
public class ChartLabel
{
	public boolean m_bVisible;
	/** Null when the overlay flag was never set. */
	public Boolean bOverLay;
	/** The label's own text, or null. */
	public String m_text;
	/** Font size in points, 0 for the default. */
	public double m_fontSize;
	public boolean m_bBold, m_bItalic;
	/** Font colour, -1 for automatic. */
	public int m_fontColor = -1;
	public String m_fontName;
	public NumberFormat m_valueFormat;
	public boolean m_bValueFormatLinked;
	public BookGroup m_group = BookGroup.DEFAULT;
	private ChartLocation m_location;
	private final Fill m_fill = new Fill();
	private final Pen m_pen = new Pen();

	public boolean isVisible()
	{
		return m_bVisible;
	}

	/** The text, "" when the label has only a font of its own, null when it has neither. */
	public String getText()
	{
		if (m_text != null)
			return m_text;
		// A label with only a font returns "" so its font is still written; with neither text nor
		// font it gives null.
		return m_fontSize != 0 || m_bBold || m_bItalic || m_fontColor >= 0 || m_fontName != null ? "" : null;
	}

	public void setValueFormat(String sCode, boolean bLinked)
	{
		m_valueFormat = new NumberFormat(sCode);
		m_bValueFormatLinked = bLinked;
	}

	public boolean isDefaultValueFormat()
	{
		return m_valueFormat == null;
	}

	public BookGroup getGroup()
	{
		return m_group;
	}

	/**
	 * Tests for a location without making one, unlike getLocation.
	 */
	public boolean checkLocation()
	{
		return m_location != null;
	}

	/** The location, made (automatic) when the label has none. */
	public ChartLocation getLocation()
	{
		if (m_location == null)
			m_location = new ChartLocation();
		return m_location;
	}

	/**
	 * Back to automatic: the next getLocation makes a fresh one.
	 */
	public void clearLocation()
	{
		m_location = null;
	}

	public Fill getFill()
	{
		return m_fill;
	}

	public Pen getLineStyle()
	{
		return m_pen;
	}

	public boolean isDefaultBackDropFormat(boolean bUnknown)
	{
		return m_fill.isAuto() && m_pen.isAuto();
	}
}
