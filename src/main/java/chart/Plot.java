package chart;

/**
 * The plot area: its chart groups, axis groups, 3-D view, floor and walls.
 */
public class Plot
{
	public final ChartLabel m_label = new ChartLabel();
	public final PlotChart m_chart = new PlotChart();
	public final View3D m_view3D = new View3D();
	public final BackDrop m_floor = new BackDrop(), m_walls = new BackDrop();
	private final ObjectList m_groups = new ObjectList();
	/**
	 * Slot 0, the primary axis group, always exists. Slot 1 is made on first use by getAxesImpl.
	 */
	private final AxisGroup[] m_axes = {new AxisGroup(true), null};

	/** Adds a chart group of the given type on the primary (0) or secondary (1) axis group. */
	public PlotGroup addGroup(int nType, int nAxes)
	{
		// Adding a group on axes 1 also creates the secondary axis group, so getAxesCount becomes
		// 2.
		PlotGroup group = new PlotGroup(nType, getAxesImpl(nAxes));
		m_groups.add(group);
		return group;
	}

	/** True when a chart group is 3-D. */
	public boolean do3Dimensional()
	{
		for (Object group : m_groups)
			if (((PlotGroup) group).do3Dimensional())
				return true;
		return false;
	}

	/**
	 * Returns the live list, not a copy, so adding to it adds groups to the plot.
	 */
	public ObjectList getPlotGroups(boolean bAll)
	{
		return m_groups;
	}

	/** Axis group i, the secondary one made when missing. */
	public AxisGroup getAxesImpl(int i)
	{
		// Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
		if (m_axes[i] == null)
			m_axes[i] = new AxisGroup(false);
		return m_axes[i];
	}

	public int getAxesCount()
	{
		// 2 only once the secondary axis group has been asked for.
		return m_axes[1] == null ? 1 : 2;
	}

	public View3D getThreed()
	{
		return m_view3D;
	}

	public BackDrop getFloor()
	{
		return m_floor;
	}

	public BackDrop getWalls()
	{
		return m_walls;
	}
}
