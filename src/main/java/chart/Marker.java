package chart;

import drawing.Fill;
import drawing.Pen;
import format.ShapeFormat;

/**
 * The marker of a line or scatter series, or of one point. Automatic by default.
 */
public class Marker
{
	public boolean m_bAuto = true;
	/** 0 none, 1 square, 2 diamond, 3 triangle, 4 x, 5 star, 6 dot, 7 dash, 8 circle, 9 plus. */
	public int m_style;
	public int m_size = 5;
	public final Fill m_fill = new Fill();
	public final Pen m_pen = new Pen();

	/**
	 * Setting a style and size turns the marker explicit. Nothing here sets m_bAuto back to true.
	 */
	public void set(int nStyle, int nSize)
	{
		m_bAuto = false;
		m_style = nStyle;
		m_size = nSize;
	}

	/** The marker as drawn for the given series; an automatic one stays automatic. */
	public RWMarkerImpl getRWMarker(int nSeries)
	{
		// Each call gives a new view. The view reads this marker's fields live, so later changes
		// show through it.
		return new RWMarkerImpl();
	}

	public class RWMarkerImpl extends ShapeFormat
	{
		RWMarkerImpl()
		{
			// Passes this marker's own fill and pen to the format.
			super(Marker.this.m_fill, Marker.this.m_pen);
		}

		public boolean isAuto()
		{
			return m_bAuto;
		}

		public int getStyle()
		{
			return m_style;
		}

		public int getSize()
		{
			return m_size;
		}
	}
}
