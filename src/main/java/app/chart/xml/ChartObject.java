package app.chart.xml;

import chart.Chart;
import chart.Palette;
import drawing.DrawingObject;
import model.Sheet;

/**
 * A chart on a sheet: its drawing object, its body, its series data and its palette.
 */
public class ChartObject
{
	DrawingObject m_dg;
	private final Chart m_chart = new Chart();
	/**
	 * Built with this, so the data model can reach the chart body and the sheet.
	 */
	private final ChartDataModel m_data = new ChartDataModel(this);
	private final Palette m_palette = new Palette();
	/** The chart style 1-48, 0 for none. */
	public int m_style;

	public ChartObject(Sheet aSheet)
	{
		// The sheet is not kept here; getSheet finds it again through the drawing's client.
		m_dg = new DrawingObject(aSheet);
	}

	public Sheet getSheet()
	{
		return Sheet.fromDrawingClient(m_dg.getClient());
	}

	public ChartDataModel getDataSource()
	{
		return m_data;
	}

	/** The plot options (visible cells only, blanks) are kept with the data. */
	public ChartDataModel getChartModel()
	{
		return m_data;
	}

	public Chart getChart()
	{
		return m_chart;
	}

	public int getStyle()
	{
		return m_style;
	}

	public Palette getPalette()
	{
		return m_palette;
	}
}
