/*
 * Tests how chart models are written as chart XML. Each test builds the sample workbook with
 * book(), makes a chart with one plot group over it with chart(), and changes fields of the model.
 * It then calls write(), which serializes the chart, parses the result namespace-aware, checks
 * child order against ORDER, validates against SCHEMA and returns the root element. Assertions
 * find elements by local name through all() and val(), so whatever namespace prefix the writer
 * picks is accepted. ORDER and SCHEMA are built once in the static initializer and are only read
 * by the tests.
 */
package app.chart.xml;

import static org.junit.jupiter.api.Assertions.*;

import chart.*;
import drawing.GradientStopList;
import java.io.*;
import java.util.*;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import model.Sheet;
import model.Workbook;
import org.junit.jupiter.api.Test;
import org.w3c.dom.*;
import org.xml.sax.InputSource;
import util.ModelException;

class ChartXmlWriterTest
{
	/** Child order of the chart schema (ECMA-376) for the elements the writer makes; "|" ranks alike. */
	static final Map<String, List<String>> ORDER = new HashMap<>();
	/** The chart schema of ECMA-376 (CT_ChartSpace and below), as the test-scoped poi-ooxml-full ships it. */
	static final Schema SCHEMA;
	/**
	 * Loads the schema from the test classpath, then fills ORDER: each parent's local name maps to
	 * its child names in rank order, and names joined by "|" share one rank.
	 */
	static
	{
		try
		{
			SCHEMA = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(
					ChartXmlWriterTest.class.getResource("/org/apache/poi/schemas/ooxml/src/dml-chart.xsd"));
		}
		catch (Exception e)
		{
			// A static initializer cannot throw a checked exception, so a missing or broken schema
			// fails class loading through this error instead.
			throw new ExceptionInInitializerError(e);
		}
		// The trailing space matters: "catAx:" + ax + "auto ..." must split into separate names,
		// and without it "crosses|crossesAt" would fuse with "auto" into one name that no child
		// matches.
		String ax = "axId scaling delete axPos majorGridlines minorGridlines title numFmt majorTickMark minorTickMark tickLblPos spPr txPr crossAx crosses|crossesAt ";
		// Each rule reads "parents:children". Parents are split on commas, so rich and txPr share
		// one list; children are split on spaces. Keys are local names, so one rule serves a
		// parent wherever it sits, such as "title" under chart and under an axis.
		String[] rules = {"chartSpace:style pivotSource chart spPr txPr printSettings userShapes extLst", "pivotSource:name fmtId extLst",
			"chart:title autoTitleDeleted pivotFmts view3D floor sideWall backWall plotArea legend plotVisOnly dispBlanksAs",
			"plotArea:layout barChart|bar3DChart|lineChart|line3DChart|stockChart|areaChart|area3DChart|pieChart|pie3DChart|doughnutChart|ofPieChart|scatterChart|bubbleChart valAx|catAx|dateAx|serAx dTable spPr",
			"barChart:barDir grouping varyColors ser dLbls gapWidth overlap serLines axId",
			"bar3DChart:barDir grouping varyColors ser dLbls gapWidth gapDepth shape axId",
			"lineChart:grouping varyColors ser dLbls dropLines hiLowLines upDownBars marker smooth axId",
			"stockChart:ser dLbls dropLines hiLowLines upDownBars axId",
			"areaChart:grouping varyColors ser dLbls dropLines axId",
			"pieChart:varyColors ser dLbls firstSliceAng", "doughnutChart:varyColors ser dLbls firstSliceAng holeSize",
			"ofPieChart:ofPieType varyColors ser dLbls gapWidth splitType splitPos custSplit secondPieSize serLines",
			"scatterChart:scatterStyle varyColors ser dLbls axId",
			"bubbleChart:varyColors ser dLbls bubble3D bubbleScale showNegBubbles sizeRepresents axId",
			"ser:idx order tx spPr invertIfNegative marker explosion dPt dLbls trendline errBars cat val xVal yVal bubbleSize shape smooth",
			"dPt:idx invertIfNegative marker bubble3D explosion spPr", "marker:symbol size spPr",
			"dLbls:dLbl delete numFmt spPr txPr dLblPos showLegendKey showVal showCatName showSerName showPercent showBubbleSize separator showLeaderLines leaderLines",
			"dLbl:idx delete layout tx numFmt spPr txPr dLblPos showLegendKey showVal showCatName showSerName showPercent showBubbleSize separator",
			"trendline:name spPr trendlineType order period forward backward intercept dispRSqr dispEq",
			"errBars:errDir errBarType errValType noEndCap plus minus val spPr",
			"catAx:" + ax + "auto lblAlgn lblOffset tickLblSkip tickMarkSkip noMultiLvlLbl",
			"valAx:" + ax + "crossBetween majorUnit minorUnit dispUnits",
			"dateAx:" + ax + "auto lblOffset baseTimeUnit majorUnit majorTimeUnit minorUnit minorTimeUnit",
			"serAx:" + ax + "tickLblSkip tickMarkSkip", "scaling:logBase orientation max min",
			"legend:legendPos legendEntry layout overlay spPr txPr", "title:tx layout overlay spPr txPr",
			"view3D:rotX hPercent rotY depthPercent rAngAx perspective", "upDownBars:gapWidth upBars downBars",
			"spPr:noFill|solidFill|gradFill|pattFill ln effectLst", "ln:noFill|solidFill prstDash",
			"gradFill:gsLst lin|path", "pattFill:fgClr bgClr", "rich,txPr:bodyPr lstStyle p", "p:pPr r endParaRPr",
			"defRPr:solidFill latin"};
		// If a parent were named in two rules, put would keep only the later list.
		for (String rule : rules)
			for (String parent : rule.split(":")[0].split(","))
				ORDER.put(parent, List.of(rule.split(":")[1].split(" ")));
	}

	/**
	 * Recursively checks that each element's children appear in non-decreasing rank of its rule.
	 * Repeats of one rank are allowed, such as several ser in a barChart, and a child absent from
	 * the rule fails. Elements with no rule are not checked themselves, but their children still
	 * are.
	 */
	static void checkOrder(Element e)
	{
		List<String> rule = ORDER.get(e.getLocalName());
		int last = 0;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Under a ruled element only white space may sit between children. Leaves such as f, v
			// or t have no rule, so their text passes.
			if (n instanceof Element)
			{
				int i = 0;
				// i becomes the index of the first entry whose "|" alternatives include the
				// child's name, or rule.size() if no entry does.
				while (rule != null && i < rule.size() && !Arrays.asList(rule.get(i).split("\\|")).contains(n.getLocalName()))
					i++;
				// For example, under scaling ("logBase orientation max min"), max at rank 2
				// followed by orientation at rank 1 fails with "scaling > orientation".
				assertTrue(rule == null || i >= last && i < rule.size(), e.getLocalName() + " > " + n.getLocalName());
				last = i;
				checkOrder((Element) n);
			}
			else
				assertTrue(rule == null || n.getTextContent().isBlank(), "text in " + e.getLocalName());
		}
	}

	/**
	 * Data gets "Sales report" in A1, "Region 1" to "Region 4" in B1:E1, "Q1" to "Q4" in A2:A5,
	 * and r·10+c in B2:E5. For example, row index 2 and column 2 (C3) hold 22.
	 */
	static Workbook book()
	{
		Workbook book = new Workbook();
		Sheet data = book.addSheet("Data");
		data.setText(0, 0, "Sales report");
		for (int c = 1; c < 5; c++)
		{
			data.setText(0, c, "Region " + c);
			for (int r = 1; r < 5; r++)
				data.setValue(r, c, r * 10 + c);
		}
		for (int r = 1; r < 5; r++)
			data.setText(r, 0, "Q" + r);
		return book;
	}

	/** A chart of one group of the given type with series from columns B, C, ... of Data. */
	static ChartObject chart(int nType, int nSeries)
	{
		ChartObject chart = new ChartObject(book().getSheetImpl(0));
		PlotGroup group = chart.getChart().getPlot().addGroup(nType, 0);
		for (int i = 0; i < nSeries; i++)
		{
			// Series i takes column 'B'+i. With i = 1 that is name C1 and values C2:C5, and
			// categories are always A2:A5. More than four series would run past column E.
			char c = (char) ('B' + i);
			chart.getDataSource().addSeries(group, "Data!$" + c + "$1", "Data!$" + c + "$2:$" + c + "$5", "Data!$A$2:$A$5");
		}
		return chart;
	}

	static PlotGroup group(ChartObject chart)
	{
		// The first plot group, which is the one chart() added.
		return (PlotGroup) chart.getChart().getPlot().getPlotGroups(false).getObject(0);
	}

	static Element write(ChartObject chart) throws Exception
	{
		StringWriter out = new StringWriter();
		new ChartXmlWriter().SerializeChart(out, chart);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets getLocalName and getElementsByTagNameNS("*", …) see local
		// names; a DOM parsed without it gives null local names.
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(out.toString()))).getDocumentElement();
		// Order is checked before the schema, so a misplaced child is reported as "parent > child"
		// rather than as a schema message.
		checkOrder(root);
		SCHEMA.newValidator().validate(new DOMSource(root));
		return root;
	}

	static List<Element> all(Element e, String sName)
	{
		List<Element> list = new ArrayList<>();
		// Collects descendants in document order whose local name matches, in any namespace. The
		// element itself is not included.
		NodeList nodes = e.getElementsByTagNameNS("*", sName);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	static String val(Element e, String sName)
	{
		List<Element> list = all(e, sName);
		// Looks only at the first match and returns its val attribute if it has one, otherwise its
		// text. So c:barDir gives "col" and c:f gives the formula; the result is null when nothing
		// matches.
		return list.isEmpty() ? null : list.get(0).hasAttribute("val") ? list.get(0).getAttribute("val") : list.get(0).getTextContent();
	}

	@Test
	void columnChartOfWorkbookData() throws Exception
	{
		// Type 0 is expected as a barChart with barDir col, with two series taken from columns B
		// and C.
		ChartObject chart = chart(0, 2);
		chart.getDataSource().m_title.m_formula = "Data!$A$1";
		chart.getChart().getLegend().m_placement = 0;
		Element root = write(chart);
		assertEquals("col", val(all(root, "barChart").get(0), "barDir"));
		List<Element> series = all(root, "ser");
		assertEquals(2, series.size());
		assertEquals("Data!$C$1", val(all(series.get(1), "tx").get(0), "f"));
		assertEquals("Data!$A$2:$A$5", val(all(series.get(1), "cat").get(0), "f"));
		// The categories A2:A5 hold text (Q1 to Q4), so they are expected as a strRef.
		assertEquals(1, all(all(series.get(1), "cat").get(0), "strRef").size());
		assertEquals("Data!$C$2:$C$5", val(all(series.get(1), "val").get(0), "f"));
		assertEquals("Sales report", val(all(root, "title").get(0), "t"));
		// Legend placement 0 is expected as legendPos b.
		assertEquals("b", val(root, "legendPos"));
		assertEquals(2, all(root, "catAx").size() + all(root, "valAx").size());
	}

	@Test
	void barAndColumnGrouping() throws Exception
	{
		ChartObject chart = chart(4, 2);
		// Type 4 is expected as horizontal bars; stacked plus percent gives percentStacked.
		group(chart).m_bStacked = group(chart).m_bPercent = true;
		// A gap ratio of -100 is expected to appear as overlap 100.
		group(chart).m_barGapRatio = -100;
		Element root = write(chart);
		assertEquals("bar", val(root, "barDir"));
		assertEquals("percentStacked", val(root, "grouping"));
		assertEquals("100", val(root, "overlap"));
		// With horizontal bars the category axis is expected at the left (axPos l).
		assertEquals("l", val(all(root, "catAx").get(0), "axPos"));
		chart = chart(0, 1);
		group(chart).m_b3D = true;
		group(chart).m_barGapRatio = 50;
		group(chart).m_seriesLines.m_bVisible = true;
		// With m_z turned on, a 3-D column group is expected to list three axId and to add one
		// serAx.
		chart.getChart().getPlot().getAxesImpl(0).m_z.m_auto = Boolean.TRUE;
		root = write(chart);
		assertEquals("clustered", val(root, "grouping"));
		assertEquals(3, all(all(root, "bar3DChart").get(0), "axId").size());
		assertEquals(1, all(root, "serAx").size());
		assertEquals(1, all(root, "view3D").size());
		// Right-angle axes are expected by default, giving rAngAx 1 and no perspective element.
		assertEquals("1", val(root, "rAngAx"));
		assertEquals(0, all(root, "perspective").size());
		chart.getChart().getPlot().getThreed().m_bRightAngle = false;
		chart.getChart().getPlot().getThreed().m_distance = 40;
		// With right angles off and distance 40, perspective 40 is expected and rAngAx is dropped.
		root = write(chart);
		assertEquals("40", val(root, "perspective"));
		assertEquals(0, all(root, "rAngAx").size());
	}

	@Test
	void lineAndStock() throws Exception
	{
		ChartObject chart = chart(1, 2);
		group(chart).m_bUpDownBars = true;
		group(chart).m_highLowLines.m_bVisible = true;
		group(chart).getSeries(0).m_bSmooth = true;
		Element root = write(chart);
		assertEquals("standard", val(root, "grouping"));
		assertEquals(1, all(root, "upDownBars").size());
		assertEquals("true", val(root, "smooth"));
		// The marker flag at lineChart level is expected as 1, apart from any marker inside a
		// series.
		assertEquals("1", val(all(root, "lineChart").get(0), "marker"));
		chart = chart(1, 4);
		// The stock variant of type 1 with four series is expected as a stockChart with no
		// grouping element, which that element's rule does not list.
		group(chart).m_bStock = true;
		group(chart).m_highLowLines.m_bVisible = true;
		root = write(chart);
		assertEquals(4, all(all(root, "stockChart").get(0), "ser").size());
		assertEquals(1, all(root, "hiLowLines").size());
		assertEquals(0, all(root, "grouping").size());
	}

	@Test
	void areaPieAndDoughnut() throws Exception
	{
		ChartObject chart = chart(2, 2);
		group(chart).m_bStacked = true;
		// Type 2 is an areaChart; m_bStacked alone gives stacked.
		assertEquals("stacked", val(all(write(chart), "areaChart").get(0), "grouping"));
		chart = chart(6, 1);
		group(chart).m_startAngle = 90;
		group(chart).getSeries(0).m_explosion = 25;
		// Point index 1 of a type-6 pie gets its own explosion and fill; fill index 10 is expected
		// as FF0000 inside dPt.
		DataPoint point = group(chart).getSeries(0).getDataPointImpl(1);
		point.m_explosion = 40;
		point.getBackDropImpl().m_fill.setSolid(10);
		Element root = write(chart);
		assertEquals("90", val(root, "firstSliceAng"));
		assertEquals("1", val(root, "varyColors"));
		assertEquals("25", val(all(root, "ser").get(0), "explosion"));
		assertEquals("40", val(all(root, "dPt").get(0), "explosion"));
		assertEquals("FF0000", val(all(root, "dPt").get(0), "srgbClr"));
		// A pie chart is expected to carry no axes.
		assertEquals(0, all(root, "catAx").size() + all(root, "valAx").size());
		chart = chart(7, 1);
		group(chart).m_doughnutPercent = 60;
		// Type 7 is a doughnutChart, and m_doughnutPercent becomes holeSize.
		assertEquals("60", val(all(write(chart), "doughnutChart").get(0), "holeSize"));
	}

	@Test
	void scatterAndBubble() throws Exception
	{
		ChartObject chart = chart(8, 1);
		Series series = group(chart).getSeries(0);
		// Part 2 holds a reference with no sheet name and is expected as xVal with Data! put in
		// front, as a numRef.
		series.m_data.m_parts[2].m_formula = "$B$2:$B$5";
		series.m_data.m_parts[0].m_formula = null;
		// With part 0's formula cleared, m_text becomes a literal v in tx. The ampersand must be
		// escaped for the parse to succeed.
		series.m_data.m_text = "Literal & name";
		Element root = write(chart);
		assertEquals("lineMarker", val(root, "scatterStyle"));
		assertEquals("Data!$B$2:$B$5", val(all(root, "xVal").get(0), "f"));
		assertEquals(1, all(all(root, "xVal").get(0), "numRef").size());
		assertEquals("Literal & name", val(all(root, "tx").get(0), "v"));
		// A scatter chart is expected with two value axes and no category axis.
		assertEquals(2, all(root, "valAx").size());
		chart = chart(9, 1);
		series = group(chart).getSeries(0);
		series.m_data.m_parts[3].m_formula = "Data!$D$2:$D$5";
		core.ValueArray sizes = new core.ValueArray(1, 2);
		sizes.getValue(0, 0).setValue(3);
		sizes.getValue(0, 1).setValue(4.5);
		// In the type-9 bubble chart, part 3 becomes bubbleSize. Part 1 holds a 1×2 literal that
		// is expected as a numLit whose second pt is 4.5.
		series.m_data.m_parts[1].m_literal = sizes;
		series.m_data.m_parts[1].m_formula = null;
		root = write(chart);
		assertEquals("Data!$D$2:$D$5", val(all(root, "bubbleSize").get(0), "f"));
		// bubbleScale is expected as 100 although the test sets none.
		assertEquals("100", val(root, "bubbleScale"));
		List<Element> points = all(all(root, "numLit").get(0), "pt");
		assertEquals("4.5", val(points.get(1), "v"));
	}

	@Test
	void ofPieSplits() throws Exception
	{
		ChartObject chart = chart(10, 1);
		PlotGroup group = group(chart);
		group.m_bAutoSplit = false;
		group.m_splitType = 3;
		// Type 10 with automatic splitting off and split type 3 is expected as cust, and each set
		// bit (1 and 3) becomes a secondPiePt.
		group.m_customSplit.set(1);
		group.m_customSplit.set(3);
		group.m_secondSize = 60;
		group.m_bBarOfPie = true;
		Element root = write(chart);
		assertEquals("bar", val(root, "ofPieType"));
		assertEquals("cust", val(root, "splitType"));
		List<Element> points = all(all(root, "custSplit").get(0), "secondPiePt");
		assertEquals(List.of("1", "3"), List.of(points.get(0).getAttribute("val"), points.get(1).getAttribute("val")));
		assertEquals("60", val(root, "secondPieSize"));
		// Each case gives a split type code, its expected splitType and its expected splitPos. All
		// three fields are set first, so each case shows that its type writes its own field:
		// position 3, value 12.5 or percent 20.
		String[][] cases = {{"0", "pos", "3"}, {"1", "val", "12.5"}, {"2", "percent", "20"}};
		group.m_splitPosition = 3;
		group.m_splitValue = 12.5;
		group.m_splitPercent = 20;
		for (String[] c : cases)
		{
			group.m_splitType = Short.parseShort(c[0]);
			root = write(chart);
			assertEquals(c[1], val(root, "splitType"));
			assertEquals(c[2], val(root, "splitPos"));
		}
	}

	@Test
	void axes() throws Exception
	{
		ChartObject chart = chart(0, 1);
		AxisGroup axes = chart.getChart().getPlot().getAxesImpl(0);
		ValueScale y = axes.m_y.getValueScaleImpl();
		y.m_min = 0;
		y.m_max = 50;
		y.m_majorUnit = 10;
		y.m_minorUnit = 2;
		// Scale values are expected with a decimal part ("50.0"), and displayUnit 2 as builtInUnit
		// thousands.
		y.displayUnit = 2;
		y.m_bAutoIntersection = false;
		// The crossing set on the value scale is expected as crossesAt 5.0 on the catAx.
		y.m_intersection = 5;
		// A label frequency of 2 is expected as tickLblSkip 2.
		axes.m_x.m_seriesScale.m_labelFrequency = 2;
		axes.m_y.m_majorGrid.m_bVisible = true;
		axes.m_y.m_title.m_text = "Units";
		Element root = write(chart);
		Element value = all(root, "valAx").get(0);
		assertEquals(List.of("50.0", "0.0", "10.0", "2.0", "thousands"),
				List.of(val(value, "max"), val(value, "min"), val(value, "majorUnit"), val(value, "minorUnit"), val(value, "builtInUnit")));
		assertEquals("between", val(value, "crossBetween"));
		assertEquals("Units", val(all(value, "title").get(0), "t"));
		assertEquals(1, all(value, "majorGridlines").size());
		Element category = all(root, "catAx").get(0);
		assertEquals("5.0", val(category, "crossesAt"));
		assertEquals("2", val(category, "tickLblSkip"));
		TimeScale time = new TimeScale();
		time.m_majorUnit = 1;
		time.m_majorUnitType = 5;
		time.m_min = 45000;
		// Swapping the x scale for a TimeScale turns catAx into dateAx. Unit type 5 is expected as
		// months and min 45000 as "45000.0".
		axes.m_x.m_scale = time;
		Element date = all(write(chart), "dateAx").get(0);
		assertEquals("months", val(date, "majorTimeUnit"));
		assertEquals("45000.0", val(date, "min"));
	}

	@Test
	void dataLabels() throws Exception
	{
		ChartObject chart = chart(0, 2);
		DataLabel labels = group(chart).getSeries(0).getDataLabel();
		labels.m_style.m_sType = 7;
		labels.m_style.m_position = 3;
		labels.m_style.m_separator = "; ";
		// Label style 7 is expected to switch on three show flags, and position 3 to give dLblPos
		// ctr. The format code lands unchanged in formatCode.
		labels.getLabelImpl().setValueFormat("0.0%", false);
		labels.m_leaderLines.m_bVisible = true;
		DataLabel point = group(chart).getSeries(1).getDataPointImpl(2).m_dataLabel;
		point.m_style.m_sType = 4;
		point.m_style.m_bAutoText = false;
		// Point 2 of series 1 gets its own text with auto text off. The second dLbls is expected
		// to hold a dLbl with idx 2 and the text "Peak".
		point.getLabelImpl().m_text = "Peak";
		Element root = write(chart);
		Element first = all(root, "dLbls").get(0);
		assertEquals("ctr", val(first, "dLblPos"));
		assertEquals("; ", val(first, "separator"));
		assertEquals("0.0%", all(first, "numFmt").get(0).getAttribute("formatCode"));
		assertEquals(3, all(first, "showVal").size() + all(first, "showCatName").size() + all(first, "showSerName").size());
		assertEquals(1, all(first, "leaderLines").size());
		Element second = all(root, "dLbls").get(1);
		assertEquals("2", val(all(second, "dLbl").get(0), "idx"));
		assertEquals("Peak", val(second, "t"));
		assertEquals("1", val(second, "delete"));
	}

	@Test
	void trendlineAndErrorBars() throws Exception
	{
		ChartObject chart = chart(0, 1);
		Series series = group(chart).getSeries(0);
		Trendline trend = new Trendline();
		trend.m_name = "Trend";
		trend.m_type = 0;
		trend.m_order = 3;
		trend.m_forward = 1.5;
		trend.m_bEquation = true;
		// Trendline type 0 is expected as poly, with order 3, forward 1.5 and dispEq 1; pen colour
		// 12 is expected as 0000FF.
		trend.m_line.getPen().set(12, 1, 0);
		series.m_trendlines.add(trend);
		ErrorBars plus = series.getErrorBarsImpl(2);
		plus.m_bVisible = series.getErrorBarsImpl(3).m_bVisible = true;
		plus.m_source = 1;
		plus.m_value = 5;
		// Error bars 2 and 3 are both visible, so errDir y and errBarType both are expected.
		// Source 1 gives percentage, m_bTeeTop false gives noEndCap 1, and value 5 appears as
		// "5.0".
		plus.m_bTeeTop = false;
		Element root = write(chart);
		Element line = all(root, "trendline").get(0);
		assertEquals(List.of("Trend", "poly", "3", "1.5", "1", "0000FF"), List.of(val(line, "name"), val(line, "trendlineType"),
				val(line, "order"), val(line, "forward"), val(line, "dispEq"), val(line, "srgbClr")));
		Element bars = all(root, "errBars").get(0);
		assertEquals(List.of("y", "both", "percentage", "1", "5.0"), List.of(val(bars, "errDir"), val(bars, "errBarType"),
				val(bars, "errValType"), val(bars, "noEndCap"), all(bars, "val").get(0).getAttribute("val")));
	}

	@Test
	void markersFillsAndLines() throws Exception
	{
		ChartObject chart = chart(1, 2);
		Series first = group(chart).getSeries(0), second = group(chart).getSeries(1);
		first.m_marker.set(2, 7);
		first.m_marker.m_fill.setSolid(10);
		// Marker kind 2 size 7 is expected as a diamond of size 7. The pen set(8, 4, 2) is
		// expected as width 25400 in black with a dash.
		first.m_backDrop.m_pen.set(8, 4, 2);
		// The pattern fill is expected as prst pct50 with fg 0000FF and bg FFFFFF.
		second.m_backDrop.m_fill.setPattern(1, 12, 1);
		chart.getChart().m_label.getFill().setGradient(new GradientStopList().add(0, 0xFF0000).add(100000, 0x0000FF));
		// Angle 90 is expected as lin ang 5400000, since DrawingML counts angles in 60000ths of a
		// degree: 90 × 60000.
		chart.getChart().m_label.getFill().m_stops.m_angle = 90;
		chart.getChart().getLegend().getFill().m_type = drawing.Fill.NONE;
		// A visible bold title with font colour 2 is expected as defRPr b 1 with FF0000.
		chart.getChart().getTitle().m_bVisible = chart.getChart().getTitle().m_bBold = true;
		chart.getChart().getTitle().m_fontColor = 2;
		Element root = write(chart);
		Element marker = all(all(root, "ser").get(0), "marker").get(0);
		assertEquals(List.of("diamond", "7", "FF0000"), List.of(val(marker, "symbol"), val(marker, "size"), val(marker, "srgbClr")));
		Element line = all(all(root, "ser").get(0), "ln").get(0);
		assertEquals(List.of("25400", "000000", "dash"), List.of(line.getAttribute("w"), val(line, "srgbClr"), val(line, "prstDash")));
		Element pattern = all(root, "pattFill").get(0);
		assertEquals(List.of("pct50", "0000FF", "FFFFFF"), List.of(pattern.getAttribute("prst"),
				val(all(pattern, "fgClr").get(0), "srgbClr"), val(all(pattern, "bgClr").get(0), "srgbClr")));
		Element gradient = all(root, "gradFill").get(0);
		assertEquals(List.of("FF0000", "100000", "5400000"), List.of(val(gradient, "srgbClr"),
				all(gradient, "gs").get(1).getAttribute("pos"), all(gradient, "lin").get(0).getAttribute("ang")));
		assertEquals(1, all(all(root, "legend").get(0), "noFill").size());
		Element font = all(all(root, "title").get(0), "defRPr").get(0);
		assertEquals(List.of("1", "FF0000"), List.of(font.getAttribute("b"), val(font, "srgbClr")));
	}

	@Test
	void pivotSourceDataTableAndPageSetup() throws Exception
	{
		ChartObject chart = chart(0, 1);
		// A pivot table named PT1 is expected as pivotSource name "[0]Data!PT1" with fmtId 0.
		chart.getChart().m_pivotSource = new pivot.PivotTable("PT1");
		chart.getChart().m_userShapeRel = "rId1";
		// The data-table text is raw XML, and it must still pass the order and schema checks.
		chart.getChart().getPlot().m_chart.m_dTableText = "<c:dTable><c:showHorzBorder val=\"1\"/></c:dTable>";
		chart.getChart().getPlot().m_label.getFill().setSolid(22);
		chart.getChart().getPrintInfo().m_bLandscape = true;
		chart.getChart().getPrintInfo().m_paperSize = 9;
		Element root = write(chart);
		assertEquals(List.of("[0]Data!PT1", "0"), List.of(val(all(root, "pivotSource").get(0), "name"), val(all(root, "pivotSource").get(0), "fmtId")));
		// The counts of userShapes plus dTable, less extLst, must come to one.
		assertEquals(1, all(root, "userShapes").size() + all(root, "dTable").size() - all(root, "extLst").size());
		// The plot area's fill is expected as its last child, an spPr, with fill index 22 as
		// C0C0C0.
		Element plotFill = (Element) all(root, "plotArea").get(0).getLastChild();
		assertEquals(List.of("spPr", "C0C0C0"), List.of(plotFill.getLocalName(), val(plotFill, "srgbClr")));
		Element setup = all(root, "pageSetup").get(0);
		assertEquals(List.of("9", ""), List.of(setup.getAttribute("paperSize"), setup.getAttribute("orientation")));
	}

	@Test
	void textAmongValuesIsWrittenAsNumbers() throws Exception
	{
		ChartObject chart = chart(9, 1);
		group(chart).getSeries(0).m_data.m_parts[3].m_formula = "Data!$D$2:$D$5";
		chart.getSheet().setText(2, 1, "n/a");
		// Text goes into B3 and D3, inside the value and bubble-size ranges. The test expects xVal
		// as a strRef while yVal and bubbleSize stay numRef.
		chart.getSheet().setText(2, 3, "n/a");
		Element root = write(chart);
		assertEquals(List.of(1, 1, 1), List.of(all(all(root, "xVal").get(0), "strRef").size(),
				all(all(root, "yVal").get(0), "numRef").size(), all(all(root, "bubbleSize").get(0), "numRef").size()));
	}

	@Test
	void unnamedTrendlineHasNoName() throws Exception
	{
		ChartObject chart = chart(0, 1);
		group(chart).getSeries(0).m_trendlines.add(new Trendline());
		// A trendline with no name set is expected to get no name element.
		assertEquals(0, all(all(write(chart), "trendline").get(0), "name").size());
	}

	@Test
	void referenceWithTrailingTextIsRefused()
	{
		ChartObject chart = chart(0, 1);
		// A reference with text after the range is expected to make write throw ModelException.
		group(chart).getSeries(0).m_data.m_parts[1].m_formula = "Data!B2:nope";
		assertThrows(ModelException.class, () -> write(chart));
	}

	/** write validates each chart against the schema; this writes every kind, and 3-D the kinds that have it. */
	@Test
	void everyKindIsSchemaValid() throws Exception
	{
		// Writes types 0 to 10 except 5. Types below 7 are written in 2-D and 3-D, while the
		// others are written once, so type 6 is written twice and type 8 once. The checks inside
		// write are the assertions.
		for (int nType : new int[] {0, 1, 2, 3, 4, 6, 7, 8, 9, 10})
			for (int n3D = 0; n3D < (nType < 7 ? 2 : 1); n3D++)
			{
				ChartObject chart = chart(nType, 2);
				group(chart).m_b3D = n3D == 1;
				write(chart);
			}
	}
}
