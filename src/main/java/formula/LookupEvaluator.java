package formula;

/**
 * FREQUENCY(data_array, bins_array): a column with, for each bin in its order, the count of the
 * data numbers above the next lower bin up to the bin, and last the count above the highest bin.
 * Of equal bins the first gets the count.
 */
class LookupEvaluator extends RangeEvaluator
{
	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		// The bins are collected and copied first, because collecting the data afterwards reuses
		// values.
		evaluate(aState, a, i + 1, 1);
		if (a[i + 1].isError())
		{
			a[i].setError(a[i + 1].getError());
			return;
		}
		double[] bins = java.util.Arrays.copyOf(values, valueCount);
		evaluate(aState, a, i, 1);
		if (a[i].isError())
			return;
		int[] counts = new int[bins.length + 1];
		for (int k = 0; k < valueCount; k++)
		{
			// best starts at the overflow slot. The lowest bin at or above the value wins; the
			// strict < keeps the first of equal bins.
			int best = bins.length;
			for (int b = 0; b < bins.length; b++)
				if (values[k] <= bins[b] && (best == bins.length || bins[b] < bins[best]))
					best = b;
			counts[best]++;
		}
		core.ValueArray result = a[i].makeRWArray(counts.length, 1);
		for (int b = 0; b < counts.length; b++)
			result.getValue(b, 0).setValue(counts[b]);
	}
}
