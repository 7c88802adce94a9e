package core;

import java.text.Normalizer;

/**
 * Collation weights: the weight of a char ignores its case and puts an accented letter right after
 * its base letter; distinct letters keep distinct weights. The weights of a string compare the base
 * letters first and the accents only where all base letters tie.
 */
public class CollationTable
{
	private static final CollationTable s_table = new CollationTable();

	public static CollationTable getWeightTable(AppContext aContext)
	{
		// Every context gets the same shared table.
		return s_table;
	}

	public int getWeight(char c)
	{
		// NFD puts the base letter first. Example: é gives e, so é weighs just after e.
		char base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).charAt(0);
		// The base letter fills the high half, centred so that the ints keep the order.
		return (fold(base) - 0x8000) << 16 | fold(c);
	}

	private static int fold(char c)
	{
		// Lower case, then upper case, so every case form of a letter folds to one value.
		return Character.toUpperCase(Character.toLowerCase(c));
	}

	public int[] getWeights(String s)
	{
		// The base letters (high halves), a mark below them all, then the full weights for ties.
		int n = s.length();
		int[] w = new int[2 * n + 1];
		// The mark is below every base weight, so a string that is a prefix of another sorts
		// first.
		w[n] = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++)
			w[i] = (w[n + 1 + i] = getWeight(s.charAt(i))) >> 16;
		return w;
	}
}
