/*
 * Holds the settings of one chart group: its type and axis group, the series added to it, and
 * per-type options for bars, pies, of-pie splits, bubbles and stock charts. The type is fixed at
 * construction and handed to each series that addSeries makes, and the axis group is the one the
 * caller passed in. Fields are public and read back unchanged through the getters; only the
 * constructor derives a value, the vary-colors default.
 */
package chart;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * One chart group: series of one kind on one axis group. Types: 0 column, 1 line (stock with
 * m_bStock), 2 and 3 area, 4 bar, 6 pie, 7 doughnut, 8 scatter, 9 bubble, 10 pie or bar of pie.
 */
public class PlotGroup
{
	public final int m_type;
	public final AxisGroup m_axes;
	/**
	 * Kept in the order addSeries was called; getSeries(i) indexes this order, not the series
	 * index.
	 */
	private final ArrayList<Series> m_series = new ArrayList<>();
	public boolean m_b3D, m_bStacked, m_bPercent, m_bClustered = true, m_bVaryColors;
	public int m_gapWidth = 150;
	public int m_gapDepth = 150;
	/** Written negated as the overlap. */
	public int m_barGapRatio;
	public int m_startAngle;
	public int m_doughnutPercent = 50;
	public int m_bubbleSize = 100;
	/** Of-pie: automatic split, or split type 0 position, 1 value, 2 percent, 3 custom. */
	public boolean m_bAutoSplit = true, m_bBarOfPie;
	public short m_splitType;
	/**
	 * Position 2 and percent 10 are the starting values for the position and percent split types.
	 */
	public int m_splitPosition = 2, m_splitPercent = 10;
	public double m_splitValue;
	public int m_secondSize = 75;
	/** The points that go to the second pie of a custom split. */
	public final BitSet m_customSplit = new BitSet();
	public boolean m_bStock, m_bUpDownBars;
	public final ChartLine m_seriesLines = new ChartLine(), m_dropLines = new ChartLine(),
			m_highLowLines = new ChartLine();
	public final UpDownBars m_upBars = new UpDownBars(), m_downBars = new UpDownBars();

	public PlotGroup(int nType, AxisGroup aAxes)
	{
		m_type = nType;
		m_axes = aAxes;
		// Pie (6), doughnut (7) and of-pie (10) groups start with vary colors on; every other type
		// starts with it off.
		m_bVaryColors = nType == 6 || nType == 7 || nType == 10;
	}

	public Series addSeries(int nIndex, SeriesData aData)
	{
		// The new series takes this group's type, and nIndex also becomes its first display order.
		Series series = new Series(m_type, nIndex, aData);
		m_series.add(series);
		return series;
	}

	public int getType()
	{
		return m_type;
	}

	public AxisGroup getAxes()
	{
		return m_axes;
	}

	public int getSeriesCount()
	{
		return m_series.size();
	}

	public Series getSeries(int i)
	{
		return m_series.get(i);
	}

	public boolean do3Dimensional()
	{
		return m_b3D;
	}

	public boolean isStacked()
	{
		return m_bStacked;
	}

	public boolean isPercent()
	{
		return m_bPercent;
	}

	public boolean isClustered()
	{
		return m_bClustered;
	}

	public boolean isVaryColors()
	{
		return m_bVaryColors;
	}

	public int getGapWidth()
	{
		return m_gapWidth;
	}

	public int getGapDepth()
	{
		return m_gapDepth;
	}

	public int getBarGapRatio()
	{
		// Returns the stored ratio as it is; the negation applies only where it is written out.
		return m_barGapRatio;
	}

	public int getStartAngle()
	{
		return m_startAngle;
	}

	public int getDoughnutPercent()
	{
		return m_doughnutPercent;
	}

	public int getBubbleSize()
	{
		return m_bubbleSize;
	}

	public boolean isBOPPOPAutoSplit()
	{
		return m_bAutoSplit;
	}

	public boolean isBOPPOPTypeBar()
	{
		return m_bBarOfPie;
	}

	public short getBOPPOPSplitType()
	{
		return m_splitType;
	}

	public int getBOPPOPSplitPosition()
	{
		return m_splitPosition;
	}

	public int getBOPPOPSplitPercent()
	{
		return m_splitPercent;
	}

	public double getBOPPOPSplitValue()
	{
		return m_splitValue;
	}

	public int getBOPPOPSizePercent()
	{
		return m_secondSize;
	}

	public boolean isCustomSplit(int nPoint)
	{
		// Points never set in the bitset read false; a negative point throws
		// IndexOutOfBoundsException.
		return m_customSplit.get(nPoint);
	}

	/** True for a stock chart. */
	public boolean isStock()
	{
		return m_bStock;
	}

	public ChartLine getSeriesLines()
	{
		return m_seriesLines;
	}

	public ChartLine getStockDropLines()
	{
		return m_dropLines;
	}

	public ChartLine getStockHighLowLines()
	{
		return m_highLowLines;
	}

	public boolean isUpDownBarsVisible()
	{
		return m_bUpDownBars;
	}

	public UpDownBars getStockUpBars()
	{
		return m_upBars;
	}

	public UpDownBars getStockDownBars()
	{
		return m_downBars;
	}
}
