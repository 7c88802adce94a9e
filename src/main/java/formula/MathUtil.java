package formula;

import core.CellItem;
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
		// Rounding the shortest decimal form from Double.toString, not the binary value, makes
		// 2.675 round to 2.68. A digit count of -1 rounds 15 to 20.
		return new java.math.BigDecimal(Double.toString(d)).setScale(nDigits, java.math.RoundingMode.HALF_UP)
				.doubleValue();
	}

	/** Rounds away from zero (bUp) or toward zero at nDigits decimals. */
	public static double roundUpDown(double d, int nDigits, boolean bUp)
	{
		// Like round, the shortest decimal form is cut, so 1.1 rounded up at 1 digit stays 1.1.
		return new java.math.BigDecimal(Double.toString(d))
				.setScale(nDigits, bUp ? java.math.RoundingMode.UP : java.math.RoundingMode.DOWN).doubleValue();
	}

	/**
	 * Least squares through a singular value decomposition. The matrix of nPoints rows and nX
	 * columns in a is decomposed in place: U over its rows, the singular values in row nPoints and V
	 * in rows nPoints+1 to nPoints+nX, which the caller reserves.
	 */
	public static class LinearSolver
	{
		/** One-sided Jacobi rotations of the columns; 0 on success, 1 without convergence. */
		public static int svd(ValueArray a)
		{
			int m = a.getRowCount(), n = a.getColCount();
			CellItem[][] r = a.m_rows;
			// V starts as the identity in the rows below the singular-value row; the same
			// rotations build it up.
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++)
					r[m + 1 + i][j].setValue(i == j ? 1.0 : 0.0);
			// At most 60 sweeps; a sweep without any rotation means the columns are orthogonal.
			for (int sweep = 0; sweep < 60; sweep++)
			{
				boolean bRotated = false;
				for (int p = 0; p < n - 1; p++)
					for (int q = p + 1; q < n; q++)
					{
						double alpha = 0, beta = 0, gamma = 0;
						for (int i = 0; i < m; i++)
						{
							double x = r[i][p].m_nNumber, y = r[i][q].m_nNumber;
							alpha += x * x;
							beta += y * y;
							gamma += x * y;
						}
						// columns p and q are made orthogonal unless they are so already
						if (Math.abs(gamma) <= 1e-15 * Math.sqrt(alpha * beta))
							continue;
						bRotated = true;
						// t is the smaller root of t^2 + 2 zeta t - 1 = 0, so the rotation angle
						// is at most 45 degrees, which keeps it stable.
						double zeta = (beta - alpha) / (2 * gamma);
						double t = (zeta >= 0 ? 1 : -1) / (Math.abs(zeta) + Math.sqrt(1 + zeta * zeta));
						double c = 1 / Math.sqrt(1 + t * t), s = c * t;
						// The rows of U and of V are rotated alike; row m holds the singular
						// values and is skipped.
						for (int i = 0; i < m + 1 + n; i++)
						{
							if (i == m)
								continue;
							double x = r[i][p].m_nNumber, y = r[i][q].m_nNumber;
							r[i][p].m_nNumber = c * x - s * y;
							r[i][q].m_nNumber = s * x + c * y;
						}
					}
				if (!bRotated)
				{
					// the column lengths are the singular values, the unit columns U
					for (int j = 0; j < n; j++)
					{
						double w = 0;
						for (int i = 0; i < m; i++)
							w += r[i][j].m_nNumber * r[i][j].m_nNumber;
						w = Math.sqrt(w);
						r[m][j].setValue(w);
						for (int i = 0; i < m; i++)
							r[i][j].m_nNumber = w == 0 ? 0 : r[i][j].m_nNumber / w;
					}
					return 0;
				}
			}
			return 1;
		}

		/** Solves with the decomposition in a for y in row 0 of b: V diag(1/w) U' y over row 0. */
		public static void svbksub(ValueArray a, ValueArray b)
		{
			int m = a.getRowCount(), n = a.getColCount();
			CellItem[][] r = a.m_rows;
			double[] tmp = new double[n];
			for (int j = 0; j < n; j++)
				if (r[m][j].m_nNumber != 0)
				{
					for (int i = 0; i < m; i++)
						tmp[j] += r[i][j].m_nNumber * b.getValue(0, i).m_nNumber;
					tmp[j] /= r[m][j].m_nNumber;
				}
			// The solution overwrites y in row 0; that is possible because tmp already holds
			// everything still needed from y.
			if (b.getColCount() < n)
				b.setSize(b.getRowCount(), n);
			for (int i = 0; i < n; i++)
			{
				double x = 0;
				for (int j = 0; j < n; j++)
					x += r[m + 1 + i][j].m_nNumber * tmp[j];
				b.getValue(0, i).setValue(x);
			}
		}
	}
}
