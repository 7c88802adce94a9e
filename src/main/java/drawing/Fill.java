/*
 * Holds one area fill as a type code plus the colours, pattern preset and gradient stops that type
 * reads. The set methods switch the type and fill only their own fields, and the is methods test
 * the type.
 */
package drawing;

/**
 * The fill of an area. Colours are palette indexes.
 */
public class Fill
{
	public static final int AUTO = 0, SOLID = 1, PATTERN = 2, GRADIENT = 3, NONE = 4;

	public int m_type = AUTO;
	public int m_fgColor;
	public int m_bgColor = 1;
	/** Pattern preset 0-47. */
	public int m_pattern;
	public GradientStopList m_stops;
	/** Raw fill XML written in place of a solid fill, or null. */
	public String m_gradientString;

	public void setSolid(int nColor)
	{
		// Pattern, background and gradient stops keep their earlier values, so only the type tells
		// which fields apply.
		m_type = SOLID;
		m_fgColor = nColor;
	}

	public void setPattern(int nPattern, int nFgColor, int nBgColor)
	{
		m_type = PATTERN;
		m_pattern = nPattern;
		m_fgColor = nFgColor;
		m_bgColor = nBgColor;
	}

	public void setGradient(GradientStopList aStops)
	{
		m_type = GRADIENT;
		// The stops object is kept by reference, so later changes to that list show in this fill.
		m_stops = aStops;
	}

	public boolean isAuto()
	{
		return m_type == AUTO;
	}

	public boolean isSolid()
	{
		return m_type == SOLID;
	}

	public boolean isPattern()
	{
		return m_type == PATTERN;
	}

	public boolean isGradient()
	{
		return m_type == GRADIENT;
	}

	public boolean isTransparent()
	{
		return m_type == NONE;
	}

	public GradientStopList getGradientStops()
	{
		return m_stops;
	}

	public String getGradientString()
	{
		return m_gradientString;
	}

	public int getForegroundColor()
	{
		return m_fgColor;
	}

	public int getBackgroundColor()
	{
		return m_bgColor;
	}

	public int getPattern()
	{
		return m_pattern;
	}
}
