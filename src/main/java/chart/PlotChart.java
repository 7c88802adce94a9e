package chart;

/**
 * The data table holder of the plot area.
 */
public class PlotChart
{
	/** Raw c:dTable XML, or null. */
	public String m_dTableText;

	/**
	 * Null when none was set. The text is returned as stored.
	 */
	public String getDTableText()
	{
		return m_dTableText;
	}
}
