package chart;

import drawing.Fill;
import drawing.Pen;

/**
 * The area format of a chart element: fill and border.
 */
public class BackDrop
{
	/**
	 * Both are made at construction, so the getters never return null.
	 */
	public final Fill m_fill = new Fill();
	public final Pen m_pen = new Pen();

	public Fill getFill()
	{
		return m_fill;
	}

	public Pen getLineStyle()
	{
		return m_pen;
	}
}
