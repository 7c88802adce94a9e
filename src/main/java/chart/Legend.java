package chart;

import java.util.ArrayList;

/**
 * The legend: shown at the right by default.
 */
public class Legend extends ChartLabel
{
	/** Placement: 0 bottom, 1 top right, 2 top, 3 right, 4 left. */
	public int m_placement = 3;
	private final ArrayList<LegendEntry> m_entries = new ArrayList<>();

	public Legend()
	{
		// A ChartLabel starts hidden, so the legend turns itself on.
		m_bVisible = true;
	}

	public int getPlacement()
	{
		return m_placement;
	}

	public int getItemCount()
	{
		return m_entries.size();
	}

	/** Entry i, made with the ones before it when missing. */
	public LegendEntry getItemImpl(int i)
	{
		// getItemImpl(2) on an empty legend adds entries 0, 1 and 2, all visible.
		while (m_entries.size() <= i)
			m_entries.add(new LegendEntry());
		return m_entries.get(i);
	}
}
