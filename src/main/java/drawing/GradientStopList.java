package drawing;

import java.util.ArrayList;

/**
 * The stops of a gradient fill, each a position (0 to 100000) and an RGB colour, with the
 * gradient's direction: a linear angle, or a path shape.
 */
public class GradientStopList
{
	public final ArrayList<int[]> m_stops = new ArrayList<>();
	/** Angle of a linear gradient, in degrees. */
	public double m_angle;
	/** "circle", "rect" or "shape" for a path gradient; null for a linear one. */
	public String m_path;

	public GradientStopList add(int nPos, int nRGB)
	{
		// Stops are written in the order added; nothing sorts them by position.
		m_stops.add(new int[]{nPos, nRGB});
		return this;
	}
}
