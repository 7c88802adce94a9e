package drawing;

/**
 * The line style of a border or a line. The colour is a palette index, -1 for the default colour.
 */
public class Pen
{
	public boolean m_bAuto = true;
	public boolean m_bTransparent;
	public int m_color = -1;
	/** Dash code: 1 solid, 2 dot, 3 sysDash, 4 dash, 5 dashDot, 6 lgDash, 7 lgDashDot, 8 lgDashDotDot, 9 sysDashDotDot. */
	public int m_style = 1;
	/** Width in points; 0 for the default width. */
	public double m_width;

	public void set(int nColor, int nStyle, double dWidth)
	{
		// Any explicit set leaves automatic mode and leaves m_bTransparent untouched.
		m_bAuto = false;
		m_color = nColor;
		m_style = nStyle;
		m_width = dWidth;
	}

	public boolean isAuto()
	{
		return m_bAuto;
	}

	public boolean isTransparent()
	{
		return m_bTransparent;
	}

	public boolean isDefaultColor()
	{
		// A transparent pen never reports the default colour, whatever m_color holds.
		return !m_bTransparent && m_color < 0;
	}

	public int getColor()
	{
		return m_color;
	}

	public int getStyle()
	{
		return m_style;
	}

	/** The width in EMU, 12700 to the point. */
	public int getWidthEMUs()
	{
		// For example, 0.75 pt is 9525 EMU. A width of 0 stays 0, the default width.
		return (int) Math.round(m_width * 12700);
	}
}
