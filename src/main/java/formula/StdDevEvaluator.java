package formula;

/** LARGE(array, k): the kth largest number; k is rounded up and must be from 1 to the count. */
class StdDevEvaluator extends RangeEvaluator
{
	/** False for SMALL, which counts from the smallest. */
	boolean m_bLargest = true;

	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		if (!a[i + 1].checkNumber(aState))
		{
			aState.propagateError(2, i);
			return;
		}
		double k = Math.ceil(a[i + 1].m_nNumber);
		evaluate(aState, a, i, 1);
		if (a[i].isError())
			return;
		if (k < 1 || k > valueCount)
		{
			a[i].setError(6);
			return;
		}
		java.util.Arrays.sort(values, 0, valueCount);
		a[i].setValue(values[m_bLargest ? valueCount - (int) k : (int) k - 1]);
	}
}
