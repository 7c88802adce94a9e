package formula;

/** SMALL(array, k): the kth smallest number. */
class ConvertEvaluator extends StdDevEvaluator
{
	ConvertEvaluator()
	{
		// With m_bLargest false, k counts from the smallest number.
		m_bLargest = false;
	}
}
