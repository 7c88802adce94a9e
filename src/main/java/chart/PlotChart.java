package chart;

/**
 * The data table holder of the plot area.
 */
public class PlotChart
{
	/** Raw c:dTable XML, or null. */
	public String m_dTableText;

	public String getDTableTextText()
	{
		return m_dTableText;
	}
}
