/*
 * Turns a chart object into chart XML text appended to a StringWriter. SerializeChart is the entry
 * point. It refreshes the data source cache and prepares the chart. It stores the chart, data
 * source, workbook and a chart-wide 3D flag in fields, then writes the root chart space by calling
 * the section writers in a fixed order. Those writers descend from chart to plot area, plot
 * groups, series, points, labels and axes, and end in shared helpers for shape properties, fills,
 * lines and text. Many small switch methods turn stored numeric codes into attribute values, and
 * later helpers read the fields, so SerializeChart must run before any of them.
 */
package app.chart.xml;

import chart.Axis;
import chart.AxisGroup;
import chart.BackDrop;
import chart.BackDropFormat;
import chart.CategoryScale;
import chart.ChartDataSource;
import chart.ChartLabel;
import chart.ChartLine;
import chart.ChartLocation;
import chart.DataLabel;
import chart.DataPoint;
import chart.ErrorBars;
import chart.Legend;
import chart.LegendEntry;
import chart.Marker;
import chart.Plot;
import chart.PlotChart;
import chart.PlotGroup;
import chart.PrintInfo;
import chart.Scale;
import chart.Series;
import chart.SeriesScale;
import chart.TimeScale;
import chart.Title;
import chart.Trendline;
import chart.ValueScale;
import chart.View3D;

import drawing.Fill;
import drawing.GradientFillWriter;
import drawing.GradientStopList;
import drawing.Pen;

import format.ShapeFormat;

import model.Sheet;
import model.Workbook;

import pivot.PivotTable;

import util.BookGroup;
import core.CellItem;
import util.ModelException;
import util.NumberFormat;
import util.StringUtil;
import core.TextValue;
import core.ValueArray;
import util.XmlWriter;

import java.io.StringWriter;

/**
 * Serializes charts to XML format.
 */
public class ChartXmlWriter
{

    /**
     * Chart being written. SerializeChart sets it, and hexColor reads it later to resolve palette
     * indexes, so colour output assumes SerializeChart has already run.
     */
    private ChartObject chartObject;
    /**
     * Data source captured in SerializeChart. Different methods cast it to ChartDataModel or
     * TitleSource, so the object must be an instance of both or those casts throw
     * ClassCastException. Only writeAxis checks instanceof before casting.
     */
    private ChartDataSource dataSource;

    /**
     * Workbook that owns the sheet hosting the chart. It is only passed on to TextContainerWriter
     * when label text is written.
     */
    private Workbook workbook;
    /**
     * Taken from the plot in SerializeChart. writeChart, writePieChart, writeLineChart and
     * writeLabelOptions consult this chart-wide flag. Bar and area charts and writeAxIds ask each
     * PlotGroup through do3Dimensional instead.
     */
    private boolean threeD; // is this a 3d chart?

    /**
     * dLblPos values indexed by a label's stored position minus one: position 1 gives outEnd, 3
     * gives ctr and 9 gives bestFit. Position 0 writes no element, so stored positions must stay
     * within 0 to 9.
     */
    private static String[] LABEL_POSITIONS = new String[]{
                                                           "outEnd", "inEnd", "ctr", "inBase", "t", "b", "l", "r",
                                                           "bestFit"};

    // axis type
    static int AXIS_X = 0;
    /**
     * Axis selectors passed as axisNumber and crossingNumber. axisId switches on the literal
     * values 0, 1 and 2, so these three must keep those values.
     */
    static int AXIS_Y = 1;
    static int AXIS_Z = 2;

    /**
     * Serialize a chart to the writer
     */
    public void SerializeChart(StringWriter writer, ChartObject chart)
    {

        // The workbook is reached through the sheet that hosts the chart's drawing client. The
        // workbook field is needed later by writeText and writeRichText.
        Sheet sourceSheet = Sheet.fromDrawingClient(chart.m_dg.getClient());
        workbook = sourceSheet.getBook();

        // The cache refresh on the next line must come before writeChart, because series names,
        // literal values, value types and axis titles are all read back from this data source
        // during output.
        dataSource = chart.getDataSource();
        // update the cache
        ((ChartDataModel) dataSource).updateCache();

        // prepareForFile runs on the chart model before any of its parts are read for output.
        chart.getChart().prepareForFile();

        // The fields are set here, before the first write, because the helpers read chartObject
        // and threeD instead of taking them as parameters.
        chartObject = chart;
        // see if this is a 3D chart
        threeD = chartObject.getChart().getPlot().do3Dimensional();

        // The XML declaration and root element are written as raw text. Every later element nests
        // inside c:chartSpace, which is closed as the last step.
        writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

        writer.write(
            "<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");

        // A style of 0 emits no c:style element. Any other value is written as is.
        int chartStyle = chart.getStyle();
        if (chartStyle != 0)
            writer.write("<c:style val=\"" + chartStyle + "\" />");

        // The order from here on is fixed: raw alternate content, pivot source, the chart itself,
        // chart-area fill and line, chart-area text properties, print settings, the user shapes
        // reference and pivot extensions.
        writeAlternateContent(chart, writer);
        writePivotSource(chart, writer);
        writeChart(chart, writer);
        writeLabelBackDrop(chart.getChart().m_label, writer);
        writeTxPr(chart.getChart().m_label, writer);
        writePrintSettings(chart.getChart().getPrintInfo(), writer);
        writeUserShapes(chart, writer);
        writePivotExtensions(chart, writer);
        writer.write("</c:chartSpace>");
    }

    /**
     * Stored alternate-content markup is copied verbatim without escaping. Null writes nothing.
     */
    private void writeAlternateContent(ChartObject chart, StringWriter writer)
    {
        String text = chart.getChart().getAlternateContent();
        if (text != null)
            writer.write(text);
    }

    /**
     * The reference is written whenever the chart has a user shape relationship, and the id
     * written is always rId1.
     */
    private void writeUserShapes(ChartObject chart, StringWriter writer)
    {
        if (chart.getChart().getUserShapeRel() != null)
            writer.write("<c:userShapes r:id=\"rId1\"/>");
    }

    /**
     * Produces two independent outputs. Any stored pivot-source text is copied raw, and then, if a
     * pivot table is the source, a c:pivotSource element is generated as well, so both can appear
     * together.
     */
    private void writePivotSource(ChartObject chart, StringWriter writer)
    {
        String text = chart.getChart().getPivotSourceText();
        if (text != null)
            writer.write(text);

        PivotTable sourcePivotTable = chart.getChart().getPivotSource();
        Sheet sourceSheet = Sheet.fromDrawingClient(chart.m_dg.getClient());

        if (sourcePivotTable != null)
        {
            // The bracketed prefix is always 0 here. For example, sheet Data and pivot table Sales
            // give the name [0]Data!Sales, which is XML-escaped before writing.
            int sheetIndex = 0;
            String name = "[" + sheetIndex + "]" + sourceSheet.getName() + "!"
                          + sourcePivotTable.getName();
            writer.write("<c:pivotSource><c:name>" + XmlUtil.encodeXML(name)
                         + "</c:name><c:fmtId val=\"0\"/></c:pivotSource>");
        }
    }

    /**
     * Only charts with a pivot source get this fixed extension list. It sets every pivot drop-zone
     * flag to 1.
     */
    private void writePivotExtensions(ChartObject chart, StringWriter writer)
    {
        PivotTable sourcePivotTable = chart.getChart().getPivotSource();
        if (sourcePivotTable != null)
        {
            writer.write(
                "<c:extLst><c:ext uri=\"{781A3756-C4B2-4CAC-9D66-4F8BD8637D16}\" xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\"><c14:pivotOptions><c14:dropZoneFilter val=\"1\" /><c14:dropZoneCategories val=\"1\" /><c14:dropZoneData val=\"1\" /><c14:dropZoneSeries val=\"1\" /><c14:dropZonesVisible val=\"1\" /></c14:pivotOptions></c:ext></c:extLst>");
        }
    }

    /**
     * Copies stored pivot format markup verbatim when present. writeChart calls it right after the
     * title and autoTitleDeleted.
     */
    private void writePivotFormats(ChartObject chart, StringWriter writer)
    {
        String text = chart.getChart().getPivotFmtsText();
        if (text != null)
            writer.write(text);
    }

    /**
     * Print settings are always written, margins first and then page setup.
     */
    private void writePrintSettings(PrintInfo pageSetup,
                                    StringWriter writer)
    {
        writer.write("<c:printSettings>");
        writePageMargins(pageSetup, writer);
        writePageSetup(pageSetup, writer);
        writer.write("</c:printSettings>");

    }

    /**
     * All six margins are always written, each as the string form of its getter's return value.
     */
    private void writePageMargins(PrintInfo pageSetup,
                                  StringWriter writer)
    {

        writer.write("<c:pageMargins ");
        writer.write("b=\"" + pageSetup.getBottomMargin() + "\" ");
        writer.write("l=\"" + pageSetup.getLeftMargin() + "\" ");
        writer.write("r=\"" + pageSetup.getRightMargin() + "\" ");
        writer.write("t=\"" + pageSetup.getTopMargin() + "\" ");
        writer.write("header=\"" + pageSetup.getHeaderMargin() + "\" ");
        writer.write("footer=\"" + pageSetup.getFooterMargin() + "\" ");
        writer.write("/>");
    }

    /**
     * Each attribute appears only in the case not skipped here: a paper size other than
     * kPaperLetter, a start page above 1, portrait orientation, no-colour printing, manual
     * numbering, a positive resolution and more than one copy.
     */
    private void writePageSetup(PrintInfo pageSetup,
                                StringWriter writer)
    {
        writer.write("<c:pageSetup ");
        short paperSize = pageSetup.getPaperSize();
        if (paperSize != PrintInfo.kPaperLetter)
            writer.write("paperSize=\"" + paperSize + "\" ");

        int startPageNumber = pageSetup.getStartPageNumber();
        if (startPageNumber > 1)
            writer.write("firstPageNumber=\"" + startPageNumber + "\" ");

        // Portrait is the only orientation ever written, so landscape pages carry no orientation
        // attribute.
        if (!pageSetup.isLandscape())
            writer.write("orientation=\"portrait\" ");

        if (pageSetup.isNoColor())
            writer.write("blackAndWhite=\"1\" ");

        // useFirstPageNumber is set when automatic page numbering is off, alongside any
        // firstPageNumber written above.
        if (!pageSetup.isAutoPageNumbering())
            writer.write("useFirstPageNumber=\"1\" ");

        // The resolutions are read straight from the m_sRes and m_sVRes fields. Zero or negative
        // values are left out.
        short horzDpi = pageSetup.m_sRes;
        if (horzDpi > 0)
            writer.write("horizontalDpi=\"" + horzDpi + "\" ");

        short vertDpi = pageSetup.m_sVRes;
        if (vertDpi > 0)
            writer.write("verticalDpi=\"" + vertDpi + "\" ");

        int copies = pageSetup.getNumCopies();
        if (copies > 1)
            writer.write("copies=\"" + copies + "\" ");

        writer.write("/>");
    }

    /**
     * Writes c:chart in this order: title, autoTitleDeleted, pivot formats, 3D view and walls,
     * plot area, legend, plotVisOnly and dispBlanksAs.
     */
    private void writeChart(ChartObject chart, StringWriter writer)
    {
        writer.write("<c:chart>");

        // The data source title does two jobs. It is the text handed to writeTitle, and when it is
        // null or empty it triggers autoTitleDeleted.
        String autoTitle = ((TitleSource) dataSource).getTitle();
        writeTitle(chart.getChart().getTitle(), writer, autoTitle);
        if (StringUtil.isNullOrEmpty(((TitleSource) dataSource).getTitle(), false))
            writer.write("<c:autoTitleDeleted val=\"1\"/>");

        writePivotFormats(chart, writer);

        // The side and back walls are both written from getWalls, so they always carry the same
        // fill and line. The floor has its own backdrop.
        if (threeD)
        {
            // write the 3d attributes
            writeView3D(chart.getChart().getPlot().getThreed(), writer);
            writer.write("<c:floor>");
            writeBackDrop(chart.getChart().getPlot().getFloor(), writer);
            writer.write("</c:floor>");

            writer.write("<c:sideWall>");
            writeBackDrop(chart.getChart().getPlot().getWalls(), writer);
            writer.write("</c:sideWall>");

            writer.write("<c:backWall>");
            writeBackDrop(chart.getChart().getPlot().getWalls(), writer);
            writer.write("</c:backWall>");
        }
        writePlotArea(chart.getChart().getPlot(), writer);
        writeLegend(chart.getChart().getLegend(), writer);

        // plotVisOnly appears only when the model says so. dispBlanksAs is always written.
        if (chart.getChartModel().isPlotVisibleValuesOnly())
            writer.write("<c:plotVisOnly val=\"1\"/>");

        writer.write("<c:dispBlanksAs val=\"" + blanksAsText(
            chart.getChartModel().getPlotEmptyValuesType()) + "\"/>");
        writer.write("</c:chart>");
    }

    /**
     * Maps the empty-value setting 0, 1 and 2 to gap, zero and span respectively.
     */
    private String blanksAsText(int blanks)
    {
        switch (blanks)
        {
            case 0:
                return "gap";

            case 1:
                return "zero";

            case 2:
                return "span";

            default:
                return null;
        }
    }

    /**
     * Writes a c:title when the title is visible or a non-empty auto title exists, so an invisible
     * title still appears if text is supplied. The same method serves the chart title and every
     * axis title.
     */
    private void writeTitle(Title title, StringWriter writer,
                            String autoTitle)
    {
        // Include the title if it has a value or text or if it is visible
        if ((autoTitle != null && autoTitle.length() > 0) || title.isVisible())
        {
            XmlWriter xmlWriter = new XmlWriter(writer);
            xmlWriter.startElement("c:title");
            writeTextBody(title, xmlWriter, autoTitle);

            // Layout follows the text body and precedes overlay, and fill and line come last.
            writeLayout(title, writer);

            // bOverLay is a nullable Boolean. Null writes no c:overlay element at all; otherwise
            // its boolean value is written.
            if (title.bOverLay != null)
            {
                xmlWriter.startElement("c:overlay");
                xmlWriter.writeAttribute("val", title.bOverLay.booleanValue());
                xmlWriter.finishElement();
            }
            writeLabelBackDrop(title, writer);

            xmlWriter.finishElement();
        }
    }

    /**
     * Writes each plot group as its chart-type element, then the axes, the data table and the
     * plot-area fill, all inside one c:plotArea.
     */
    private void writePlotArea(Plot plotArea,
                               StringWriter writer)
    {
        writer.write("<c:plotArea>");
        writeLayout(plotArea.m_label, writer);

        // Cleared by any pie, doughnut or of-pie group. Once cleared, no axes are written for the
        // whole plot area, even if other groups in it use axes.
        boolean hasAxisGroups = true;

        // getPlotGroups(false) is fetched again for each index inside the loop. This count only
        // bounds the index.
        int groupCount = plotArea.getPlotGroups(false).getSize();

        for (int index = 0; index < groupCount; index++)
        {
            PlotGroup group = (PlotGroup) plotArea.getPlotGroups(false)
                                    .getObject(index);

            // Types 0 and 4 both go to writeBarChart, with isColumn true only for 0. Types 2 and 3
            // are area charts. Unlisted types write nothing.
            switch (group.getType())
            {
                case 0:
                case 4:
                    writeBarChart(group, writer, group.getType() == 0);
                    break;
                case 1:
                    writeLineChart(group, writer);
                    break;
                case 2:
                case 3:
                    writeAreaChart(group, writer);
                    break;
                case 6:
                    hasAxisGroups = false;
                    writePieChart(group, writer);
                    break;
                case 7:
                    hasAxisGroups = false;
                    writeDoughnutChart(group, writer);
                    break;
                case 8:
                    writeScatterChart(group, writer);
                    break;
                case 9:
                    writeBubbleChart(group, writer);
                    break;
                case 10:
                    hasAxisGroups = false;
                    writeOfPieChart(group, writer);
                    break;
                default:
                    break;
            }
        }

        // The first axis group is always written. A second one is added only when the plot reports
        // more than one.
        if (hasAxisGroups)
        {
            AxisGroup axisGroup = plotArea.getAxesImpl(0);
            writeAxes(axisGroup, writer);

            if (plotArea.getAxesCount() > 1)
            {
                axisGroup = plotArea.getAxesImpl(1);
                writeAxes(axisGroup, writer);
            }
        }

        // Stored data-table markup is copied raw from the plot's chart.
        writeDataTable(plotArea.m_chart, writer);

        // The plot-area fill and line are emitted only when isDefaultBackDropFormat(false) reports
        // false.
        if (!plotArea.m_label.isDefaultBackDropFormat(false))
        {
            writeLabelBackDrop(plotArea.m_label, writer);
        }
        writer.write("</c:plotArea>");
    }

    /**
     * Null text writes nothing; otherwise the stored markup is written unescaped.
     */
    private void writeDataTable(PlotChart dataTable,
                                StringWriter writer)
    {
        String text = dataTable.getDTableText();
        if (text != null)
            writer.write(text);
    }

    /**
     * Always writes c:layout, which stays empty when both position and size are automatic.
     * Otherwise a c:manualLayout holds either offset x and y, or edge-mode x and y plus w and h
     * when the size is manual.
     */
    private void writeLayout(ChartLabel element,
                             StringWriter writer)
    {
        writer.write("<c:layout>");
        // checkLocation is read before getLocation is called. When it was false, clearLocation
        // runs at the end, so a label that had no location is handed back through clearLocation.
        boolean hasLocation = element.checkLocation();
        ChartLocation.RWLocation location = element.getLocation().getRWLocation();

        // write manual layout info if it not the default
        if (!location.isAutoLocation() || !location.isAutoSize())
        {
            writer.write("<c:manualLayout>");

            // offset-based x/y
            if (location.usesOffset())
            {
                // Offset mode writes only x and y. layoutTarget, the modes and the size are all
                // skipped in this branch, even for a manual size.
                writer.write("<c:x val=\"" + location.getXOffset() + "\"/>");
                writer.write("<c:y val=\"" + location.getYOffset() + "\"/>");
            }
            else
            {
                // write the edge attributes
                if (location.isInner())
                    writer.write("<c:layoutTarget val=\"inner\"/>");

                if (!location.isAutoLocation() || !location.isAutoSize())
                {
                    // The outer check already required a manual position or size, so edge-mode x
                    // and y are written for every manual layout that does not use offsets.
                    writer.write("<c:xMode val=\"edge\"/>");
                    writer.write("<c:yMode val=\"edge\"/>");
                    writer.write("<c:x val=\"" + location.getX() + "\"/>");
                    writer.write("<c:y val=\"" + location.getY() + "\"/>");
                }

                // Width and height follow only for a manual size. A manual position with automatic
                // size writes x and y alone.
                if (!location.isAutoSize())
                {
                    writer.write("<c:w val=\"" + location.getWidth() + "\"/>");
                    writer.write(
                        "<c:h val=\"" + location.getHeight() + "\"/>");
                }
            }
            writer.write("</c:manualLayout>");
        }
        if (!hasLocation)
            element.clearLocation();

        writer.write("</c:layout>");
    }

    /**
     * Scatter groups always use the lineMarker style. varyColors, the series and the axis ids
     * follow.
     */
    private void writeScatterChart(PlotGroup group,
                                   StringWriter writer)
    {
        writer.write("<c:scatterChart>");
        writer.write("<c:scatterStyle val=\"lineMarker\"/>");
        writeVaryColors(group, writer);
        writeSeries(group, writer);
        writeAxIds(group, writer);
        writer.write("</c:scatterChart>");
    }

    /**
     * Doughnut charts carry no axis ids. First slice angle and hole size are always written after
     * the series.
     */
    private void writeDoughnutChart(PlotGroup group,
                                    StringWriter writer)
    {
        writer.write("<c:doughnutChart>");
        writeVaryColors(group, writer);
        writeSeries(group, writer);
        int angle = group.getStartAngle();
        writer.write("<c:firstSliceAng val=\"" + angle + "\"/>");
        int holePercent = group.getDoughnutPercent();
        writer.write("<c:holeSize val=\"" + holePercent + "\"/>");
        writer.write("</c:doughnutChart>");
    }

    /**
     * The bubble scale comes from getBubbleSize, and negative bubbles are always shown.
     */
    private void writeBubbleChart(PlotGroup group,
                                  StringWriter writer)
    {
        writer.write("<c:bubbleChart>");
        writeVaryColors(group, writer);
        writeSeries(group, writer);
        int percentSize = group.getBubbleSize();
        writer.write("<c:bubbleScale val=\"" + percentSize + "\"/>");
        writer.write("<c:showNegBubbles val=\"1\"/>");
        writeAxIds(group, writer);
        writer.write("</c:bubbleChart>");
    }

    /**
     * Writes an of-pie chart in this order: bar or pie type, varyColors, series, gap width, the
     * split rule, the second plot size and series lines.
     */
    private void writeOfPieChart(PlotGroup group,
                                 StringWriter writer)
    {
        // When autoSplit is true, the split type is written as auto and no splitPos or custSplit
        // follows, whatever getBOPPOPSplitType returns.
        boolean autoSplit = group.isBOPPOPAutoSplit();
        writer.write("<c:ofPieChart>");

        writer.write("<c:ofPieType val=\"" + (group.isBOPPOPTypeBar()
                                              ? "bar"
                                              : "pie") + "\"></c:ofPieType>");

        writeVaryColors(group, writer);
        writeSeries(group, writer);
        writeGapWidth(group, writer);

        short splitType = group.getBOPPOPSplitType();

        writer.write("<c:splitType val=\"" + (autoSplit
                                              ? "auto"
                                              : splitTypeName(
                                                  splitType)) + "\"></c:splitType>");
        if (!autoSplit)
        {
            // Split type 2 reads the percent, 0 the position and 1 the value getter. Type 3 lists
            // the points explicitly.
            switch (splitType)
            {
                case 2:
                    writer.write("<c:splitPos val=\"" + group.getBOPPOPSplitPercent() + "\"></c:splitPos>");
                    break;
                case 0:
                    writer.write("<c:splitPos val=\"" + group.getBOPPOPSplitPosition() + "\"></c:splitPos>");
                    break;
                case 1:
                    writer.write("<c:splitPos val=\"" + group.getBOPPOPSplitValue() + "\"></c:splitPos>");
                    break;
                case 3:
                    // custom split
                    writer.write("<c:custSplit>");
                    // Custom splits use the point count of series 0, so that series must exist.
                    // They write the index of every point flagged by isCustomSplit. For five
                    // points with points 3 and 4 flagged, two secondPiePt elements with values 3
                    // and 4 are written.
                    int dataPoints = group.getSeries(0)
                                          .getDataPointCount();
                    for (int i = 0; i < dataPoints; i++)
                        if (group.isCustomSplit(i))
                            writer.write("<c:secondPiePt val=\"" + i + "\"></c:secondPiePt>");

                    writer.write("</c:custSplit>");
                    break;
                default:
                    break;
            }
        }
        // secondPieSize is always written, automatic splits included.
        writer.write("<c:secondPieSize val=\"" + group.getBOPPOPSizePercent() + "\"></c:secondPieSize>");

        // Series lines appear only if visible, which writeLines checks.
        writeLines("c:serLines", group.getSeriesLines(), writer);

        writer.write("</c:ofPieChart>");
    }

    /**
     * Turns the split-type codes used above into names: 0 pos, 1 val, 2 percent, 3 cust. Other
     * codes give null.
     */
    private String splitTypeName(int type)
    {
        switch (type)
        {
            case 0:
                return "pos";
            case 1:
                return "val";
            case 2:
                return "percent";
            case 3:
                return "cust";
            default:
                return null;
        }
    }

    /**
     * Pie charts follow the chart-wide threeD flag. Only the 2D form writes firstSliceAng, and
     * neither form writes axis ids.
     */
    private void writePieChart(PlotGroup group, StringWriter writer)
    {
        // Pie and pie3d are treated the same
        boolean is3d = threeD;
        writer.write(is3d
                     ? "<c:pie3DChart>"
                     : "<c:pieChart>");
        writeVaryColors(group, writer);
        writeSeries(group, writer);
        if (!is3d)
        {
            int angle = group.getStartAngle();
            writer.write("<c:firstSliceAng val=\"" + angle + "\"></c:firstSliceAng>");
        }
        writer.write(is3d
                     ? "</c:pie3DChart>"
                     : "</c:pieChart>");
    }

    /**
     * Produces stockChart, line3DChart or lineChart, with stock taking precedence over 3D.
     */
    private void writeLineChart(PlotGroup group, StringWriter writer)
    {
        // Line and line3d, and stock are treated the same
        boolean is3d = threeD;
        boolean isStock = group.isStock();
        // A stock group is written as a stock chart. Stock charts omit grouping,
        // varyColors and the marker flag.
        writer.write(isStock
                     ? "<c:stockChart>"
                     : is3d
                       ? "<c:line3DChart>"
                       : "<c:lineChart>");
        // for stocks skip grouping
        if (!isStock)
        {
            writeGrouping(group, writer);
        }

        // for stocks skip varyColors
        if (!isStock)
        {
            writeVaryColors(group, writer);
        }
        writeSeries(group, writer);

        // Drop lines are written for every variant when they are visible.
        writeLines("c:dropLines", group.getStockDropLines(), writer);
        // gapDepth follows the chart-wide flag, while the high-low test below uses the group's own
        // do3Dimensional, so the two tests can disagree for one group.
        if (is3d)
        {
            // only for 3d
            writer.write("<c:gapDepth val=\"" + group.getGapDepth() + "\"></c:gapDepth>");
        }
        if (!group.do3Dimensional())
        {
            // only for non-3d
            writeLines("c:hiLowLines", group.getStockHighLowLines(), writer);
        }
        // writeUpDownBars checks the group's 3D state and bar visibility itself.
        writeUpDownBars(group, writer);
        // Only a plain 2D line chart gets the marker flag; the stock and 3D variants omit it.
        if (!is3d && !isStock)
        {
            writer.write("<c:marker val=\"1\"></c:marker>");
        }
        writeAxIds(group, writer);

        writer.write(isStock
                     ? "</c:stockChart>"
                     : is3d
                       ? "</c:line3DChart>"
                       : "</c:lineChart>");
    }

    /**
     * Area charts pick 2D or 3D from the group rather than the chart-wide flag, and they write no
     * varyColors element.
     */
    private void writeAreaChart(PlotGroup group, StringWriter writer)
    {
        boolean is3d = group.do3Dimensional();
        writer.write(is3d
                     ? "<c:area3DChart>"
                     : "<c:areaChart>");
        writeGrouping(group, writer);
        writeSeries(group, writer);
        writeLines("c:dropLines", group.getStockDropLines(), writer);
        if (is3d)
        {
            // only for 3d
            writer.write("<c:gapDepth val=\"" + group.getGapDepth() + "\"></c:gapDepth>");
        }
        writeAxIds(group, writer);
        writer.write(is3d
                     ? "</c:area3DChart>"
                     : "</c:areaChart>");
    }

    /**
     * isColumn is true for group type 0 and selects barDir col; type 4 writes bar.
     */
    private void writeBarChart(PlotGroup group,
                               StringWriter writer, boolean isColumn)
    {
        boolean is3d = group.do3Dimensional();
        writer.write(is3d
                     ? "<c:bar3DChart>"
                     : "<c:barChart>");
        writer.write((isColumn
                      ? "<c:barDir val=\"col\""
                      : "<c:barDir val=\"bar\"") + " />");

        // Stacked wins over clustered. Stacked with percent gives percentStacked, stacked alone
        // gives stacked, and otherwise the result is clustered or standard.
        String grouping = group.isStacked()
                          ? group.isPercent()
                            ? "percentStacked"
                            : "stacked"
                          : group.isClustered()
                            ? "clustered"
                            : "standard";

        writer.write("<c:grouping val=\"" + grouping + "\" />");

        writeVaryColors(group, writer);
        writeSeries(group, writer);
        writeGapWidth(group, writer);

        if (is3d)
        {
            // only for 3d
            writer.write("<c:gapDepth val=\"" + group.getGapDepth() + "\"></c:gapDepth>");
        }
        // The stored gap ratio is negated into overlap: a ratio of 25 writes overlap -25, and a
        // ratio of -50 writes 50. A ratio of zero, or any 3D bar chart, writes nothing.
        int overlap = group.getBarGapRatio();
        if (overlap != 0 && !is3d)
        {
            writer.write("<c:overlap val=\"" + (-overlap) + "\"></c:overlap>");
        }

        // In bar charts series lines are written only in 2D, whereas of-pie charts always offer
        // them to writeLines.
        if (!is3d)
            writeLines("c:serLines", group.getSeriesLines(), writer);
        writeAxIds(group, writer);

        if (is3d)
            writer.write("</c:bar3DChart>");
        else
            writer.write("</c:barChart>");
    }

    /**
     * Only a true flag produces an element; false writes nothing.
     */
    private void writeVaryColors(PlotGroup group, StringWriter writer)
    {
        if (group.isVaryColors())
        {
            writer.write("<c:varyColors val=\"1\"></c:varyColors>");
        }
    }

    /**
     * A gap width of 150 is omitted. Any other value, including 0, is written.
     */
    private void writeGapWidth(PlotGroup group, StringWriter writer)
    {
        int gapWidth = group.getGapWidth();
        if (gapWidth != 150)
        {
            writer.write("<c:gapWidth val=\"" + gapWidth
                         + "\"></c:gapWidth>");
        }
    }

    /**
     * Series are written in group index order. Each c:ser carries its own idx and order values
     * from the series.
     */
    private void writeSeries(PlotGroup group, StringWriter writer)
    {
        int seriesCount = group.getSeriesCount();
        for (int index = 0; index < seriesCount; index++)
        {
            writeSeriesElement(group.getSeries(index), writer);
        }
    }

    /**
     * Builds one c:ser in this order: idx and order, name, fill, type-specific flags, points,
     * labels, trendlines, error bars, data references, shape and smoothing.
     */
    private void writeSeriesElement(Series series, StringWriter writer)
    {
        short seriesType = series.getType();
        writer.write("<c:ser>");
        writer.write("<c:idx val=\"" + series.getIndex() + "\"/>");
        writer.write("<c:order val=\"" + series.getDisplayOrder() + "\"/>");

        ChartDataModel model = (ChartDataModel) dataSource;
        // The name formula is sub-value 0 of the series data; seriesText is the literal used when
        // there is no formula.
        String nameFormula = model.getSeriesData(series.getIndex())
                                       .getSubValue(0)
                                       .getFormula(true);
        String seriesText = model.getSeriesData(series.getIndex())
                                      .getSeriesText();

        // A name is written when either the formula or the text is non-empty. A null formula gives
        // a literal c:v; otherwise a string reference is written, even if text also exists.
        if (StringUtil.isNotNullOrEmpty(nameFormula, false) || StringUtil.isNotNullOrEmpty(
            seriesText, false))
        {
            writer.write("<c:tx>");
            if (nameFormula == null)
                writer.write("<c:v>" + XmlUtil.encodeXML(seriesText) + "</c:v>");
            else
                writeStrRef(nameFormula, writer);

            writer.write("</c:tx>");
        }

        writeBackDrop(series.getBackDrop(), writer);

        // Types 0, 4 and 9 can invert negative values, types 1 and 8 carry markers, and types 6
        // and 7 carry an explosion.
        switch (seriesType)
        {
            case 0:
            case 4:
            case 9:
                if (series.isInvertNegative())
                {
                    writer.write(
                        "<c:invertIfNegative val=\"1\"></c:invertIfNegative>");
                }
                break;
            case 1:
            case 8:
                // Only non-default markers go further, and writeMarker additionally skips
                // automatic ones.
                if (!series.isDefaultMarker())
                    writeMarker(series.m_marker, writer, series.getIndex());
                break;
            case 6:
            case 7:
                if (!series.isDefaultExplosion())
                {
                    writer.write(
                        "<c:explosion val=\"" + series.getExplosion() + "\"></c:explosion>");
                }
                break;
            default:
                break;
        }

        // data points and data labels
        writeDataPoints(series, writer);
        writeDataLabels(series, writer);

        // trendlines
        int trendlineCount = series.getTrendLineCount();
        // Every trendline of the series is written in index order. A count of zero writes nothing.
        for (int i = 0; i < trendlineCount; i++)
            writeTrendline(series.getTrendLineImpl(i), writer);

        // error bars
        writeErrorBars(series.getErrorBarsImpl(2),
                       series.getErrorBarsImpl(3), "y",
                       writer);
        // Slots 0 and 1 form the x pair, written after the y pair from slots 2 and 3. Each pair
        // yields one c:errBars or nothing.
        writeErrorBars(series.getErrorBarsImpl(0),
                       series.getErrorBarsImpl(1), "x",
                       writer);

        // scatter and bubble series use x/y values instead of categories/values
        String categoryTag = seriesType == 8 || seriesType == 9
                             ? "c:xVal"
                             : "c:cat";
        String valueTag = seriesType == 8 || seriesType == 9
                          ? "c:yVal"
                          : "c:val";

        // Sub-value 2 holds categories or x values, and sub-value 1 holds values or y values. The
        // value type passed in is always read for series 0 of the model, so every series gets the
        // same text-or-numeric choice.
        writeDataRef(series, categoryTag, 2,
                     model.getValueType(0, 2),
                     writer);
        writeDataRef(series, valueTag, 1,
                     model.getValueType(0, 1),
                     writer);

        // Only bubble series (type 9) add sub-value 3 as bubble sizes.
        if (seriesType == 9)
        {
            writeDataRef(series, "c:bubbleSize", 3,
                         model.getValueType(0, 3), writer);
        }

        // Both flags together mean cone, and one alone gives its own shape. Neither flag writes no
        // c:shape.
        boolean cylinder = series.isCylinder();
        boolean pyramid = series.isPyramid();

        if (cylinder || pyramid)
        {
            String type;

            if (cylinder && pyramid)
                type = "cone";
            else
                type = cylinder
                       ? "cylinder"
                       : "pyramid";
            writer.write("<c:shape val=\"" + type + "\"></c:shape>");
        }

        // Smoothing is written only for line series (type 1), and only when it is on.
        if (seriesType == 1)
        {
            // smoothing for lines
            boolean smooth = series.isSmoothedLine();
            if (smooth)
                writer.write("<c:smooth val=\"" + smooth + "\"></c:smooth>");
        }

        writer.write("</c:ser>");
    }

    /**
     * The formula is XML-escaped, and no cache is written with the reference.
     */
    private void writeStrRef(String reference, StringWriter writer)
    {
        writer.write("<c:strRef>");
        writer.write("<c:f>" + XmlUtil.encodeXML(reference) + "</c:f>");
        writer.write("</c:strRef>");
    }

    /**
     * Automatic markers write nothing. For a non-auto marker the symbol is always written, but
     * style 0 (symbol none) skips size and fill, leaving only c:symbol.
     */
    private void writeMarker(Marker marker,
                             StringWriter writer, int seriesIndex)
    {
        Marker.RWMarkerImpl rwMarker = marker.getRWMarker(
            seriesIndex);

        if (!rwMarker.isAuto())
        {
            writer.write("<c:marker>");
            writer.write(
                "<c:symbol val=\"" + markerSymbol(rwMarker.getStyle()) + "\"/>");
            if (rwMarker.getStyle() != 0)
            {
                writer.write("<c:size val=\"" + rwMarker.getSize() + "\"/>");
                if (!rwMarker.isDefaultFormat())
                {
                    writeShapeProperties(rwMarker, writer);
                }
            }
            writer.write("</c:marker>");
        }
    }

    /**
     * Codes 3 and 10 both map to triangle, and 7 and 11 to dash. Unknown codes give null.
     */
    private String markerSymbol(int markerType)
    {
        switch (markerType)
        {
            case 0:
                return "none";
            case 1:
                return "square";
            case 2:
                return "diamond";
            case 3:
            case 10:
                return "triangle";
            case 4:
                return "x";
            case 5:
                return "star";
            case 6:
                return "dot";
            case 7:
            case 11:
                return "dash";
            case 8:
                return "circle";
            case 9:
                return "plus";
            default:
                return null;
        }
    }

    /**
     * A c:dPt is written only for a point that has a backdrop and also has an explosion, invert
     * flag, marker or non-default fill. A point without a backdrop writes nothing, even if it has
     * an explosion or marker.
     */
    private void writeDataPoints(Series series, StringWriter writer)
    {
        int pointCount = series.getDataPointCount();

        for (int index = 0; index < pointCount; index++)
        {
            DataPoint point = series.getDataPoint(index);

            if (point.hasBackDrop())
            {
                // regenerate the original fill format
                ShapeFormat fillFormat = new BackDropFormat(
                    null, point.getBackDropImpl()
                                               .getFill(), 
                    point.getBackDropImpl().getLineStyle());

                // The format built above is used only for the isDefaultFormat test; writeBackDrop
                // builds its own copy for output.
                if (point.hasExplosion() || point.hasInvertNegative()
                    || point.hasMarker() || !fillFormat.isDefaultFormat())
                {
                    writer.write("<c:dPt>");
                    writer.write(
                        "<c:idx val=\"" + index + "\"/>");

                    // At point level, invertIfNegative is written explicitly as 1 or 0, unlike the
                    // series-level flag, which is written only when set.
                    if (point.hasInvertNegative())
                    {
                        int invert = point.isInvertNegative()
                                     ? 1
                                     : 0;
                        writer.write(
                            "<c:invertIfNegative val=\"" + invert + "\"/>");
                    }
                    if (point.hasMarker())
                    {
                        // Point markers are resolved with the series index, not the point index.
                        writeMarker(point.getMarker(), writer, series.getIndex());
                    }
                    if (point.hasExplosion())
                    {
                        writer.write(
                            "<c:explosion val=\"" + point.getExplosion() + "\"/>");
                    }
                    writeBackDrop(point.getBackDropImpl(), writer);
                    writer.write("</c:dPt>");
                }
            }
        }
    }

    /**
     * Labels are needed when the series-level style type is non-zero or when any point has its own
     * label or style. The point scan stops at the first hit.
     */
    private void writeDataLabels(Series series,
                                 StringWriter writer)
    {
        DataLabel seriesLabel = series.getDataLabel();
        int hasDataLabels = seriesLabel.getStyleImpl().m_sType != 0
                            ? 1
                            : 0;

        int pointCount = series.getDataPointCount();

        if (hasDataLabels == 0)
        {
            for (int index = 0; index < pointCount; index++)
            {
                DataPoint point = series.getDataPointImpl(index);
                if (point.m_dataLabel.hasLabel() || point.m_dataLabel.hasStyle())
                {
                    hasDataLabels = 1;
                    break;
                }
            }
        }

        // When only points have labels, the series-level part writes c:delete instead of options,
        // so labels stay limited to those points.
        if (hasDataLabels != 0)
        {
            writer.write("<c:dLbls>");

            // Every point is passed to writeDataLabel, which skips points without their own label
            // or style.
            for (int i = 0; i < pointCount; i++)
                writeDataLabel(series, i, writer);

            // series label visibility
            if (seriesLabel.getStyleImpl().m_sType != 0)
            {
                // write all the options
                writeLabelOptions(seriesLabel, writer);

                // leader lines go at the end
                if (seriesLabel.getLeaderLines()
                               .isVisible())
                {
                    // showLeaderLines precedes the leader-line formatting element.
                    writer.write("<c:showLeaderLines val=\"1\"></c:showLeaderLines>");
                    writeLines("c:leaderLines", seriesLabel.getLeaderLines(), writer);
                }
            }
            else
                writeDelete(writer); // delete the label

            writer.write("</c:dLbls>");
        }
    }

    /**
     * Hidden lines write nothing. A visible line whose format is automatic gives an empty element,
     * because writeSpPr then adds nothing inside.
     */
    private void writeLines(String tag, ChartLine lines,
                            StringWriter writer)
    {
        if (lines.isVisible())
        {
            XmlWriter xmlWriter = new XmlWriter(writer);
            xmlWriter.startElement(tag);
            writeSpPr(lines.getRWLine(), xmlWriter);
            xmlWriter.finishElement();
        }
    }

    /**
     * Writes one c:dLbl with its point index. Layout and text go out only for points with their
     * own label, and text only when the style is not auto text.
     */
    private void writeDataLabel(Series series, int index,
                                StringWriter writer)
    {
        // This XmlWriter wraps the same StringWriter that the raw writes around it use.
        XmlWriter xmlWriter = new XmlWriter(writer);
        DataPoint point = series.getDataPointImpl(index);
        if (point.m_dataLabel.hasLabel() || point.m_dataLabel.hasStyle())
        {
            writer.write("<c:dLbl>");
            writer.write("<c:idx val=\"" + index + "\"></c:idx>");
            if (point.m_dataLabel.hasLabel())
            {
                writeLayout(point.m_dataLabel.getLabelImpl(), writer);
                if (!point.m_dataLabel.getStyleImpl()
                          .isAutoText())
                    writeTextBody(point.m_dataLabel.getLabelImpl(), xmlWriter,
                                  null);
            }

            writeLabelOptions(point.m_dataLabel, writer);
            writer.write("</c:dLbl>");
        }
    }

    /**
     * Shared by series and point labels. It writes number format and text properties when a label
     * exists, then position, the show flags and the separator.
     */
    private void writeLabelOptions(DataLabel dataLabel,
                                   StringWriter writer)
    {
        if (dataLabel.hasLabel())
            writeNumFmt(dataLabel.getLabelImpl(), writer);
        if (dataLabel.hasLabel())
            writeTxPr(dataLabel.getLabelImpl(), writer);

        short position = dataLabel.getStyleImpl()
                                  .getPosition();

        // Position 0, or any 3D chart, writes no dLblPos. Any other position indexes
        // LABEL_POSITIONS.
        if (position != 0 && !threeD)
        {
            // not written for 3d charts
            writer.write(
                "<c:dLblPos val=\"" + LABEL_POSITIONS[position - 1] + "\"/>");
        }

        if (dataLabel.hasLabel() || dataLabel.hasStyle())
        {
            short labelType = dataLabel.getStyleImpl().m_sType;
            // The label type is a bit set: 1 series name, 2 category name, 4 value, 8 percent,
            // 0x10 bubble size. Each set bit writes its own show element, in schema order.
            if ((labelType & 4) != 0)
            {
                writer.write("<c:showVal val=\"1\"></c:showVal>");
            }
            if ((labelType & 2) != 0)
            {
                writer.write("<c:showCatName val=\"1\"></c:showCatName>");
            }
            if ((labelType & 1) != 0)
            {
                writer.write("<c:showSerName val=\"1\"></c:showSerName>");
            }
            if ((labelType & 8) != 0)
            {
                writer.write("<c:showPercent val=\"1\"></c:showPercent>");
            }
            if ((labelType & 0x10) != 0)
            {
                writer.write("<c:showBubbleSize val=\"1\"></c:showBubbleSize>");
            }

            // A null separator writes nothing. Otherwise it is compared with the default for the
            // label type before writing.
            String separator = dataLabel.getStyleImpl().m_separator;
            if (separator != null)
            {

                // the default separator is a newline for this label type, a comma otherwise
                boolean defaultSep = (labelType == 10)
                                     ? "\n".equals(separator)
                                     : ",".equals(separator);

                // Type 10 is 2 plus 8, category name with percent, so there a newline separator
                // writes nothing while a comma is written. For type 5 (series name with value) a
                // comma writes nothing.
                if (!defaultSep)
                    writer.write(
                        "<c:separator>" + XmlUtil.encodeXML(separator) + "</c:separator>");
            }
        }
    }

    /**
     * Writes c:numFmt only for a non-default value format. The NumberFormat is turned back into
     * format text through the label's BookGroup and its locale info, and sourceLinked follows
     * m_bValueFormatLinked.
     */
    private void writeNumFmt(ChartLabel element, StringWriter writer)
    {
        if (!element.isDefaultValueFormat())
        {
            writer.write("<c:numFmt ");

            NumberFormat numberFormat = element.m_valueFormat;

            TextValue txt = new TextValue();

            BookGroup bookGroup = element.getGroup();
            numberFormat.unparse(bookGroup,
                                 bookGroup.getBasicLocaleInfo(), txt);

            writer.write(
                "formatCode=\"" + XmlUtil.encodeXML(txt.toString()) + "\" ");
            writer.write(
                "sourceLinked=\"" + (element.m_bValueFormatLinked
                                     ? "1"
                                     : "0") + "\"");
            writer.write("/>");
        }
    }

    /**
     * Writes the element as raw text for series labels and axes.
     */
    private void writeDelete(StringWriter writer)
    {
        writer.write("<c:delete val=\"1\"/>");
    }

    /**
     * Writes the same element through an XmlWriter, for legend entries.
     */
    private void writeDeleteEntry(XmlWriter xmlWriter)
    {
        xmlWriter.write("<c:delete val=\"1\"/>");
    }

    /**
     * The ids written here must equal those writeAxis writes for the same axes, which holds
     * because both go through axisId.
     */
    private void writeAxIds(PlotGroup group, StringWriter writer)
    {
        AxisGroup axes = group.getAxes();

        writer.write("<c:axId val=\"" + axisId(axes, AXIS_X) + "\"/>");
        writer.write("<c:axId val=\"" + axisId(axes, AXIS_Y) + "\"/>");
        if (group.do3Dimensional())
            writer.write("<c:axId val=\"" + axisId(axes, AXIS_Z) + "\"/>");
    }

    /**
     * Ids are the axis objects' hash codes, except that a secondary group's category axis always
     * gets id 1, which writeAxis then marks deleted. Unknown axis numbers yield -1.
     */
    private int axisId(AxisGroup axisGroup, int axisNumber)
    {
        switch (axisNumber)
        {
            case 0:
                // a secondary category axis uses the fixed id 1
                return axisGroup.isPrimary()
                       ? axisGroup.getXAxisImpl().hashCode()
                       : 1;
            case 1:
                return axisGroup.getYAxisImpl().hashCode();
            case 2:
                return axisGroup.getZAxisImpl().hashCode();
            default:
                return -1;
        }
    }

    /**
     * Type -1 is linear, and 0 through 4 are poly, exp, log, power and movingAvg. Anything else
     * yields an empty name.
     */
    private String trendlineTypeName(int trendlineType)
    {
        switch (trendlineType)
        {
            case -1:
                return "linear";
            case 0:
                return "poly";
            case 1:
                return "exp";
            case 2:
                return "log";
            case 3:
                return "power";
            case 4:
                return "movingAvg";
            default:
                return "";
        }
    }

    /**
     * Writes, in order: name, line format, type, the type-specific order or period, forecasts,
     * intercept and display flags.
     */
    private void writeTrendline(Trendline trendline,
                                StringWriter writer)
    {
        writer.write("<c:trendline>");
        String name = trendline.getName();
        if (name != null)
            writer.write("<c:name>" + XmlUtil.encodeXML(name) + "</c:name>");
        // serialize the line attributes
        writeShapeProperties(trendline.getRWLine(), writer);

        short trendlineType = trendline.getType();

        writer.write(
            "<c:trendlineType val=\"" + trendlineTypeName(
                trendlineType) + "\"/>");

        switch (trendlineType)
        {
            case 0:
                writer.write(
                    "<c:order val=\"" + trendline.getOrder() + "\"/>");
                break;
            case 4:
                writer.write(
                    "<c:period val=\"" + trendline.getPeriod() + "\"/>");
                break;
            default:
                break;
        }
        // Forecasts of 0.0 are omitted. Other values use Java's double text, so a forward forecast
        // of 2 writes 2.0.
        double forward = trendline.getForecastForward();
        if (forward != 0.0)
            writer.write("<c:forward val=\"" + forward + "\"/>");

        double backward = trendline.getForecastBackward();
        if (backward != 0.0)
            writer.write("<c:backward val=\"" + backward + "\"/>");

        // A fixed intercept is written only for exp, linear and poly trendlines, and only when it
        // is not automatic.
        if (trendlineType == 1
            || trendlineType == -1
            || trendlineType == 0)
            if (!trendline.isAutoIntercept())
                writer.write(
                    "<c:intercept val=\"" + trendline.getIntercept() + "\"/>");

        if (trendline.isDisplayRSquared())
            writer.write("<c:dispRSqr val=\"1\"/>");

        if (trendline.isDisplayEquation())
            writer.write("<c:dispEq val=\"1\"/>");

        writer.write("</c:trendline>");
    }

    /**
     * Source 1 gives percentage and 3 gives stdDev. Source 2 and every other value give fixedVal.
     */
    private String errorValueType(int sourceType)
    {
        switch (sourceType)
        {
            case 1:
                return "percentage";
            case 2:
                return "fixedVal";
            case 3:
                return "stdDev";
            default:
                return "fixedVal";
        }
    }

    /**
     * Combines one plus and one minus ErrorBars into a single c:errBars, or writes nothing when
     * both are hidden.
     */
    private void writeErrorBars(ErrorBars plusBar,
                                ErrorBars minusBar, String direction, StringWriter writer)
    {
        boolean plusVisible = plusBar.isVisible();
        boolean minusVisible = minusBar.isVisible();

        if (plusVisible || minusVisible)
        {
            writer.write("<c:errBars>");

            writer.write("<c:errDir val=\"" + direction + "\"/>");

            // Both visible gives both, only plus gives plus, and only minus gives minus.
            String barType = (plusVisible && minusVisible)
                             ? "both"
                             : (plusVisible
                                ? "plus"
                                : "minus");

            writer.write("<c:errBarType val=\"" + barType + "\"/>");

            // Value type, end cap, value and line format all come from one bar: the plus bar
            // whenever it is visible. With both bars visible, the minus bar's own settings are not
            // written.
            ErrorBars preferredBar = plusVisible
                              ? plusBar
                              : minusBar;

            writer.write(
                "<c:errValType val=\"" + errorValueType(
                    preferredBar.getSource()) + "\"/>");

            // will be true if the top is a TEE
            if (!preferredBar.isTeeTop())
                writer.write("<c:noEndCap val=\"1\"/>");

            writer.write(
                "<c:val val=\"" + preferredBar.getValue() + "\" />");

            if (plusVisible)
                writeShapeProperties(plusBar.getRWLine(), writer);
            else
                writeShapeProperties(minusBar.getRWLine(), writer);

            writer.write("</c:errBars>");
        }
    }

    /**
     * Writes one data reference. A literal from the value array takes precedence; otherwise the
     * formula for the sub-value is used, and a null formula leaves the tag out entirely.
     */
    private void writeDataRef(Series series, String tag,
                              int subValue, String type, StringWriter writer)
    {
        int seriesIndex = series.getIndex();
        if (!writeLiteral(series, tag, seriesIndex, subValue, type, writer))
        {
            String reference = ((ChartDataModel) dataSource).getSeriesData(seriesIndex)
                                                       .getSubValue(subValue)
                                                       .getFormula(
                                                           true);
            // if reference is null, do not export anything
            if (reference != null)
            {
                writer.write("<" + tag + ">");
                // Multi-level formulas take precedence over the type. Only type text
                // (case-insensitive) gives a string reference; any other type gives a numeric one.
                if (((ChartDataModel) dataSource).isMultiLevelFormula(seriesIndex,
                                                                       subValue))
                    writeMultiLevelRef(reference, writer);
                else if (type.equalsIgnoreCase("text"))
                    writeStrRef(reference, writer);
                else
                    writeNumRef(reference, writer);

                writer.write("</" + tag + ">");
            }
        }
    }

    private void writeMultiLevelRef(String reference,
                                    StringWriter writer)
    {
        writer.write("<c:multiLvlStrRef>");
        writer.write("<c:f>" + XmlUtil.encodeXML(reference) + "</c:f>");
        writer.write("</c:multiLvlStrRef>");
    }

    /**
     * Numeric references carry an empty numCache element, while string references carry no cache.
     */
    private void writeNumRef(String reference, StringWriter writer)
    {
        writer.write("<c:numRef>");
        writer.write("<c:f>" + XmlUtil.encodeXML(reference) + "</c:f>");
        writer.write("<c:numCache/>");
        writer.write("</c:numRef>");
    }

    /**
     * Returns true when the model holds literal values for this series and sub-value and they were
     * written. false tells writeDataRef to fall back to a formula.
     */
    private boolean writeLiteral(Series series, String tag,
                                 int seriesIndex, int subValue,
                                 String type, StringWriter writer)
    {
        ValueArray data = ((ChartDataModel) dataSource).getValueArray(
            seriesIndex, subValue);
        if (data != null)
        {

            writer.write("<" + tag + ">");

            // Type numeric gives numLit; text and any other type give strLit.
            String literalName = type.equalsIgnoreCase("numeric")
                                 ? "c:numLit"
                                 : "c:strLit";

            writer.write("<" + literalName + ">");
            // ptCount uses the column count, but points are written only for columns present in
            // row 0. With a count of 4 and a row of 3 items, ptCount says 4 and three c:pt
            // elements follow.
            int count = data.getColCount();

            writer.write("<c:ptCount val=\"" + count + "\"></c:ptCount>");
            for (int i = 0; i < count; i++)
            {
                if (i < data.m_rows[0].length)
                {
                    writer.write("<c:pt ");
                    writer.write("idx=\"" + i);
                    writer.write("\">");

                    writer.write("<c:v>");

                    CellItem item = data.m_rows[0][i];

                    // Numeric items write getNumber's text. Text items are rendered through the
                    // model's BookGroup and escaped. A type that is neither leaves c:v empty.
                    if (type.equalsIgnoreCase("numeric"))
                        // numbers
                        writer.write(String.valueOf(item.getNumber()));
                    else if (type.equalsIgnoreCase("text"))
                    {
                        // strings
                        TextValue text = new TextValue();
                        item.getText(text, ((ChartDataModel) dataSource).getGroup());
                        writer.write(XmlUtil.encodeXML(text.toString()));
                    }
                    writer.write("</c:v>");
                    writer.write("</c:pt>");
                }
            }
            writer.write("</" + literalName + ">");
            writer.write("</" + tag + ">");
            return true;
        }

        // no literal data; the caller writes a reference instead
        return false;
    }

    /**
     * Placement 0 gives b, 1 tr, 2 t, 3 r and 4 l. Unknown values give null.
     */
    private String legendPositionName(int position)
    {
        switch (position)
        {
            case 0:
                return "b";
            case 1:
                return "tr";
            case 2:
                return "t";
            case 3:
                return "r";
            case 4:
                return "l";
            default:
                return null;
        }
    }

    /**
     * Hidden legends write nothing. Otherwise the order is position, entries, layout, overlay,
     * fill and line, then text properties.
     */
    private void writeLegend(Legend legend,
                             StringWriter writer)
    {
        if (legend.isVisible())
        {
            XmlWriter xmlWriter = new XmlWriter(writer);
            xmlWriter.startElement("c:legend");

            String pos = legendPositionName(legend.getPlacement());
            // not optional
            xmlWriter.startElement("c:legendPos");
            xmlWriter.writeAttribute("val", pos);
            xmlWriter.finishElement();

            // Each legend item is offered to writeLegendEntry with its index, and that method
            // decides whether the item needs an entry.
            int count = legend.getItemCount();
            for (int i = 0; i < count; i++)
            {
                writeLegendEntry(legend.getItemImpl(i), i, xmlWriter);
            }
            writeLayout(legend, writer);
            if (legend.bOverLay != null)
            {
                xmlWriter.startElement("c:overlay");
                xmlWriter.writeAttribute("val", legend.bOverLay.booleanValue());
                xmlWriter.finishElement();
            }
            writeLabelBackDrop(legend, writer);
            writeTxPr(legend, writer);
            xmlWriter.finishElement();
        }
    }

    /**
     * Only hidden entries or entries with their own label get a c:legendEntry. Hidden ones get
     * c:delete and labelled ones get text properties, and one entry can have both.
     */
    private void writeLegendEntry(LegendEntry entry, int index,
                                  XmlWriter xmlWriter)
    {

        // Don't write if this record has no changes
        if (!entry.isVisible() || entry.hasLabel())
        {
            xmlWriter.startElement("c:legendEntry");

            // write the ordinal position
            xmlWriter.write("<c:idx val=\"" + index + "\"/>");
            if (!entry.isVisible())
                writeDeleteEntry(xmlWriter);
            if (entry.hasLabel())
                writeTxPr(entry.getLabelImpl(), xmlWriter.getWriter());
            xmlWriter.finishElement();

        }
    }

    /**
     * The backdrop's fill and line are wrapped in a BackDropFormat, so writeShapeProperties treats
     * them like any other ShapeFormat.
     */
    private void writeBackDrop(BackDrop backDrop,
                               StringWriter writer)
    {
        BackDropFormat format = new BackDropFormat(null, backDrop.getFill(),
                                       backDrop.getLineStyle());
        writeShapeProperties(format, writer);
    }

    /**
     * Applies the same wrapping to a label's own fill and line. It is used for the chart area, the
     * title, the plot area and the legend.
     */
    private void writeLabelBackDrop(ChartLabel element,
                                    StringWriter writer)
    {
        BackDropFormat format = new BackDropFormat(null, element.getFill(),
                                       element.getLineStyle());
        writeShapeProperties(format, writer);
    }

    private void writeShapeProperties(ShapeFormat format,
                                      StringWriter writer)
    {
        XmlWriter xmlWriter = new XmlWriter(writer);
        writeSpPr(format, xmlWriter);
    }

    /**
     * Writes c:spPr only when a used fill or a used line is non-automatic, so a fully automatic
     * format leaves no element. Inside, the fill comes first, then the line, and the shadow effect
     * last.
     */
    private void writeSpPr(ShapeFormat format, XmlWriter xmlWriter)
    {
        // do nothing if the format has nothing to export
        boolean notAuto = (format.isFillUsed() && !format.getFill()
                                                         .isAuto())
                          || (format.isLineUsed() && !format.getPen()
                                                            .isAuto());

        if (notAuto)
        {
            xmlWriter.startElement("c:spPr");
            // A used but automatic fill still reaches writeFillChoice, which returns without
            // output.
            if (format.isFillUsed())
                writeFillChoice(format.getFill(), xmlWriter);
            if (format.isLineUsed())
                writeLine(format.getPen(), xmlWriter);
            writeShadow(format, xmlWriter);
            xmlWriter.finishElement();
        }
    }

    /**
     * A set shadow flag writes one fixed outer shadow in black; there are no other shadow
     * settings.
     */
    private void writeShadow(ShapeFormat format, XmlWriter xmlWriter)
    {
        if (format.isShadow())
        {
            xmlWriter.startElement("a:effectLst");
            // fixed outer shadow
            xmlWriter.write(
                "<a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\"><a:srgbClr val=\"000000\" /></a:outerShdw>");

            xmlWriter.finishElement();
        }
    }

    /**
     * Checks auto, solid, pattern, gradient and transparent in that order and writes at most one
     * fill. A gradient without a stop list, or a fill matching none of the checks, writes nothing.
     */
    private void writeFillChoice(Fill fill, XmlWriter xmlWriter)
    {
        if (fill.isAuto())
        {
            return;
        }
        else if (fill.isSolid())
            writeFill(fill, xmlWriter);
        else if (fill.isPattern())
            writePattern(fill, xmlWriter);
        else if (fill.isGradient())
        {
            GradientStopList stops = fill.getGradientStops();
            if (stops != null)
            {
                new GradientFillWriter().Serialize(xmlWriter,
                                                               stops);
            }
        }
        else if (fill.isTransparent())
        {
            writeNoFill(xmlWriter);
        }
    }

    private void writeNoFill(XmlWriter xmlWriter)
    {
        xmlWriter.startElement("a:noFill");
        xmlWriter.finishElement();
    }

    /**
     * Stored gradient markup, when present, replaces the solid fill and is written as is.
     */
    protected void writeFill(Fill fill, XmlWriter xmlWriter)
    {
        String gradientText = fill.getGradientString();
        if (gradientText != null)
            xmlWriter.write(gradientText);
        else
        {
            writeSolidFill(fill.getForegroundColor(), xmlWriter);
        }
    }

    /**
     * The colour is a palette index that hexColor turns into RGB hex.
     */
    protected void writeSolidFill(int color, XmlWriter xmlWriter)
    {
        xmlWriter.startElement("a:solidFill");
        xmlWriter.startElement("a:srgbClr");
        xmlWriter.writeAttribute("val", hexColor(color));
        xmlWriter.finishElement();
        xmlWriter.finishElement();
    }

    /**
     * Works like writeSolidFill but wraps the colour in the named element, such as a:fgClr or
     * a:bgClr.
     */
    private void writeColorElement(String subName, int color,
                                   XmlWriter xmlWriter)
    {
        xmlWriter.startElement(subName);
        xmlWriter.startElement("a:srgbClr");
        xmlWriter.writeAttribute("val", hexColor(color));
        xmlWriter.finishElement();
        xmlWriter.finishElement();
    }

    /**
     * Resolves the palette index through the chart's palette, which needs chartObject set by
     * SerializeChart, then appends the RGB value as hex with the width 6.
     */
    private String hexColor(int color)
    {
        int rgb = chartObject.getPalette().getRGB(color);
        TextValue value = new TextValue();
        value.appendHex(rgb, 6);
        return value.toString();
    }

    /**
     * Pattern fills write the preset name together with both the foreground and background
     * colours.
     */
    private void writePattern(Fill fill, XmlWriter xmlWriter)
    {
        xmlWriter.startElement("a:pattFill");
        xmlWriter.writeAttribute("prst",
                                 patternName(fill.getPattern()));
        writeColorElement("a:fgClr", fill.getForegroundColor(), xmlWriter);
        writeColorElement("a:bgClr", fill.getBackgroundColor(), xmlWriter);
        xmlWriter.finishElement();
    }

    /**
     * Pattern codes 0 through 47 map to preset names; other codes give null.
     */
    private String patternName(int pattern)
    {
        switch (pattern)
        {
            case 0:
                return "pct5";
            case 1:
                return "pct50";
            case 2:
                return "ltDnDiag";
            case 3:
                return "vert";
            case 4:
                return "dashDnDiag";
            case 5:
                return "zigZag";
            case 6:
                return "divot";
            case 7:
                return "smGrid";
            case 8:
                return "pct10";
            case 9:
                return "pct60";
            case 10:
                return "ltUpDiag";
            case 11:
                return "horz";
            case 12:
                return "dashUpDiag";
            case 13:
                return "wave";
            case 14:
                return "dotGrid";
            case 15:
                return "lgGrid";
            case 16:
                return "pct20";
            case 17:
                return "pct70";
            case 18:
                return "dkDnDiag";
            case 19:
                return "narVert";
            case 20:
                return "dashHorz";
            case 21:
                return "diagBrick";
            case 22:
                return "dotDmnd";
            case 23:
                return "smCheck";
            case 24:
                return "pct25";
            case 25:
                return "pct75";
            case 26:
                return "dkUpDiag";
            case 27:
                return "narHorz";
            case 28:
                return "dashVert";
            case 29:
                return "horzBrick";
            case 30:
                return "shingle";
            case 31:
                return "lgCheck";
            case 32:
                return "pct30";
            case 33:
                return "pct80";
            case 34:
                return "wdDnDiag";
            case 35:
                return "dkVert";
            case 36:
                return "smConfetti";
            case 37:
                return "weave";
            case 38:
                return "trellis";
            case 39:
                return "openDmnd";
            case 40:
                return "pct40";
            case 41:
                return "pct90";
            case 42:
                return "wdUpDiag";
            case 43:
                return "dkHorz";
            case 44:
                return "lgConfetti";
            case 45:
                return "plaid";
            case 46:
                return "sphere";
            case 47:
                return "solidDmnd";
            default:
                return null;
        }
    }

    /**
     * Automatic pens write nothing. Otherwise a:ln gets a width when non-zero, and colour and dash
     * only when the colour is not the default: transparent gives noFill, and any other colour
     * gives a solid fill plus prstDash for non-solid styles.
     */
    private void writeLine(Pen line, XmlWriter xmlWriter)
    {
        if (!line.isAuto())
        {
            xmlWriter.startElement("a:ln");

            int width = line.getWidthEMUs();

            if (width != 0)
                xmlWriter.writeAttribute("w", String.valueOf(width));

            if (!line.isDefaultColor())
            {
                if (line.isTransparent())
                    writeNoFill(xmlWriter);
                else
                {
                    if (!line.isAuto())
                        writeSolidFill(line.getColor(),
                                       xmlWriter);

                    // Style 1 is solid and writes no prstDash. For example, style 4 writes dash.
                    short style = (short) line.getStyle();

                    // solid is the default, anything else needs a preset dash
                    if (style != 1)
                    {
                        xmlWriter.startElement("a:prstDash");
                        xmlWriter.writeAttribute("val", dashName(style));
                        xmlWriter.finishElement();
                    }
                }
            }

            xmlWriter.finishElement();
        }
    }

    /**
     * Dash codes run from 1 through 9; unknown codes give null.
     */
    private String dashName(int dashStyle)
    {
        switch (dashStyle)
        {
            case 1:
                return "solid";
            case 2:
                return "dot";
            case 3:
                return "sysDash";
            case 4:
                return "dash";
            case 5:
                return "dashDot";
            case 6:
                return "lgDash";
            case 7:
                return "lgDashDot";
            case 8:
                return "lgDashDotDot";
            case 9:
                return "sysDashDotDot";
            default:
                return null;
        }
    }

    /**
     * Primary groups write X, Y and, if used, Z, with each axis crossing Y except Y, which crosses
     * X. Secondary groups write only Y then X. A ModelException is printed and the rest of the
     * plot area is still written.
     */
    private void writeAxes(AxisGroup axisGroup,
                           StringWriter writer)
    {
        try
        {
            if (axisGroup.isPrimary())
            {
                writeAxis(axisGroup, AXIS_X, AXIS_Y, writer);
                writeAxis(axisGroup, AXIS_Y, AXIS_X, writer);
                if (axisGroup.usesZAxis())
                    writeAxis(axisGroup, AXIS_Z, AXIS_Y,
                              writer);
            }
            else
            {
                // secondary axes are written Y first
                writeAxis(axisGroup, AXIS_Y, AXIS_X, writer);
                writeAxis(axisGroup, AXIS_X, AXIS_Y, writer);
            }
        }
        catch (ModelException e)
        {
            e.printStackTrace();
        }
    }

    private void writeAxis(AxisGroup axisGroup,
                           int axisNumber, int crossingNumber,
                           StringWriter writer) throws ModelException
    {
        // Any axis number other than Y or Z selects the X axis. The crossing axis can only be Y or
        // X.
        Axis axis = axisNumber == AXIS_Y
                         ? axisGroup.getYAxisImpl()
                         : axisNumber == AXIS_Z
                           ? axisGroup.getZAxisImpl()
                           : axisGroup.getXAxisImpl();

        Axis crossing = crossingNumber == AXIS_Y
                             ? axisGroup.getYAxisImpl()
                             : axisGroup.getXAxisImpl();

        Scale scale = axis.getScale();
        short scaleType = axis.getScale()
                              .getType();

        String name;
        // Scale type 1 gives a value axis, 2 a date axis and 3 a series axis. Type 0 and any other
        // value give a category axis.
        switch (scaleType)
        {
            case 1:
                name = "c:valAx";
                break;
            case 2:
                name = "c:dateAx";
                break;
            case 3:
                name = "c:serAx";
                break;
            default:
                name = "c:catAx";
                break;
        }

        writer.write("<" + name + ">");
        int axisId = axisId(axisGroup, axisNumber);
        writer.write("<c:axId val=\"" + axisId + "\"/>");

        writer.write("<c:scaling>");
        // Category and series scales write only their orientation. Value and date scales also
        // write their limits.
        switch (scaleType)
        {
            case 0:
            case 3:
                writeOrientation(scale, writer);
                break;
            case 1:
                writeValueScaling(axis.getValueScaleImpl(), writer);
                break;
            case 2:
                writeTimeScaling(axis.getTimeScaleImpl(), writer);
                break;
            default:
                break;
        }
        writer.write("</c:scaling>");

        // The secondary category axis (id 1) is always written deleted, and so is any invisible
        // axis.
        if (axisId == 1 || !axis.isVisible())
            writeDelete(writer);

        String axisPos = axisPosition(axisGroup, axisNumber);
        writer.write("<c:axPos val=\"" + axisPos + "\"/>");

        writeLines("c:majorGridlines", axis.getMajorGrid(), writer);
        writeLines("c:minorGridlines", axis.getMinorGrid(), writer);

        // Axis title text comes from the model only when the data source is a ChartDataModel,
        // keyed by axis number and by 0 for primary or 1 for secondary groups. Otherwise
        // writeTitle gets null and relies on the title's own visibility.
        String reference = null;
        if (dataSource instanceof ChartDataModel)
            reference = ((ChartDataModel) dataSource).getAxisTitle((short) axisNumber,
                                                                    axisGroup.isPrimary()
                                                                    ? 0
                                                                    : 1);

        writeTitle(axis.getTitle(), writer, reference);
        writeNumFmt(axis.getLabels(), writer);

        // Tick marks are written only when not in the default style. tickLblPos is always written.
        if (!axis.getMajorTick()
                 .isDefaultStyle())
        {
            writer.write("<c:majorTickMark val=\"" + tickMark(
                axis.getMajorTick().getStyle()) + "\"/>");
        }

        if (!axis.getMinorTick()
                 .isDefaultStyle())
        {
            writer.write("<c:minorTickMark val=\"" + tickMark(
                axis.getMinorTick().getStyle()) + "\"/>");
        }

        int tickLabelPosition = axis.getMajorTick()
                                    .getLabelPosition();

        writer.write("<c:tickLblPos val=\"" + tickLabelPosition(
            tickLabelPosition) + "\"/>");

        writeShapeProperties(axis.getRWLine(), writer);

        writeTxPr(axis.getLabels(), writer);

        // crossAx names the other axis with the same id scheme, and writeCrossing describes where
        // that axis is crossed using its scale.
        writer.write("<c:crossAx val=\"" + axisId(axisGroup,
                                                                crossingNumber) + "\"/>");
        writeCrossing(crossing, axisGroup.isPrimary(), writer);

        // Value axes get major and minor units and display units. Every other scale type gets
        // auto, label offset, the multi-level flag, time units or skips instead.
        if (scaleType == 1)
        {
            // the major and minor units only apply to the value axis
            ValueScale value = axis.getValueScaleImpl();
            if (!value.isAutoMajorUnit())
            {
                writer.write(
                    "<c:majorUnit val=\"" + value.getMajorUnit() + "\"/>");
            }
            if (!value.isAutoMinorUnit())
                writer.write(
                    "<c:minorUnit val=\"" + value.getMinorUnit() + "\"/>");

            // Display unit 0 writes nothing, -1 writes a custom unit from displayUnitValue, and 1
            // through 9 write a built-in name, such as thousands for 2.
            if (value.displayUnit != 0)
            {
                String disp = value.displayUnit
                              == -1
                              ? "<c:custUnit val=\"" + value.displayUnitValue
                                + "\" />"
                              : "<c:builtInUnit val=\"" + builtInUnitName(
                                  value.displayUnit) + "\" />";
                writer.write("<c:dispUnits>" + disp + "</c:dispUnits>");
            }
        }
        else
        {
            // Series axes never get c:auto. A stored flag is written as its Boolean text, true or
            // false; without a stored flag the value 1 is written.
            Boolean isAuto = axis.getAxisAuto();
            if (isAuto != null && scaleType != 3)
            {
                writer.write("<c:auto val=\"" + isAuto + "\"/>");
            }
            else if (scaleType != 3)
            {
                writer.write("<c:auto val=\"1\"/>");
            }

            String noMultiLvlLbl = axis.getNoMultiLvlLbl(); // cat, series

            // A label offset of -1 writes nothing. noMultiLvlLbl is written only on category axes.
            if (scaleType == 0)
            {
                int offset = axis.getSeriesScale().getOffset();
                if (offset != -1)
                {
                    writer.write("<c:lblOffset val=\"" + offset + "\"/>");
                }
                if (noMultiLvlLbl != null)
                    writer.write(
                        "<c:noMultiLvlLbl val=\"" + noMultiLvlLbl + "\"/>");
            }

            // Date axes write a major unit and its time unit only when the major unit is not
            // automatic.
            if (scaleType == 2)
            {
                TimeScale timeScale = axis.getTimeScaleImpl();
                if (!timeScale.isAutoMajorUnit())
                {
                    writer.write("<c:majorUnit val=\"" + timeScale.getMajorUnitInterval() + "\"></c:majorUnit>");
                    writer.write("<c:majorTimeUnit val=\"" + timeUnitName(
                        timeScale.getMajorUnitType()) + "\"></c:majorTimeUnit>");
                }

            }
            else
            {
                // Category and series axes without a noMultiLvlLbl value get tickLblSkip and
                // tickMarkSkip from the series scale.
                if (noMultiLvlLbl == null)
                {
                    if (scaleType == 0
                        || scaleType == 3)
                    {
                        SeriesScale seriesScale = axis.getSeriesScale();
                        writer.write("<c:tickLblSkip val=\"" + seriesScale.getTickLabelFrequency() + "\"/>");
                        writer.write("<c:tickMarkSkip val=\"" + seriesScale.getTickFrequency() + "\"/>");
                    }
                }
            }
        }

        writer.write("</" + name + ">");
    }

    /**
     * Codes 1 through 9 run from hundreds to trillions. The caller filters out 0 and handles -1 as
     * a custom unit.
     */
    private String builtInUnitName(int builtInUnit)
    {
        switch (builtInUnit)
        {
            case 1:
                return "hundreds";
            case 2:
                return "thousands";
            case 3:
                return "tenThousands";
            case 4:
                return "hundredThousands";
            case 5:
                return "millions";
            case 6:
                return "tenMillions";
            case 7:
                return "hundredMillions";
            case 8:
                return "billions";
            case 9:
                return "trillions";
            default:
                return null;
        }
    }

    /**
     * Unit codes 0 to 4 all become days, 5 and 6 become months, and 7 becomes years.
     */
    private String timeUnitName(int unitType)
    {
        switch (unitType)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return "days";
            case 5:
            case 6:
                return "months";
            case 7:
                return "years";
            default:
                return null;
        }
    }

    /**
     * Reverse order writes maxMin; otherwise minMax is written.
     */
    private void writeOrientation(Scale scale,
                                  StringWriter writer)
    {
        String value = scale.isReverseOrder()
                       ? "maxMin"
                       : "minMax";
        writer.write("<c:orientation val=\"" + value + "\"/>");
    }

    /**
     * Logarithmic scales always use base 10. Maximum and minimum are written only when not
     * automatic. A ModelException is printed, and scaling output stops at that point.
     */
    private void writeValueScaling(ValueScale scale,
                                   StringWriter writer)
    {
        try
        {
            if (scale.isLogarithmic())
                writer.write("<c:logBase val=\"10\"/>");
            writeOrientation(scale, writer);

            if (!scale.isAutoMaximum())
                writer.write(
                    "<c:max val=\"" + scale.getMaximum() + "\"/>");
            if (!scale.isAutoMinimum())
                writer.write(
                    "<c:min val=\"" + scale.getMinimum() + "\"/>");
        }
        catch (ModelException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Date scales write orientation, then maximum and minimum when not automatic. A ModelException
     * is printed, and output stops at that point.
     */
    private void writeTimeScaling(TimeScale scale,
                                  StringWriter writer)
    {
        try
        {
            writeOrientation(scale, writer);

            if (!scale.isAutoMaximum())
                writer.write("<c:max val=\"" + scale.getMaximum() + "\"></c:max>");
            if (!scale.isAutoMinimum())
                writer.write("<c:min val=\"" + scale.getMinimum() + "\"></c:min>");
        }
        catch (ModelException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Codes 0 none, 1 low, 2 high and 3 nextTo; other codes give null.
     */
    private String tickLabelPosition(int position)
    {
        switch (position)
        {
            case 0:
                return "none";
            case 1:
                return "low";
            case 2:
                return "high";
            case 3:
                return "nextTo";
            default:
                return null;
        }
    }

    /**
     * Codes 0 cross, 1 in, 2 none and 3 out; other codes give null.
     */
    private String tickMark(int style)
    {
        switch (style)
        {
            case 0:
                return "cross";
            case 1:
                return "in";
            case 2:
                return "none";
            case 3:
                return "out";
            default:
                return null;
        }
    }

    /**
     * For Y axes, orientation and group choose the side: vertical gives l or r and horizontal
     * gives b or t, for primary or secondary. For X and Z axes the X axis alone decides, giving l
     * or b whatever the group.
     */
    private String axisPosition(AxisGroup axisGroup,
                                int axisType)
    {
        if (axisType == AXIS_Y)
        {
            boolean primary = axisGroup.isPrimary();
            return axisGroup.getYAxisImpl().isVertical()
                   ? primary
                     ? "l"
                     : "r"
                   : primary
                     ? "b"
                     : "t";
        }
        return axisGroup.getXAxisImpl().isVertical()
               ? "l"
               : "b";
    }

    /**
     * axis is the crossing axis passed in by writeAxis, and its scale supplies the crossing rule.
     * A secondary X crossing always writes max. Otherwise auto intersection gives autoZero, a max
     * or min flag gives that name, and anything else a numeric crossesAt.
     */
    private void writeCrossing(Axis axis,
                               boolean primary, StringWriter writer) throws ModelException
    {
        Scale scale = axis.getScale();

        String crossName = crossesName(scale);

        // secondary x axis is always max
        if (axis.getType() == AXIS_X && !primary)
        {
            writer.write("<c:crosses val=\"max\"></c:crosses>");
        }
        else
        {
            if (scale.m_bAutoIntersection)
            {
                writer.write("<c:crosses val=\"autoZero\"></c:crosses>");
            }
            else if (crossName != null)
            {
                writer.write(
                    "<c:crosses val=\"" + crossName + "\"></c:crosses>");
            }
            else
            {
                writer.write(
                    "<c:crossesAt val=\"" + scale.getIntersection()
                    + "\"></c:crossesAt>");
            }
        }

        // crossBetween is added when the crossing axis has a category scale (type 0): between when
        // cross-between is set, midCat otherwise.
        if (scale.getType() == 0)
        {
            CategoryScale category = axis.getCategoryScaleImpl();
            String value = category.isCrossBetween()
                           ? "between"
                           : "midCat";
            writer.write(
                "<c:crossBetween val=\"" + value + "\"></c:crossBetween>");
        }
    }

    /**
     * Checks max before min before auto intersection. Null means an explicit crossing value is
     * used.
     */
    private String crossesName(Scale scale)
    {
        if (scale.isCrossMax())
            return "max";
        else if (scale.m_bCrossMin)
            return "min";
        else if (scale.m_bAutoIntersection)
            return "autoZero";
        return null;
    }

    /**
     * A formula title with known text becomes a string reference holding that text as its formula.
     * Every other label gets rich text through TextContainerWriter.
     */
    private void writeTextBody(ChartLabel element,
                               XmlWriter xmlWriter, String autoTitle)
    {
        // if there is a formula, write it raw
        if (element instanceof Title
            && ((Title) element).isFormula() && autoTitle != null)
        {
            xmlWriter.startElement("c:tx");
            xmlWriter.startElement("c:strRef");
            xmlWriter.startElement("c:f");
            xmlWriter.writeText(XmlUtil.encodeXML(autoTitle));
            xmlWriter.finishElement();
            xmlWriter.finishElement();
            xmlWriter.finishElement();
        }
        else
        {
            xmlWriter.startElement("c:tx");
            xmlWriter.startElement("c:rich");
            writeRichText(element, xmlWriter);
            xmlWriter.finishElement();
            xmlWriter.finishElement();
        }
    }

    /**
     * Unlike bar charts, line and area groupings have no clustered option.
     */
    private void writeGrouping(PlotGroup group,
                               StringWriter writer)
    {
        String grouping = group.isStacked()
                          ? group.isPercent()
                            ? "percentStacked"
                            : "stacked"
                          : "standard";

        writer.write("<c:grouping val=\"" + grouping + "\"/>");
    }

    /**
     * Elevation, height and rotation are each compared with a fixed value (15, 100 and 20) and
     * left out when equal. Without perspective, depthPercent is always written along with rAngAx.
     * With perspective, depth appears only when it is not 100, and perspective holds the distance.
     */
    private void writeView3D(View3D view, StringWriter writer)
    {
        writer.write("<c:view3D>");

        // 3d attributes
        boolean perspective = view.doUsePerspective();

        int rotationX = view.getElevation();
        if (rotationX != 15)
            writer.write("<c:rotX val=\"" + rotationX + "\"></c:rotX>");

        int heightPercent = view.getHeightRatio();
        if (heightPercent != 100)
            writer.write(
                "<c:hPercent val=\"" + heightPercent + "\"></c:hPercent>");

        int rotationY = view.getRotation();
        if (rotationY != 20)
            writer.write("<c:rotY val=\"" + rotationY + "\"></c:rotY>");

        int depth = view.getDepthRatio();

        if (!perspective || depth != 100)
            writer.write(
                "<c:depthPercent val=\"" + depth + "\"></c:depthPercent>");

        if (!perspective)
            writer.write("<c:rAngAx val=\"1\"></c:rAngAx>");
        else
            writer.write(
                "<c:perspective val=\"" + view.getDistance() + "\"></c:perspective>");

        writer.write("</c:view3D>");
    }

    /**
     * The gap width inside up/down bars is always 150, never the group's own gap width.
     */
    private void writeUpDownBars(PlotGroup group,
                                 StringWriter writer)
    {
        // up down bars are 2D only
        if (!group.do3Dimensional() && group.isUpDownBarsVisible())
        {
            writer.write("<c:upDownBars>");

            // fixed gap width for up/down bars
            int gapWidth = 150;
            writer.write(
                "<c:gapWidth val=\"" + gapWidth + "\"></c:gapWidth>");
            writeUpBars(group, writer);
            writeDownBars(group, writer);

            writer.write("</c:upDownBars>");
        }
    }

    /**
     * Throws AssertionError if called for a group whose up/down bars are hidden; writeUpDownBars
     * checks this before calling.
     */
    private void writeUpBars(PlotGroup group,
                             StringWriter writer)
    {
        if (!group.isUpDownBarsVisible())
            throw new AssertionError();
        writer.write("<c:upBars>");
        writeBackDrop(group.getStockUpBars(),
                        writer);
        writer.write("</c:upBars>");
    }

    /**
     * Has the same guard as writeUpBars, and writes the down-bar backdrop.
     */
    private void writeDownBars(PlotGroup group,
                               StringWriter writer)
    {
        if (!group.isUpDownBarsVisible())
            throw new AssertionError();
        writer.write("<c:downBars>");
        writeBackDrop(group.getStockDownBars(),
                        writer);
        writer.write("</c:downBars>");
    }

    /**
     * Text properties are written only when the label has text; writeText supplies the body.
     */
    private void writeTxPr(ChartLabel label,
                           StringWriter writer)
    {
        if (label.getText() != null)
        {
            // start the text props

            writer.write("<c:txPr>");
            writeText(label, writer);
            writer.write("</c:txPr>");
        }
    }

    /**
     * A fresh TextContainerWriter is built on each call, given the workbook and this writer.
     */
    private void writeText(ChartLabel element,
                           StringWriter writer)
    {
        XmlWriter xmlWriter = new XmlWriter(writer);
        TextContainerWriter exporter = new TextContainerWriter(workbook, this);

        exporter.writeTextContainer(element,
                                                                 xmlWriter);
    }

    /**
     * Works like writeText but writes into the caller's XmlWriter, and is used inside c:rich.
     */
    private void writeRichText(ChartLabel element,
                               XmlWriter xmlWriter)
    {
        TextContainerWriter exporter = new TextContainerWriter(workbook, this);

        exporter.writeTextContainer(element,
                                                                 xmlWriter);
    }
}
