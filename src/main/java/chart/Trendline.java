/*
 * Holds one trendline's settings as public fields that the getters return unchanged, starting as
 * linear with order and period 2, no forecast, an automatic intercept and no R-squared or equation
 * shown.
 */
package chart;

import drawing.Pen;
import format.ShapeFormat;

/**
 * A trendline of a series; linear by default.
 */
public class Trendline
{
	public String m_name;
	/** -1 linear, 0 polynomial, 1 exponential, 2 logarithmic, 3 power, 4 moving average. */
	public short m_type = -1;
	public int m_order = 2;
	public int m_period = 2;
	public double m_forward, m_backward;
	public boolean m_bAutoIntercept = true;
	public double m_intercept;
	public boolean m_bRSquared, m_bEquation;
	/**
	 * Made with no fill and its own pen, so the format carries only a line; getRWLine returns this
	 * same object.
	 */
	public final ShapeFormat m_line = new ShapeFormat(null, new Pen());

	public String getName()
	{
		return m_name;
	}

	public short getType()
	{
		return m_type;
	}

	public int getOrder()
	{
		return m_order;
	}

	public int getPeriod()
	{
		return m_period;
	}

	public double getForecastForward()
	{
		return m_forward;
	}

	public double getForecastBackward()
	{
		return m_backward;
	}

	public boolean isAutoIntercept()
	{
		return m_bAutoIntercept;
	}

	public double getIntercept()
	{
		return m_intercept;
	}

	public boolean isDisplayRSquared()
	{
		return m_bRSquared;
	}

	public boolean isDisplayEquation()
	{
		return m_bEquation;
	}

	public ShapeFormat getRWLine()
	{
		return m_line;
	}
}
