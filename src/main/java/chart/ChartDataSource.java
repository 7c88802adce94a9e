package chart;

/**
 * The source of a chart's series data.
 */
public interface ChartDataSource
{
}
