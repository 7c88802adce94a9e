package chart;

/**
 * The data of one series: part 0 its name, 1 its values (y values), 2 its categories (x values),
 * 3 its bubble sizes.
 */
public class SeriesData
{
	public final SubValue[] m_parts = {new SubValue(), new SubValue(), new SubValue(), new SubValue()};
	/** The series name: literal text, or the text of the name's cell. */
	public String m_text;

	public SubValue getSubValue(int k)
	{
		// k must be 0 to 3: name, values, categories, bubble sizes. Any other k throws.
		return m_parts[k];
	}

	public String getSeriesText()
	{
		return m_text;
	}
}
