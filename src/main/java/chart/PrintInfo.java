/*
 * Holds a chart's page setup as public fields with matching getters, starting from letter paper,
 * 0.75 top and bottom, 0.7 side and 0.3 header and footer margins, one copy and automatic
 * numbering from page 1.
 */
package chart;

/**
 * The page setup of a chart. Margins are in inches.
 */
public class PrintInfo
{
	public static short kPaperLetter = 1;

	/**
	 * Takes kPaperLetter's value when each object is made; a later change to that static field
	 * leaves existing objects alone.
	 */
	public short m_paperSize = kPaperLetter;
	public double m_bottom = 0.75, m_left = 0.7, m_right = 0.7, m_top = 0.75, m_header = 0.3, m_footer = 0.3;
	public int m_startPage = 1;
	public boolean m_bLandscape, m_bNoColor, m_bAutoPageNumbering = true;
	/** Horizontal and vertical dpi, 0 for the default. */
	public short m_sRes, m_sVRes;
	public int m_copies = 1;

	public short getPaperSize()
	{
		return m_paperSize;
	}

	public double getBottomMargin()
	{
		return m_bottom;
	}

	public double getLeftMargin()
	{
		return m_left;
	}

	public double getRightMargin()
	{
		return m_right;
	}

	public double getTopMargin()
	{
		return m_top;
	}

	public double getHeaderMargin()
	{
		return m_header;
	}

	public double getFooterMargin()
	{
		return m_footer;
	}

	public int getStartPageNumber()
	{
		return m_startPage;
	}

	public boolean isLandscape()
	{
		return m_bLandscape;
	}

	public boolean isNoColor()
	{
		return m_bNoColor;
	}

	public boolean isAutoPageNumbering()
	{
		return m_bAutoPageNumbering;
	}

	public int getNumCopies()
	{
		return m_copies;
	}
}
