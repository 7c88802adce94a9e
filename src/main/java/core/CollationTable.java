package core;

import java.text.Normalizer;

/**
 * Collation weights: the weight of a char ignores its case and puts an accented letter right after
 * its base letter; distinct letters keep distinct weights.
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
		char base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
		// The base letter fills the high half, centred so that the ints keep the order.
		return (fold(base) - 0x8000) << 16 | fold(c);
	}

	private static int fold(char c)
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
