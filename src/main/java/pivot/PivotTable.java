package pivot;

/**
 * A pivot table, as far as a chart that draws from one needs it: its name.
 */
public class PivotTable
{
	public String m_name;

	public PivotTable(String sName)
	{
		m_name = sName;
	}

	/**
	 * Returns the name as given to the constructor; null is kept.
	 */
	public String getName()
	{
		return m_name;
	}
}
