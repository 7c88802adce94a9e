package chart;

/**
 * One entry of the legend: hidden, or with its own text format.
 */
public class LegendEntry
{
	public boolean m_bVisible = true;
	private ChartLabel m_label;

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public boolean hasLabel()
	{
		return m_label != null;
	}

	public ChartLabel getLabelImpl()
	{
		// Made on first call; hasLabel tests without making one.
		if (m_label == null)
			m_label = new ChartLabel();
		return m_label;
	}
}
