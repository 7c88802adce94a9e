package chart;

import drawing.Pen;
import format.ShapeFormat;

/**
 * A line element: gridlines, drop lines, high-low lines, series lines or leader lines. Hidden by
 * default.
 */
public class ChartLine
{
	public boolean m_bVisible;
	/**
	 * Made with a pen and no fill, as a line needs.
	 */
	public final ShapeFormat m_line = new ShapeFormat(null, new Pen());

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public ShapeFormat getRWLine()
	{
		return m_line;
	}
}
