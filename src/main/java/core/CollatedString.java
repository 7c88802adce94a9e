/*
 * Pairs a string with the weights its collation table gave it when constructed; toString returns
 * the text.
 */
package core;

/**
 * A string with its collation weights.
 */
public class CollatedString
{
	public final String m_text;
	public final int[] m_weights;

	public CollatedString(CollationTable aTable, String sText)
	{
		m_text = sText;
		m_weights = aTable.getWeights(sText);
	}

	@Override
	public String toString()
	{
		return m_text;
	}
}
