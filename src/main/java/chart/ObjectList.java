package chart;

import java.util.ArrayList;

/**
 * A list of chart objects.
 */
public class ObjectList extends ArrayList<Object>
{
	public int getSize()
	{
		return size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
	 */
	public Object getObject(int i)
	{
		return get(i);
	}
}
