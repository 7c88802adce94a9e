package formula;

import core.AppContext;
import core.CellItem;

/**
 * Collects the numbers of a list of arguments, in their order, into a row of a writable array in
 * the first argument. Numbers given directly count, as do logicals and number texts; of references
 * and arrays only the numbers count, unless m_bAll is set (the A-functions): then a logical counts
 * as 1 or 0 and a text as 0. The first error met is the result. The statistics helpers extend it
 * and put their result in place of the array.
 */
class RangeEvaluator extends NumberEnumerator
{
	int valueCount;
	double[] values = new double[16];
	boolean m_bAll;

	public void evaluate(CalcState aState, EvalArgument[] a, int i, int nArgs)
	{
		aState.evaluateList(this, nArgs, i, false);
	}

	@Override
	void init()
	{
		valueCount = 0;
		// m_nError is reset as well, so a second collection, as FREQUENCY makes, starts without an
		// error.
		m_nError = 0;
	}

	@Override
	void enumerate(AppContext aContext, CellItem aCell)
	{
		// && binds tighter than ||, so a number always counts and a logical only with m_bAll.
		if (aCell.isNumber() || m_bAll && aCell.isLogical())
			add(aCell.m_nNumber);
		else if (m_bAll && aCell.isText())
			add(0);
	}

	@Override
	void add(double d)
	{
		if (valueCount == values.length)
			values = java.util.Arrays.copyOf(values, 2 * valueCount);
		values[valueCount++] = d;
	}

	@Override
	void finish(EvalArgument aRes)
	{
		if (m_nError != 0)
			aRes.setError(m_nError);
		else
			result(aRes);
	}

	/** Writes the numbers into row 0 of the result's array. */
	void result(EvalArgument aRes)
	{
		// An empty list gives a 1 by 0 array.
		CellItem[] row = aRes.makeRWArray(1, valueCount).getRow(0);
		for (int k = 0; k < valueCount; k++)
			row[k].setValue(values[k]);
	}

	double mean()
	{
		double sum = 0;
		for (int k = 0; k < valueCount; k++)
			sum += values[k];
		// Without values this is 0/0, NaN, which setResult turns into an error.
		return sum / valueCount;
	}

	/** The sum of the deviations from the mean to the power p; p = 1 sums their absolute values. */
	double deviations(int p)
	{
		double m = mean(), sum = 0;
		for (int k = 0; k < valueCount; k++)
			sum += p == 1 ? Math.abs(values[k] - m) : Math.pow(values[k] - m, p);
		return sum;
	}

	/** The variance: of the sample (nLess 1) or of the population (nLess 0). */
	double variance(int nLess)
	{
		// With nLess 1, the values 1, 2, 3 give 2 / 2 = 1.
		return deviations(2) / (valueCount - nLess);
	}

	/** Sets the value, or the error with fewer than nMin values or when the value is no number. */
	void setResult(EvalArgument aRes, double d, int nMin, int nError)
	{
		if (valueCount < nMin || Double.isNaN(d) || Double.isInfinite(d))
			aRes.setError(nError);
		else
			aRes.setValue(d);
	}
}
