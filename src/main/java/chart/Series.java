package chart;

import java.util.ArrayList;

/**
 * One series of a chart group. Its type is the group's type; its index leads to its data.
 */
public class Series
{
	public final short m_type;
	public final int m_index;
	public int m_order;
	public final SeriesData m_data;
	public final BackDrop m_backDrop = new BackDrop();
	public final Marker m_marker = new Marker();
	public final DataLabel m_dataLabel = new DataLabel();
	public boolean m_bInvertNegative;
	/** Explosion percent of pie slices. */
	public int m_explosion;
	public boolean m_bCylinder, m_bPyramid, m_bSmooth;
	private final ArrayList<DataPoint> m_points = new ArrayList<>();
	public final ArrayList<Trendline> m_trendlines = new ArrayList<>();
	/** 0 x plus, 1 x minus, 2 y plus, 3 y minus. */
	public final ErrorBars[] m_errorBars = {new ErrorBars(), new ErrorBars(), new ErrorBars(), new ErrorBars()};

	public Series(int nType, int nIndex, SeriesData aData)
	{
		m_type = (short) nType;
		// The display order starts equal to the index and can then change through m_order.
		m_index = m_order = nIndex;
		m_data = aData;
	}

	public short getType()
	{
		return m_type;
	}

	public int getIndex()
	{
		return m_index;
	}

	public int getDisplayOrder()
	{
		return m_order;
	}

	public BackDrop getBackDrop()
	{
		return m_backDrop;
	}

	public boolean isInvertNegative()
	{
		return m_bInvertNegative;
	}

	public boolean isDefaultMarker()
	{
		// Reads the marker's own flag, which Marker.set clears.
		return m_marker.m_bAuto;
	}

	public boolean isDefaultExplosion()
	{
		// 0 means no explosion, so an explicit 0 counts as the default.
		return m_explosion == 0;
	}

	public int getExplosion()
	{
		return m_explosion;
	}

	/** The number of values, as the last cache update found them, or of the points made. */
	public int getDataPointCount()
	{
		// Points made beyond the cached values still count. Example: 4 cached values and 6 points
		// made give 6.
		return Math.max(m_data.m_parts[1].m_count, m_points.size());
	}

	public DataPoint getDataPoint(int i)
	{
		// Also makes missing points, so reading a point can raise getDataPointCount.
		return getDataPointImpl(i);
	}

	/** Point i, made with the ones before it when missing. */
	public DataPoint getDataPointImpl(int i)
	{
		// Fills the gap. Asking for point 5 on an empty list makes points 0 to 5. A negative i
		// throws IndexOutOfBoundsException.
		while (m_points.size() <= i)
			m_points.add(new DataPoint());
		return m_points.get(i);
	}

	public DataLabel getDataLabel()
	{
		return m_dataLabel;
	}

	public int getTrendLineCount()
	{
		return m_trendlines.size();
	}

	public Trendline getTrendLineImpl(int i)
	{
		// Throws IndexOutOfBoundsException outside 0 to getTrendLineCount() - 1.
		return m_trendlines.get(i);
	}

	public ErrorBars getErrorBarsImpl(int i)
	{
		// i outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return m_errorBars[i];
	}

	public boolean isCylinder()
	{
		return m_bCylinder;
	}

	public boolean isPyramid()
	{
		return m_bPyramid;
	}

	public boolean isSmoothedLine()
	{
		return m_bSmooth;
	}
}
