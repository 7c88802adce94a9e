package app.chart.xml;

/**
 * Gives the title of a chart: its text, or the reference of its cell when the title is linked.
 */
public interface TitleSource
{
	/**
	 * For a linked title this is the cached reference text, not the cell's value.
	 */
	String getTitle();
}
