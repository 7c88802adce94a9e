package chart;

import pivot.PivotTable;

/**
 * The body of a chart: title, legend, plot area, chart area and page setup, with the raw XML
 * parts a chart can carry over unchanged (all null when built in code).
 */
public class Chart
{
	/** The chart area. */
	public final ChartLabel m_label = new ChartLabel();
	public final Plot m_plot = new Plot();
	public final Title m_title = new Title();
	public final Legend m_legend = new Legend();
	public final PrintInfo m_printInfo = new PrintInfo();
	public String m_alternateContent, m_pivotSourceText, m_pivotFmtsText;
	public Object m_userShapeRel;
	public PivotTable m_pivotSource;

	/**
	 * Makes the axes agree with the chart groups: a 3-D group uses the series axis, a scatter or
	 * bubble group has a value x axis, and a bar group has a vertical x axis.
	 */
	public void prepareForFile()
	{
		// Run before writing; when several groups share an axis group, the last one decides.
		for (Object o : m_plot.getPlotGroups(false))
		{
			PlotGroup group = (PlotGroup) o;
			AxisGroup axes = group.getAxes();
			axes.m_bZAxis = group.do3Dimensional();
			// Types 8 and 9 need a value x axis; an x axis that already has a value scale (type 1)
			// keeps it with its settings.
			if ((group.getType() == 8 || group.getType() == 9) && axes.m_x.getScale().getType() != 1)
				axes.m_x.m_scale = new ValueScale();
			// Bar groups (type 4) put the category axis vertical and the value axis horizontal;
			// all other types the reverse.
			axes.m_x.m_bVertical = group.getType() == 4;
			axes.m_y.m_bVertical = group.getType() != 4;
		}
	}

	public Plot getPlot()
	{
		return m_plot;
	}

	public PrintInfo getPrintInfo()
	{
		return m_printInfo;
	}

	public Title getTitle()
	{
		return m_title;
	}

	public Legend getLegend()
	{
		return m_legend;
	}

	public String getAlternateContent()
	{
		return m_alternateContent;
	}

	public Object getUserShapeRel()
	{
		return m_userShapeRel;
	}

	public String getPivotSourceText()
	{
		return m_pivotSourceText;
	}

	public PivotTable getPivotSource()
	{
		return m_pivotSource;
	}

	public String getPivotFmtsText()
	{
		return m_pivotFmtsText;
	}
}
