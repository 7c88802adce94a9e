package formula;

import core.ValueArray;

/**
 * Numerical helpers.
 */
public class MathUtil
{
	public static double floor(double d)
	{
		return Math.floor(d);
	}

	public static double fabs(double d)
	{
		return Math.abs(d);
	}

	public static double log10(double d)
	{
		return Math.log10(d);
	}

	/** Rounds half away from zero to nDigits decimals; a negative count rounds left of the point. */
	public static double round(double d, int nDigits)
	{
		return new java.math.BigDecimal(Double.toString(d)).setScale(nDigits, java.math.RoundingMode.HALF_UP)
				.doubleValue();
	}

	/** Rounds away from zero (bUp) or toward zero at nDigits decimals. */
	public static double roundUpDown(double d, int nDigits, boolean bUp)
	{
		return new java.math.BigDecimal(Double.toString(d))
				.setScale(nDigits, bUp ? java.math.RoundingMode.UP : java.math.RoundingMode.DOWN).doubleValue();
	}

	/** Least squares through a singular value decomposition. */
	public static class LinearSolver
	{
		public static int svd(ValueArray a)
		{
			throw new UnsupportedOperationException("issue 8: LINEST");
		}

		public static void svbksub(ValueArray a, ValueArray b)
		{
			throw new UnsupportedOperationException("issue 8: LINEST");
		}
	}
}
