package chart;

/**
 * The scale of a date axis; maximum and minimum are date serial numbers. The major unit is a
 * count of days (unit types 0-4), months (5, 6) or years (7); 0 is automatic.
 */
public class TimeScale extends Scale
{
	public int m_majorUnit;
	public int m_majorUnitType;

	public TimeScale()
	{
		super(2);
	}

	public boolean isAutoMajorUnit()
	{
		// 0 means automatic. Example: interval 3 with unit type 5 or 6 is every 3 months.
		return m_majorUnit == 0;
	}

	public int getMajorUnitInterval()
	{
		return m_majorUnit;
	}

	public int getMajorUnitType()
	{
		return m_majorUnitType;
	}
}
