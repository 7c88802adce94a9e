package chart;

/**
 * The location of a chart element.
 */
public class ChartLocation
{
	public final RWLocation m_rw = new RWLocation();

	public RWLocation getRWLocation()
	{
		return m_rw;
	}

	/**
	 * Position and size as fractions of the chart (0 to 1); automatic by default. With m_bOffset
	 * the position is an offset from the automatic one.
	 */
	public static class RWLocation
	{
		public boolean m_bAutoLocation = true;
		public boolean m_bAutoSize = true;
		public boolean m_bOffset;
		public boolean m_bInner;
		/**
		 * m_x and m_y are a position, or with m_bOffset an offset: 0.1 moves a tenth of the chart
		 * across.
		 */
		public double m_x, m_y, m_width, m_height;

		public boolean isAutoLocation()
		{
			return m_bAutoLocation;
		}

		public boolean isAutoSize()
		{
			return m_bAutoSize;
		}

		public boolean usesOffset()
		{
			return m_bOffset;
		}

		public boolean isInner()
		{
			return m_bInner;
		}

		/**
		 * getXOffset and getX read the same field; m_bOffset says which one it means.
		 */
		public double getXOffset()
		{
			return m_x;
		}

		public double getYOffset()
		{
			return m_y;
		}

		public double getX()
		{
			return m_x;
		}

		public double getY()
		{
			return m_y;
		}

		public double getWidth()
		{
			return m_width;
		}

		public double getHeight()
		{
			return m_height;
		}
	}
}
