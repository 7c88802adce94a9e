package app.chart.xml;

import chart.Axis;
import chart.AxisGroup;
import chart.ChartDataSource;
import chart.PlotGroup;
import chart.Series;
import chart.SeriesData;
import chart.SubValue;
import chart.Title;
import core.TextValue;
import core.ValueArray;
import data.StringParser;
import model.Cell;
import model.CellRange;
import model.ReferenceResolver;
import model.Sheet;
import util.BookGroup;
import util.ModelException;

import java.util.ArrayList;

/**
 * The series data of a chart and the source of its title. Each part of a series is a reference
 * text (such as Data!$B$2:$B$5, on the chart's sheet when it names none) or a literal array;
 * updateCache resolves the references against the workbook.
 */
public class ChartDataModel implements ChartDataSource, TitleSource
{
	private final ChartObject m_chart;
	private final ArrayList<SeriesData> m_series = new ArrayList<>();
	/** The cell the chart title comes from: m_title.m_formula is its reference, or null. */
	public final SubValue m_title = new SubValue();
	public boolean m_bPlotVisibleOnly = true;
	/** Blank cells are plotted as 0 gaps, 1 zero, 2 spanned. */
	public int m_blanks;

	ChartDataModel(ChartObject aChart)
	{
		m_chart = aChart;
	}

	/** Adds a series to the group; its name, values and categories are references, or null. */
	public Series addSeries(PlotGroup aGroup, String sName, String sValues, String sCategories)
	{
		SeriesData data = new SeriesData();
		data.m_parts[0].m_formula = sName;
		data.m_parts[1].m_formula = sValues;
		data.m_parts[2].m_formula = sCategories;
		m_series.add(data);
		return aGroup.addSeries(m_series.size() - 1, data);
	}

	/** Resolves the references and caches their sheet-qualified text, size, type and first text. */
	public void updateCache()
	{
		// Parts 0 to 3 are name, values, categories and bubble sizes; only a name given by
		// reference sets the series text.
		for (SeriesData data : m_series)
			for (int k = 0; k < 4; k++)
			{
				String text = update(data.m_parts[k], k);
				if (k == 0 && data.m_parts[0].m_formula != null)
					data.m_text = text;
			}
		// The title text is the first value of its cell, or null when the title has neither a
		// reference nor a literal.
		m_chart.getChart().getTitle().m_autoText = update(m_title, 0);
	}

	/** Caches one part and returns the text of its first value, or null when it has none. */
	private String update(SubValue aPart, int k)
	{
		ValueArray values = aPart.m_literal;
		// Cleared first so a part with no reference keeps no stale one.
		aPart.m_ref = null;
		aPart.m_bMultiLevel = false;
		if (aPart.m_formula != null)
		{
			Sheet sheet = m_chart.getSheet();
			// A leading "=" is allowed: "=Sales!$A$1" and "Sales!$A$1" resolve alike.
			String ref = aPart.m_formula.startsWith("=") ? aPart.m_formula.substring(1) : aPart.m_formula;
			ReferenceResolver resolver = new ReferenceResolver();
			StringParser in = new StringParser().init(new TextValue(ref));
			// Text left over after the reference also fails.
			if (!resolver.getReference(in, sheet, false) || !in.atEnd())
				throw new ModelException("Not a reference: " + ref);
			if (resolver.m_sheet1 != null)
				sheet = resolver.m_sheet1;
			else
				ref = (sheet.getName().matches("[A-Za-z_][A-Za-z0-9_.]*") ? sheet.getName()
						: "'" + sheet.getName().replace("'", "''") + "'") + "!" + ref;
			aPart.m_ref = ref;
			CellRange range = resolver.m_range;
			int rows = range.getRow2() - range.getRow1() + 1;
			int cols = range.getCol2() - range.getCol1() + 1;
			// Only categories spanning several rows and several columns are multi-level.
			aPart.m_bMultiLevel = k == 2 && rows > 1 && cols > 1;
			values = new ValueArray(1, rows * cols);
			// Cells go row by row into one row: in a 2 x 3 range, cell (1, 2) lands at 1 * 3 + 2 =
			// 5; missing cells stay as the array made them.
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++)
				{
					Cell cell = sheet.getCell(range.getRow1() + r, range.getCol1() + c);
					if (cell != null)
						values.m_rows[0][r * cols + c].copy(cell);
				}
		}
		aPart.m_count = values == null ? 0 : values.getColCount();
		aPart.m_bText = false;
		// One text value makes the whole part text.
		for (int i = 0; i < aPart.m_count; i++)
			aPart.m_bText |= values.m_rows[0][i].isText();
		if (aPart.m_count == 0)
			return null;
		TextValue text = new TextValue();
		values.m_rows[0][0].getText(text, getGroup());
		return text.toString();
	}

	public SeriesData getSeriesData(int nSeries)
	{
		return m_series.get(nSeries);
	}

	/** Values (1) and bubble sizes (3) are numbers even with a text among them; names and categories may be text. */
	public String getValueType(int nSeries, int k)
	{
		return k != 1 && k != 3 && m_series.get(nSeries).m_parts[k].m_bText ? "text" : "numeric";
	}

	public boolean isMultiLevelFormula(int nSeries, int k)
	{
		return m_series.get(nSeries).m_parts[k].m_bMultiLevel;
	}

	public ValueArray getValueArray(int nSeries, int k)
	{
		return m_series.get(nSeries).m_parts[k].m_literal;
	}

	public BookGroup getGroup()
	{
		return m_chart.getSheet().getBook().getGroup();
	}

	/** The text of the title of axis 0 x, 1 y or 2 z of the primary (0) or secondary (1) axes. */
	public String getAxisTitle(short nAxis, int nGroup)
	{
		AxisGroup axes = m_chart.getChart().getPlot().getAxesImpl(nGroup);
		Axis axis = nAxis == 0 ? axes.getXAxisImpl() : nAxis == 1 ? axes.getYAxisImpl() : axes.getZAxisImpl();
		return axis.getTitle().getText();
	}

	/** The title's text, or the reference of its cell when the title is linked. */
	public String getTitle()
	{
		Title title = m_chart.getChart().getTitle();
		// The reference is cached by updateCache, so call that first.
		return title.isFormula() ? m_title.m_ref : title.getText();
	}

	public boolean isPlotVisibleValuesOnly()
	{
		return m_bPlotVisibleOnly;
	}

	public int getPlotEmptyValuesType()
	{
		return m_blanks;
	}
}
