/*
 * Keeps one sheet's areas in the order they were added; getArea takes an index from 0 to below
 * getAreaCount.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * A region: several areas on one sheet.
 */
public class MultiArea
{
	public Sheet m_sheet;
	private final List<CellRange> m_areas = new ArrayList<>();

	public int getAreaCount()
	{
		return m_areas.size();
	}

	public CellRange getArea(int i)
	{
		return m_areas.get(i);
	}

	public void addArea(CellRange aRange)
	{
		m_areas.add(aRange);
	}

	public void clear()
	{
		m_areas.clear();
	}
}
