package chart;

/**
 * The axes of the primary or the secondary axis group.
 */
public class AxisGroup
{
	public final boolean m_bPrimary;
	/**
	 * All three axes exist even for a 2-D group; m_bZAxis says whether z is used.
	 */
	public final Axis m_x = new Axis(0), m_y = new Axis(1), m_z = new Axis(2);
	/** A 3-D group on these axes uses the series axis; set by Chart.prepareForFile. */
	public boolean m_bZAxis;

	public AxisGroup(boolean bPrimary)
	{
		m_bPrimary = bPrimary;
	}

	public boolean isPrimary()
	{
		return m_bPrimary;
	}

	public Axis getXAxisImpl()
	{
		return m_x;
	}

	public Axis getYAxisImpl()
	{
		return m_y;
	}

	public Axis getZAxisImpl()
	{
		return m_z;
	}

	public boolean usesZAxis()
	{
		return m_bZAxis;
	}
}
