package chart;

import drawing.Pen;
import format.ShapeFormat;

/**
 * An axis: 0 the category (x) axis, 1 the value (y) axis, 2 the series (z) axis. The x axis has a
 * category scale, the y axis a value scale and the z axis a series scale; a date x axis has a
 * TimeScale, the x axis of a scatter or bubble chart a ValueScale.
 */
public class Axis
{
	public final int m_type;
	public Scale m_scale;
	public final SeriesScale m_seriesScale = new SeriesScale();
	public boolean m_bVisible = true;
	public boolean m_bVertical;
	public final ChartLine m_majorGrid = new ChartLine(), m_minorGrid = new ChartLine();
	public final Title m_title = new Title();
	/** The tick labels. */
	public final ChartLabel m_labels = new ChartLabel();
	public final Tick m_majorTick = new Tick(3), m_minorTick = new Tick(2);
	public final ShapeFormat m_line = new ShapeFormat(null, new Pen());
	/** Null for automatic. */
	public Boolean m_auto;
	public String m_noMultiLvlLbl;

	public Axis(int nType)
	{
		m_type = nType;
		// Only the value axis starts vertical; Chart.prepareForFile flips both axes for bar
		// groups.
		m_bVertical = nType == 1;
		// The x axis gets category scale type 0 and the z axis type 3.
		m_scale = nType == 1 ? new ValueScale() : new CategoryScale(nType == 2 ? 3 : 0);
	}

	public int getType()
	{
		return m_type;
	}

	public Scale getScale()
	{
		return m_scale;
	}

	/**
	 * Throws ClassCastException when the scale is another kind; check getScale first.
	 */
	public ValueScale getValueScaleImpl()
	{
		return (ValueScale) m_scale;
	}

	/**
	 * Only a date x axis holds a TimeScale; other axes fail this cast.
	 */
	public TimeScale getTimeScaleImpl()
	{
		return (TimeScale) m_scale;
	}

	public CategoryScale getCategoryScaleImpl()
	{
		return (CategoryScale) m_scale;
	}

	public SeriesScale getSeriesScale()
	{
		return m_seriesScale;
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public boolean isVertical()
	{
		return m_bVertical;
	}

	public ChartLine getMajorGrid()
	{
		return m_majorGrid;
	}

	public ChartLine getMinorGrid()
	{
		return m_minorGrid;
	}

	public Title getTitle()
	{
		return m_title;
	}

	public ChartLabel getLabels()
	{
		return m_labels;
	}

	public Tick getMajorTick()
	{
		return m_majorTick;
	}

	public Tick getMinorTick()
	{
		return m_minorTick;
	}

	public ShapeFormat getRWLine()
	{
		return m_line;
	}

	public Boolean getAxisAuto()
	{
		return m_auto;
	}

	public String getNoMultiLvlLbl()
	{
		return m_noMultiLvlLbl;
	}
}
