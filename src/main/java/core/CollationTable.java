package core;

/**
 * Collation weights: the primary weight of a char ignores its case.
 */
public class CollationTable
{
	private static final CollationTable s_table = new CollationTable();

	public static CollationTable getWeightTable(AppContext aContext)
	{
		return s_table;
	}

	public int getWeight(char c)
	{
		return Character.toUpperCase(Character.toLowerCase(c));
	}

	public int[] getWeights(String s)
	{
		int[] w = new int[s.length()];
		for (int i = 0; i < w.length; i++)
			w[i] = getWeight(s.charAt(i));
		return w;
	}
}
