package chart;

/**
 * The 3-D view of a chart, with the defaults rotX 15, hPercent 100, rotY 20, depth 100.
 */
public class View3D
{
	/** Right-angle axes, written as rAngAx; otherwise m_distance is the perspective. */
	public boolean m_bRightAngle = true;
	public int m_elevation = 15;
	public int m_heightRatio = 100;
	public int m_rotation = 20;
	public int m_depthRatio = 100;
	/**
	 * The perspective, used when m_bRightAngle is false. It is 30 by default.
	 */
	public int m_distance = 30;

	public boolean doUsePerspective()
	{
		// Perspective is the opposite of right-angle axes, so it is off by default.
		return !m_bRightAngle;
	}

	public int getElevation()
	{
		return m_elevation;
	}

	public int getHeightRatio()
	{
		return m_heightRatio;
	}

	public int getRotation()
	{
		return m_rotation;
	}

	public int getDepthRatio()
	{
		return m_depthRatio;
	}

	public int getDistance()
	{
		return m_distance;
	}
}
