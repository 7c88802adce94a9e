package chart;

/**
 * The tick marks of an axis: 0 cross, 1 in, 2 none, 3 out; and, for the major ticks, the tick
 * label position: 0 none, 1 low, 2 high, 3 next to the axis.
 */
public class Tick
{
	private final int m_default;
	public int m_style;
	public int m_labelPosition = 3;

	public Tick(int nDefault)
	{
		// isDefaultStyle compares with the style given here, so setting this style back counts as
		// default again.
		m_style = m_default = nDefault;
	}

	public boolean isDefaultStyle()
	{
		return m_style == m_default;
	}

	public int getStyle()
	{
		return m_style;
	}

	public int getLabelPosition()
	{
		return m_labelPosition;
	}
}
