package format;

import drawing.Fill;
import drawing.Pen;

/**
 * The format of a shape: a fill and a line, each null when the shape kind has none, and a shadow.
 */
public class ShapeFormat
{
	protected Fill m_fill;
	protected Pen m_pen;
	public boolean m_bShadow;

	public ShapeFormat(Fill aFill, Pen aPen)
	{
		m_fill = aFill;
		m_pen = aPen;
	}

	public boolean isFillUsed()
	{
		return m_fill != null;
	}

	public Fill getFill()
	{
		return m_fill;
	}

	public boolean isLineUsed()
	{
		return m_pen != null;
	}

	public Pen getPen()
	{
		return m_pen;
	}

	public boolean isShadow()
	{
		return m_bShadow;
	}

	/** True when fill and line are automatic and there is no shadow. */
	public boolean isDefaultFormat()
	{
		// A null fill or pen counts as automatic, since the shape kind has none.
		return (m_fill == null || m_fill.isAuto()) && (m_pen == null || m_pen.isAuto()) && !m_bShadow;
	}
}
