/*
 * Tests array and paired-data worksheet functions, driving them through formula tokens. Helpers
 * write numbers into sheet S and build area tokens bound to an ExternSheet of S. A function token
 * is added by number and argument count, and results are read after book.calculate(). Single
 * results go to cell (40,40) and spread results to a block at (30,30); later calls in a test
 * overwrite both, while setUp gives each test a fresh workbook. array() stores error codes
 * negated, so one double table holds numbers and errors.
 */
package formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import model.Sheet;
import model.Workbook;

class ArrayStatTest
{
	Workbook book;
	Sheet s;
	ExternSheet x;

	@BeforeEach
	void setUp()
	{
		book = new Workbook();
		s = book.addSheet("S");
		x = new ExternSheet(s);
	}

	/** Puts the numbers down column c from row 0 and returns the area of them. */
	int[] col(int c, double... v)
	{
		for (int r = 0; r < v.length; r++)
			s.setValue(r, c, v[r]);
		// Returns the area as {first row, first column, last row, last column}, the layout every
		// helper uses.
		return area(0, c, v.length - 1, c);
	}

	static int[] area(int r1, int c1, int r2, int c2)
	{
		return new int[] { r1, c1, r2, c2 };
	}

	int[] cell(int r, int c, double v)
	{
		s.setValue(r, c, v);
		return area(r, c, r, c);
	}

	/** The tokens of the call with area arguments (tokens of their own for every formula). */
	FormulaToken[] call(int nFunc, int[]... args)
	{
		// Argument tokens come first, then the function token, which is told the argument count.
		FormulaToken[] t = new FormulaToken[args.length + 1];
		for (int i = 0; i < args.length; i++)
			t[i] = new AreaToken(x, args[i][0], args[i][1], args[i][2], args[i][3], false, false, (short) 0x25, 0);
		t[args.length] = FunctionBase.create(nFunc, args.length);
		return t;
	}

	/** The value of a formula in a cell of its own (an array result gives its first element). */
	double calc(int nFunc, int[]... args)
	{
		s.setFormula(40, 40, call(nFunc, args));
		book.calculate();
		return s.getCell(40, 40).m_nNumber;
	}

	int error(int nFunc, int[]... args)
	{
		calc(nFunc, args);
		// Returns the error code, or 0 when the result is a number.
		return s.getCell(40, 40).isError() ? s.getCell(40, 40).getError() : 0;
	}

	/** Spreads an array formula over rows 30.. and columns 30.. and returns the cells' values. */
	double[][] array(int nRows, int nCols, int nFunc, int[]... args)
	{
		s.setArrayFormula(30, 30, 29 + nRows, 29 + nCols, call(nFunc, args));
		book.calculate();
		double[][] v = new double[nRows][nCols];
		for (int r = 0; r < nRows; r++)
			for (int c = 0; c < nCols; c++)
				v[r][c] = s.getCell(30 + r, 30 + c).isError() ? -s.getCell(30 + r, 30 + c).getError()
						: s.getCell(30 + r, 30 + c).m_nNumber;
		return v;
	}

	static void near(double expected, double actual)
	{
		// An absolute tolerance of 1e-9 is used.
		assertEquals(expected, actual, 1e-9);
	}

	@Test
	void fitsALineThroughColumnsAndSpreadsTheResults()
	{
		// y = 1,3,2,4 over x = 1..4: slope 0.8, intercept 0.5, residuals -0.3,0.9,-0.9,0.3
		int[] xs = col(0, 1, 2, 3, 4), ys = col(1, 1, 3, 2, 4);
		s.makeCell(0, 2).setValue(true);
		// Both flag arguments point at C1, which holds TRUE. The 5×2 block fills left to right,
		// row by row: entry i sits at row i/2, column 3+i%2, so i = 6 (row 3, column D) is
		// 3.2/0.9.
		s.setArrayFormula(0, 3, 4, 4, call(49, ys, xs, area(0, 2, 0, 2), area(0, 2, 0, 2)));
		s.setArrayFormula(0, 5, 3, 5, call(50, ys, xs));
		s.setFormula(0, 6, call(307, ys, xs));
		book.calculate();
		double[] linest = { 0.8, 0.5, Math.sqrt(0.18), Math.sqrt(1.35), 0.64, Math.sqrt(0.9), 3.2 / 0.9, 2, 3.2, 1.8 };
		for (int i = 0; i < 10; i++)
			near(linest[i], s.getCell(i / 2, 3 + i % 2).m_nNumber);
		double[] trend = { 1.3, 2.1, 2.9, 3.7 };
		for (int r = 0; r < 4; r++)
			near(trend[r], s.getCell(r, 5).m_nNumber);
		// Function 307 gives 0.8, the square root of r² 0.64.
		near(0.8, s.getCell(0, 6).m_nNumber);
	}

	@Test
	void regressionWithAndWithoutTheConstant()
	{
		int[] xs = col(0, 1, 2, 3, 4), ys = col(1, 1, 3, 2, 4), ys2 = col(2, 2, 4, 8, 16), ys3 = col(3, 6, 12, 24, 48);
		// The cell A11 holds 0 and B11 holds 1, for use as false and true flags.
		int[] no = cell(10, 0, 0), yes = cell(10, 1, 1);
		// through the origin: m = Σxy/Σx² = 29/30; r² uses the total Σy² = 30 and the residual 59/30
		double[][] v = array(5, 2, 49, ys, xs, no, yes);
		near(29 / 30.0, v[0][0]);
		near(0, v[0][1]);
		// Without the constant, its standard error slot is error 7. Row 3 column 1 is expected as
		// 4 − 1 = 3.
		assertEquals(-7, v[1][1]);
		// The residual is Σy² − (Σxy)²/Σx² = 30 − 841/30 = 59/30, so r² = 1 − (59/30)/30 = 1 −
		// 59/900.
		near(1 - 59 / 900.0, v[2][0]);
		near(3, v[3][1]);
		// y = 3·2^x, and 2^x without the constant
		v = array(1, 2, 51, ys3, xs);
		near(2, v[0][0]);
		near(3, v[0][1]);
		v = array(1, 2, 51, ys2, xs, no);
		near(2, v[0][0]);
		near(1, v[0][1]);
		// 3·2^5 = 96.
		near(96, calc(52, ys3, xs, cell(10, 2, 5)));
		// two variables: y = 1 + 2·x1 + 3·x2, coefficients last variable first
		int[] x12 = area(0, 4, 3, 5);
		double[] x1 = { 1, 2, 3, 5 }, x2 = { 2, 1, 4, 3 };
		for (int r = 0; r < 4; r++)
		{
			s.setValue(r, 4, x1[r]);
			s.setValue(r, 5, x2[r]);
			s.setValue(r, 6, 1 + 2 * x1[r] + 3 * x2[r]);
			s.setValue(20, r, 1 + 2 * x1[r] + 3 * x2[r]);
			s.setValue(21, r, x1[r]);
			s.setValue(22, r, x2[r]);
		}
		// A 4×2 x block gives coefficients for x2, x1, then the constant: 3, 2, 1.
		v = array(1, 3, 49, area(0, 6, 3, 6), x12);
		near(3, v[0][0]);
		near(2, v[0][1]);
		near(1, v[0][2]);
		// the same with y in a row and a variable in each row of x
		v = array(1, 3, 49, area(20, 0, 20, 3), area(21, 0, 22, 3));
		near(3, v[0][0]);
		near(2, v[0][1]);
		near(1, v[0][2]);
	}

	@Test
	void shapeMismatchesGiveTheirErrors()
	{
		int[] ys = col(1, 1, 3, 2, 4), x3 = col(0, 1, 2, 3);
		for (int c = 0; c < 3; c++)
			s.setValue(5, c, 5 + c);
		// Four y values against three x values give these error codes.
		assertEquals(4, error(49, ys, x3));
		assertEquals(4, error(50, ys, x3));
		assertEquals(7, error(307, ys, x3));
		assertEquals(7, error(311, ys, x3));
		assertEquals(7, error(317, ys, x3, cell(10, 0, 1)));
		assertEquals(3, error(165, area(0, 1, 3, 1), area(0, 1, 3, 1)));
		// the same count in another shape is accepted: Σ(x-y)² of 1,2,3 against 5,6,7
		near(48, calc(303, x3, area(5, 0, 5, 2)));
	}

	@Test
	void matrices()
	{
		s.setValue(0, 0, 3);
		s.setValue(0, 1, 6);
		s.setValue(1, 0, 1);
		s.setValue(1, 1, 1);
		// The 2×2 grid 3 6 / 1 1 is expected to give 3·1 − 6·1 = −3.
		near(-3, calc(163, area(0, 0, 1, 1)));
		// a permutation of one swap, which needs pivoting
		s.setValue(3, 1, 1);
		s.setValue(4, 0, 1);
		s.setValue(5, 2, 1);
		for (int r = 3; r < 6; r++)
			for (int c = 0; c < 3; c++)
				s.makeCell(r, c).setValue(s.getCell(r, c).m_nNumber);
		near(-1, calc(163, area(3, 0, 5, 2)));
		// 1 2 1 / 3 4 -1 / 0 2 0
		double[] m = { 1, 2, 1, 3, 4, -1, 0, 2, 0 }, inv = { .25, .25, -.75, 0, 0, .5, .75, -.25, -.25 };
		for (int i = 0; i < 9; i++)
			s.setValue(7 + i / 3, i % 3, m[i]);
		// The expected inv is the inverse of m: m multiplied by inv gives the identity.
		double[][] v = array(3, 3, 164, area(7, 0, 9, 2));
		for (int i = 0; i < 9; i++)
			near(inv[i], v[i / 3][i % 3]);
		v = array(3, 3, 165, area(7, 0, 9, 2), area(7, 0, 9, 2));
		// Row 0 of m times column 0 of m is 1·1 + 2·3 + 1·0 = 7.
		near(1 + 6, v[0][0]);
		near(2 * 3 + 4 * 4 + -1 * 2, v[1][1]);
		// A 2×3 area read back as 3×2: the 6 at row 0 column 1 moves to row 1 column 0.
		v = array(3, 2, 83, area(0, 0, 1, 2));
		near(6, v[1][0]);
		near(1, v[0][1]);
		// 1 2 / 2 4 is singular
		s.setValue(12, 0, 1);
		s.setValue(12, 1, 2);
		s.setValue(13, 0, 2);
		s.setValue(13, 1, 4);
		// A singular grid is expected to give error 6, shown as −6.
		assertEquals(-6, array(2, 2, 164, area(12, 0, 13, 1))[0][0]);
	}

	@Test
	void twoArrayHelpers()
	{
		int[] xs = col(0, 1, 2, 3, 4), ys = col(1, 1, 3, 2, 4);
		// Sxy = 4 and Sxx = 5, so the slope is 0.8 and the intercept 2.5 − 2 = 0.5. At x = 5 that
		// gives 0.5 + 4 = 4.5, and STEYX is √((5 − 16/5)/2).
		near(0.5, calc(311, ys, xs));
		near(0.8, calc(315, ys, xs));
		near(4.5, calc(309, cell(10, 0, 5), ys, xs));
		near(Math.sqrt(0.9), calc(314, ys, xs));
		near(1, calc(308, ys, xs));
		near(0.64, calc(313, ys, xs));
		near(0.8, calc(312, ys, xs));
		near(2, calc(303, ys, xs));
		near(60, calc(305, ys, xs));
		// a text pair is left out: 1,3,2 over 1,2,3 has the slope 0.5
		s.setText(3, 1, "n/a");
		near(0.5, calc(315, ys, xs));
		// Both x values are 5, so Sxx is 0 and error 2 is expected.
		assertEquals(2, error(315, col(2, 1, 2), col(3, 5, 5)));
	}

	@Test
	void pairStatisticsKeepTheDigitsOfLargeNumbers()
	{
		int[] xs = col(0, 1000002, 1000004, 1000005, 1000007, 1000009, 1000012, 1000013);
		int[] ys = col(1, 1000001.5, 1000003.9, 1000004.1, 1000007.2, 1000008.8, 1000012.9, 1000012.4);
		// SLOPE, INTERCEPT, CORREL, PEARSON, RSQ, STEYX, COVAR
		int[] f = { 315, 311, 307, 312, 313, 314, 308 };
		double[] v = { 1.055196629, -55197.21068, 0.9921277095, 0.9921277095, 0.984317392, 0.6007322311, 15.33265306 };
		for (int i = 0; i < f.length; i++)
			assertEquals(v[i], calc(f[i], ys, xs), Math.abs(v[i]) * 1e-8);
		// LINEST with statistics: r², F and the regression sum of squares
		double[][] l = array(5, 2, 49, ys, xs, cell(10, 0, 1), cell(10, 0, 1));
		assertEquals(0.984317392, l[2][0], 1e-8);
		assertEquals(313.8245223, l[3][0], 313.8245223 * 1e-8);
		assertEquals(113.2527468, l[4][0], 113.2527468 * 1e-8);
	}

	@Test
	void anArrayOfKGivesOneResultPerElement()
	{
		int[] d = col(0, 7, 3, 9, 3, 12, 5, 8, 3, 10, 6);
		// {=LARGE(d, {1,2})}, {=SMALL(d, {3,4})}, {=QUARTILE(d, {1,3})}
		double[][] k = { { 1, 2 }, { 3, 4 }, { 1, 3 } };
		int[] f = { 325, 326, 327 };
		// The sorted data are 3,3,3,5,6,7,8,9,10,12. Quartile 1 sits at position 9·0.25 = 2.25,
		// giving 3 + 0.25·2 = 3.5; quartile 3 sits at 6.75, giving 8 + 0.75·1 = 8.75.
		double[][] v = { { 12, 10 }, { 3, 5 }, { 3.5, 8.75 } };
		for (int i = 0; i < 3; i++)
		{
			core.ValueArray a = new core.ValueArray(1, 2);
			a.getValue(0, 0).setValue(k[i][0]);
			a.getValue(0, 1).setValue(k[i][1]);
			s.setArrayFormula(30, 30, 30, 31, Tokens.area(x, d[0], d[1], d[2], d[3]), new ValueToken(a), Tokens.fn(f[i], 2));
			book.calculate();
			near(v[i][0], s.getCell(30, 30).m_nNumber);
			near(v[i][1], s.getCell(30, 31).m_nNumber);
		}
	}

	@Test
	void orderStatistics()
	{
		int[] d = col(0, 7, 3.5, 3.5, 1, 2);
		// Counting down, 3.5 comes second after 7; counting up it comes third after 1 and 2.
		near(2, calc(216, cell(10, 0, 3.5), d));
		near(3, calc(216, cell(10, 0, 3.5), d, cell(10, 1, 1)));
		near(5, calc(216, cell(10, 0, 7), d, cell(10, 1, 1)));
		assertEquals(7, error(216, cell(10, 0, 5), d));
		int[] p = col(1, 1, 3, 2, 4);
		// The sorted values are 1,2,3,4. Position 0.3·3 = 0.9 gives 1 + 0.9 = 1.9.
		near(1.9, calc(328, p, cell(10, 0, 0.3)));
		near(3.5, calc(327, col(2, 1, 2, 4, 7, 8, 9, 10, 12), cell(10, 0, 1)));
		// 2 and 4 hold positions 1 and 2 of 0..2: 3 lies halfway
		int[] r = col(3, 1, 2, 4);
		near(0.75, calc(329, r, cell(10, 0, 3)));
		// 2/3 is cut, not rounded, to three digits
		near(0.666, calc(329, col(4, 1, 2, 3, 4), cell(10, 0, 3)));
		assertEquals(7, error(329, r, cell(10, 0, 5)));
		// An empty area is expected to give error 6, as is k = 5 against four values.
		assertEquals(6, error(329, area(20, 0, 21, 0), cell(10, 0, 1)));
		near(3, calc(325, p, cell(10, 0, 2)));
		near(2, calc(326, p, cell(10, 0, 2)));
		near(2.5, calc(227, p));
		assertEquals(6, error(325, p, cell(10, 0, 5)));
	}

	@Test
	void modeTrimmeanAndProb()
	{
		// 5 and 2 both twice: the one met first wins
		near(5, calc(330, col(0, 5, 2, 2, 5, 3)));
		near(2, calc(330, col(1, 1, 2, 2, 3)));
		assertEquals(7, error(330, col(2, 1, 2, 3)));
		int[] t = col(3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 100);
		// 20% of 10 values trims one value at each end, so the mean of 2..9 is 5.5. At 15% nothing
		// is trimmed, giving 145/10 = 14.5.
		near(5.5, calc(331, t, cell(10, 0, 0.2)));
		near(14.5, calc(331, t, cell(10, 0, 0.15)));
		assertEquals(6, error(331, t, cell(10, 0, 1.5)));
		int[] xs = col(4, 0, 1, 2, 3), ps = col(5, 0.2, 0.3, 0.1, 0.4);
		near(0.1, calc(317, xs, ps, cell(10, 0, 2)));
		// The probabilities from 1 to 3 add to .3 + .1 + .4 = 0.8. After the change they sum to
		// 0.9, which gives error 6.
		near(0.8, calc(317, xs, ps, cell(10, 0, 1), cell(10, 1, 3)));
		s.setValue(3, 5, 0.3);
		assertEquals(6, error(317, xs, ps, cell(10, 0, 2)));
	}

	@Test
	void listStatisticsAndFrequency()
	{
		int[] d = col(0, 2, 8, 4, 1);
		s.makeCell(4, 0).setValue(true);
		s.setText(5, 0, "x");
		int[] all = area(0, 0, 5, 0);
		// TRUE and "x" in the area are skipped: the product of 2·8·4·1 is 64 over four values, and
		// Σ1/x is 1.875.
		near(Math.pow(64, 0.25), calc(319, all));
		near(4 / 1.875, calc(320, all));
		near(9 / 4.0, calc(269, all));
		// The deviations from the mean 3.75 square to 3.0625 + 18.0625 + 0.0625 + 7.5625 = 28.75.
		near(28.75, calc(318, all));
		// mean 3.75; deviations -1.75, 4.25, 0.25, -2.75 over the sample deviation sqrt(26.75/3)
		double sd = Math.sqrt(28.75 / 3), m3 = 0, m4 = 0;
		for (double v : new double[] { -1.75, 4.25, 0.25, -2.75 })
		{
			m3 += Math.pow(v / sd, 3);
			m4 += Math.pow(v / sd, 4);
		}
		near(4 / 6.0 * m3, calc(323, d));
		near(20 / 6.0 * m4 - 27 / 2.0, calc(322, d));
		assertEquals(2, error(322, area(0, 0, 2, 0)));
		assertEquals(6, error(319, col(1, 2, -1)));
		// Bin 4 counts 2 and 4, which lie above bin 1; bin 1 counts the 1; the extra row counts
		// the 8.
		double[][] f = array(3, 1, 252, all, col(2, 4, 1));
		near(2, f[0][0]);
		near(1, f[1][0]);
		near(1, f[2][0]);
	}

	@Test
	void aFunctionsCountLogicalsAndTextOfReferences()
	{
		s.setValue(0, 0, 4);
		s.makeCell(1, 0).setValue(true);
		s.setText(2, 0, "t");
		int[] a = area(0, 0, 3, 0);
		// the values 4, 1, 0: mean 5/3, squared deviations 78/9
		near(5 / 3.0, calc(361, a));
		near(78 / 27.0, calc(365, a));
		near(78 / 18.0, calc(367, a));
		near(Math.sqrt(78 / 27.0), calc(364, a));
		near(Math.sqrt(78 / 18.0), calc(366, a));
		near(4, calc(362, a));
		near(0, calc(363, a));
		near(1, calc(362, area(1, 0, 3, 0)));
		// The empty cell is skipped, so TRUE alone gives 1 and an area with only the empty cell
		// gives 0.
		near(0, calc(362, area(3, 0, 3, 0)));
		assertEquals(2, error(367, area(0, 0, 0, 0)));
	}
}
