package chart;

/**
 * One point of a series, with what it sets apart from its series.
 */
public class DataPoint
{
	public final DataLabel m_dataLabel = new DataLabel();
	private BackDrop m_backDrop;
	private Marker m_marker;
	/** Explosion percent, -1 for none of its own. */
	public int m_explosion = -1;
	/** Null for none of its own. */
	public Boolean m_invertNegative;

	public boolean hasBackDrop()
	{
		return m_backDrop != null;
	}

	public BackDrop getBackDropImpl()
	{
		if (m_backDrop == null)
			m_backDrop = new BackDrop();
		return m_backDrop;
	}

	public boolean hasMarker()
	{
		return m_marker != null;
	}

	/**
	 * Makes a marker on first call; hasMarker tests without making one.
	 */
	public Marker getMarker()
	{
		if (m_marker == null)
			m_marker = new Marker();
		return m_marker;
	}

	public boolean hasExplosion()
	{
		return m_explosion >= 0;
	}

	public int getExplosion()
	{
		return m_explosion;
	}

	public boolean hasInvertNegative()
	{
		return m_invertNegative != null;
	}

	public boolean isInvertNegative()
	{
		// Unboxing throws NullPointerException when no value is set; check hasInvertNegative
		// first.
		return m_invertNegative;
	}
}
