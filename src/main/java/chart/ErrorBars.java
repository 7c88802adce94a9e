package chart;

import drawing.Pen;
import format.ShapeFormat;

/**
 * The error bars of one direction and sign of a series. Hidden by default.
 */
public class ErrorBars
{
	public boolean m_bVisible;
	/** 1 percentage, 2 fixed value, 3 standard deviation. */
	public int m_source = 2;
	/** The bar ends in a cap. */
	public boolean m_bTeeTop = true;
	/**
	 * Its meaning follows m_source: with the default 2 it is a fixed length of 1; with source 1 it
	 * is 1 percent.
	 */
	public double m_value = 1;
	public final ShapeFormat m_line = new ShapeFormat(null, new Pen());

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public int getSource()
	{
		return m_source;
	}

	public boolean isTeeTop()
	{
		return m_bTeeTop;
	}

	public double getValue()
	{
		return m_value;
	}

	public ShapeFormat getRWLine()
	{
		return m_line;
	}
}
