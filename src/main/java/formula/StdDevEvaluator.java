package formula;

import core.CellItem;
import core.ValueArray;

/**
 * LARGE(array, k): the kth largest number; k is rounded up and must be from 1 to the count. An
 * array of k, as in an array formula, gives an array of one result for each k.
 */
class StdDevEvaluator extends RangeEvaluator
{
	/** False for SMALL, which counts from the smallest. */
	boolean m_bLargest = true;

	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		// An array of k goes into a writable array, since each element is replaced below by its
		// own result.
		ValueArray ks = a[i + 1].isEitherArray() ? a[i + 1].makeRWArray() : null;
		if (ks == null && !a[i + 1].checkNumber(aState))
		{
			aState.propagateError(2, i);
			return;
		}
		evaluate(aState, a, i, 1);
		if (a[i].isError())
			return;
		// Sorted ascending, so the kth largest sits at valueCount - k and the kth smallest at k -
		// 1.
		java.util.Arrays.sort(values, 0, valueCount);
		if (ks == null)
		{
			kth(a[i], a[i + 1].m_nNumber);
			return;
		}
		for (int r = 0; r < ks.getRowCount(); r++)
			for (int c = 0; c < ks.getColCount(); c++)
				if (ks.getValue(r, c).checkNumber(aState.m_calcEngine.m_group))
					kth(ks.getValue(r, c), ks.getValue(r, c).m_nNumber);
		// The results were written into the elements of ks, and this hands them to the result.
		a[i].makeRWArray().copy(ks);
	}

	/** Sets the kth number, or error 6 for a k outside 1 to the count. */
	private void kth(CellItem aRes, double k)
	{
		// Rounded up before the range check: k 2.1 becomes 3, and with 5 values LARGE reads
		// values[2].
		k = Math.ceil(k);
		if (k < 1 || k > valueCount)
			aRes.setError(6);
		else
			aRes.setValue(values[m_bLargest ? valueCount - (int) k : (int) k - 1]);
	}
}
