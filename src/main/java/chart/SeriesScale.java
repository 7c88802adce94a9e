package chart;

/**
 * Label offset and label and tick mark frequency of a category or series axis.
 */
public class SeriesScale
{
	/** -1 for none. */
	public int m_offset = 100;
	/**
	 * Both default to 1, so every category gets a label and a tick mark.
	 */
	public int m_labelFrequency = 1, m_tickFrequency = 1;

	public int getOffset()
	{
		return m_offset;
	}

	public int getTickLabelFrequency()
	{
		return m_labelFrequency;
	}

	public int getTickFrequency()
	{
		return m_tickFrequency;
	}
}
