package chart;

/**
 * The scale of an axis. Type: 0 category, 1 value, 2 date, 3 series. A NaN maximum or minimum is
 * automatic.
 */
public class Scale
{
	/**
	 * Fixed at construction: ValueScale passes 1 and TimeScale passes 2.
	 */
	public final short m_type;
	public boolean m_bReverse;
	/** Where the crossing axis crosses: automatic, at the maximum, at the minimum, or at m_intersection. */
	public boolean m_bAutoIntersection = true, m_bCrossMax, m_bCrossMin;
	public double m_intersection;
	public double m_max = Double.NaN, m_min = Double.NaN;

	/**
	 * Protected, so a scale is made only through a subclass or within the package.
	 */
	protected Scale(int nType)
	{
		m_type = (short) nType;
	}

	public short getType()
	{
		return m_type;
	}

	public boolean isReverseOrder()
	{
		return m_bReverse;
	}

	public boolean isCrossMax()
	{
		return m_bCrossMax;
	}

	public double getIntersection()
	{
		return m_intersection;
	}

	public boolean isAutoMaximum()
	{
		// NaN, not any number, marks an automatic bound. Setting the field to Double.NaN makes it
		// automatic again.
		return Double.isNaN(m_max);
	}

	public double getMaximum()
	{
		return m_max;
	}

	public boolean isAutoMinimum()
	{
		return Double.isNaN(m_min);
	}

	public double getMinimum()
	{
		return m_min;
	}
}
