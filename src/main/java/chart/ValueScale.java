package chart;

/**
 * The scale of a value axis. NaN units are automatic. Display unit: 0 none, -1 the custom
 * displayUnitValue, 1 hundreds to 9 trillions.
 */
public class ValueScale extends Scale
{
	public boolean m_bLogarithmic;
	public double m_majorUnit = Double.NaN, m_minorUnit = Double.NaN;
	public int displayUnit;
	/**
	 * The custom unit used when displayUnit is -1.
	 */
	public double displayUnitValue;

	public ValueScale()
	{
		// Type 1, the value type of Scale.
		super(1);
	}

	public boolean isLogarithmic()
	{
		return m_bLogarithmic;
	}

	public boolean isAutoMajorUnit()
	{
		return Double.isNaN(m_majorUnit);
	}

	public double getMajorUnit()
	{
		return m_majorUnit;
	}

	public boolean isAutoMinorUnit()
	{
		return Double.isNaN(m_minorUnit);
	}

	public double getMinorUnit()
	{
		return m_minorUnit;
	}
}
