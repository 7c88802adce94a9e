package chart;

/**
 * The data labels of a series, or the label of one point.
 */
public class DataLabel
{
	public final LabelStyle m_style = new LabelStyle();
	public final ChartLine m_leaderLines = new ChartLine();
	private ChartLabel m_label;

	public LabelStyle getStyleImpl()
	{
		return m_style;
	}

	public ChartLine getLeaderLines()
	{
		return m_leaderLines;
	}

	public boolean hasStyle()
	{
		// Style type 0 shows nothing, so it counts as no style.
		return m_style.m_sType != 0;
	}

	public boolean hasLabel()
	{
		return m_label != null;
	}

	/** The label's text, layout and format, made when missing. */
	public ChartLabel getLabelImpl()
	{
		// Made on first call; hasLabel tests without making one.
		if (m_label == null)
			m_label = new ChartLabel();
		return m_label;
	}
}
