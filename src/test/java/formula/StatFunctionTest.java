/*
 * Tests the statistical and distribution functions. calc() builds a new workbook for each call,
 * places the arguments in row 1 (a double[] fills a column), applies function nFunc to them and
 * returns A41. num() requires a numeric result, near() compares within a relative tolerance, and
 * error() compares the display text with an error code's text. The cases cover known values,
 * inverses that undo their distributions, arguments out of range, and too little data.
 */
package formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import core.CellItem;
import model.Sheet;
import model.Workbook;

class StatFunctionTest
{
	/**
	 * Nine paired samples shared by the TTEST tests.
	 */
	static final double[] BEFORE = { 3, 4, 5, 8, 9, 1, 2, 4, 5 }, AFTER = { 6, 19, 3, 2, 14, 4, 5, 17, 1 };

	/** Calculates function nFunc with the arguments in cells of row 0: a double[] fills a column. */
	static CellItem calc(int nFunc, Object... args)
	{
		Workbook book = new Workbook();
		Sheet s = book.addSheet("S");
		ExternSheet x = new ExternSheet(s);
		FormulaToken[] t = new FormulaToken[args.length + 1];
		for (int c = 0; c < args.length; c++)
		{
			Object a = args[c];
			if (a instanceof double[])
			{
				double[] col = (double[]) a;
				for (int r = 0; r < col.length; r++)
					s.setValue(r, c, col[r]);
				// Math.max keeps an empty array from giving a negative end row; that case becomes
				// a one-cell area over an empty A1 cell.
				t[c] = new AreaToken(x, 0, c, Math.max(col.length, 1) - 1, c, false, false, (short) 0x25, 0);
				continue;
			}
			if (a instanceof Boolean)
				s.makeCell(0, c).setValue((Boolean) a);
			else if (a instanceof String)
				s.setText(0, c, (String) a);
			else
				s.setValue(0, c, ((Number) a).doubleValue());
			t[c] = new CellRefToken(x, 0, c, false, false, (short) 0x24, 0);
		}
		t[args.length] = FunctionBase.create(nFunc, args.length);
		s.setFormula(40, 0, t);
		book.calculate();
		return s.getCell(40, 0);
	}

	static double num(int nFunc, Object... args)
	{
		CellItem c = calc(nFunc, args);
		assertTrue(c.isNumber(), () -> "function " + nFunc + " gave " + c);
		return c.m_nNumber;
	}

	static void near(double expected, double actual, String what)
	{
		// The tolerance is relative, so an expected 0 must match exactly.
		assertEquals(expected, actual, Math.abs(expected) * 5e-6, what);
	}

	static void error(int nCode, int nFunc, Object... args)
	{
		assertEquals(CellItem.errorText(nCode), calc(nFunc, args).toString(), "function " + nFunc);
	}

	@Test
	void normdistTtestAndChitestThroughTheEngine()
	{
		Workbook book = new Workbook();
		Sheet s = book.addSheet("Data");
		double[][] actual = { { 58, 35 }, { 11, 25 }, { 10, 23 } }, expected = { { 45.35, 47.65 }, { 17.56, 18.44 }, { 16.09, 16.91 } };
		for (int r = 0; r < 9; r++)
		{
			s.setValue(r, 0, BEFORE[r]);
			s.setValue(r, 1, AFTER[r]);
		}
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 2; c++)
			{
				s.setValue(r, 2 + c, actual[r][c]);
				s.setValue(r, 4 + c, expected[r][c]);
			}
		// G1:G6 hold 42, 40, 1.5, TRUE, 2 and 1: the NORMDIST arguments, then 2 tails and type 1
		// for the TTEST of A1:A9 against B1:B9.
		s.setValue(0, 6, 42);
		s.setValue(1, 6, 40);
		s.setValue(2, 6, 1.5);
		s.makeCell(3, 6).setValue(true);
		s.setValue(4, 6, 2);
		s.setValue(5, 6, 1);
		ExternSheet x = new ExternSheet(s);
		s.setFormula(10, 0, Tokens.ref(x, 0, 6), Tokens.ref(x, 1, 6), Tokens.ref(x, 2, 6), Tokens.ref(x, 3, 6),
				FunctionBase.create(293, 4));
		s.setFormula(11, 0, Tokens.area(x, 0, 0, 8, 0), Tokens.area(x, 0, 1, 8, 1), Tokens.ref(x, 4, 6),
				Tokens.ref(x, 5, 6), FunctionBase.create(316, 4));
		s.setFormula(12, 0, Tokens.area(x, 0, 2, 2, 3), Tokens.area(x, 0, 4, 2, 5), FunctionBase.create(306, 2));
		book.calculate();
		near(0.9087888, s.getCell(10, 0).m_nNumber, "NORMDIST");
		near(0.196016, s.getCell(11, 0).m_nNumber, "TTEST");
		// (3 - 1)(2 - 1) = 2 degrees of freedom.
		near(0.000308192, s.getCell(12, 0).m_nNumber, "CHITEST");
	}

	@Test
	void distributionsGiveTheirKnownValues()
	{
		// Documented examples to seven digits, then values of the definitions far out in the
		// parameters, computed independently.
		near(0.8413447, num(294, 1), "NORMSDIST");
		near(0.05464493, num(301, 1.96, 60, 2), "TDIST");
		near(0.6854706, num(270, 2, 8, 10, 1, 3), "BETADIST");
		near(4, num(278, 6, 0.5, 0.75), "CRITBINOM");
		near(0.0500006, num(274, 18.307, 10), "CHIDIST");
		near(0.01, num(281, 15.2068649, 6, 4), "FDIST");
		near(0.9729551, num(283, 0.75), "FISHER");
		near(0.75, num(284, 0.972955), "FISHERINV");
		near(1.7917595, num(271, 4), "GAMMALN");
		// C(8, 1) × C(12, 3) / C(20, 4) = 8 × 220 / 4845.
		near(8 * 220 / 4845.0, num(289, 1, 4, 8, 20), "HYPGEOMDIST");
		near(0.0390836, num(290, 4, 3.5, 1.2), "LOGNORMDIST");
		near(0.0550487, num(292, 10, 5, 0.25), "NEGBINOMDIST");
		// (42 - 40) / 1.5 = 4/3. C(8, 2) = 28, and 100 × 99 × 98 = 970200.
		near(4 / 3.0, num(297, 42, 40, 1.5), "STANDARDIZE");
		near(28, num(276, 8, 2), "COMBIN");
		near(970200, num(299, 100, 3), "PERMUT");
		near(0.692952, num(277, 0.05, 2.5, 50), "CONFIDENCE");
		near(0.090574, num(324, new double[] { 3, 6, 7, 8, 6, 5, 4, 2, 1, 9 }, 4), "ZTEST");
		near(0.648318, num(310, new double[] { 6, 7, 9, 15, 21 }, new double[] { 20, 28, 31, 38, 40 }), "FTEST");
		// C(2000, 1000) alone is too large for a double, yet the probability must still come out.
		near(0.01783901114585431, num(273, 1000, 2000, 0.5, false), "BINOMDIST, C(n, k) past a double");
		near(0.06680735911823851, num(301, 1.5, 1000001, 1), "TDIST, a million degrees of freedom");
		near(1.5677953563728785e-09, num(302, 90, 200, 100, false), "WEIBULL, x^200 past a double");
		near(812, num(278, 3000, 0.25, 0.995), "CRITBINOM, far from a * n");
		near(0, num(278, 10, 0.01, 0.5), "CRITBINOM, no success needed");
		near(0.5, num(286, 0, 1, 2, false), "GAMMADIST density at 0 with alpha 1");
		// Counts are truncated: NEGBINOMDIST(2, 3, 0.5), BINOMDIST(5, 5, 0.5), COMBIN(5, 5).
		near(0.1875, num(292, 2.5, 3, 0.5), "NEGBINOMDIST");
		near(0.03125, num(273, 5.5, 5.2, 0.5, false), "BINOMDIST");
		near(1, num(276, 5.5, 5.7), "COMBIN");
	}

	@Test
	void inversesUndoTheirDistributions()
	{
		for (double p : new double[] { 1e-6, 0.05, 0.5, 0.975 })
		{
			near(p, num(294, num(296, p)), "NORMSINV");
			near(p, num(293, num(295, p, 40, 1.5), 40, 1.5, true), "NORMINV");
			near(p, num(290, num(291, p, 3.5, 1.2), 3.5, 1.2), "LOGINV");
			near(p, num(274, num(275, p, 10), 10), "CHIINV");
			near(p, num(281, num(282, p, 6, 4), 6, 4), "FINV");
			near(p, num(286, num(287, p, 9, 2), 9, 2, true), "GAMMAINV");
			near(p, num(270, num(272, p, 8, 10, 1, 3), 8, 10, 1, 3), "BETAINV");
			near(p, num(301, num(332, p, 60), 60, 2), "TINV");
			near(p, num(301, num(332, p, 50000), 50000, 2), "TINV, many degrees of freedom");
		}
		// Here the quantile is a subnormal number; the search must end there.
		double x = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> num(272, 0.000116, 0.0125, 381));
		near(0.000116, num(270, x, 0.0125, 381), "BETAINV near 0");
	}

	@Test
	void argumentsOutsideTheirRangesGiveNum()
	{
		// For example, x = 4 lies outside the bounds 1 to 3, 11 successes exceed 10 trials, and a
		// probability of 1.5 is more than 1.
		error(6, 270, 4, 8, 10, 1, 3);
		error(6, 272, 0, 8, 10);
		error(6, 273, 11, 10, 0.5, false);
		error(6, 278, 10, 0.5, 1.5);
		error(6, 274, -1, 10);
		error(6, 275, 0.5, 0.5);
		error(6, 280, 1, 0, true);
		error(6, 281, 1, 1e10, 4);
		error(6, 282, 1.1, 6, 4);
		error(6, 283, 1);
		error(6, 286, -1, 9, 2, true);
		error(6, 287, 0.5, 0, 2);
		error(6, 271, 0);
		error(6, 289, 0, 0, 8, 20);
		error(6, 290, 0, 3.5, 1.2);
		error(6, 291, 1, 3.5, 1.2);
		error(6, 292, 1, 0.5, 0.5);
		error(6, 293, 42, 40, 0, true);
		error(6, 295, 0, 40, 1.5);
		error(6, 296, 1);
		error(6, 297, 42, 40, -1);
		error(6, 300, 2, -5, true);
		error(6, 301, 1.96, 60, 3);
		error(6, 332, 0, 60);
		error(6, 302, 105, 0, 100, true);
		error(6, 276, 2, 8);
		error(6, 299, 100, -1);
		error(6, 277, 1, 2.5, 50);
		// A standard deviation of 0 for ZTEST, and then tails 3 and type 4 for TTEST.
		error(6, 324, new double[] { 1, 2, 3 }, 1, 0);
		error(6, 316, BEFORE, AFTER, 3, 1);
		error(6, 316, BEFORE, AFTER, 2, 4);
	}

	@Test
	void theCumulativeFlagChoosesTheDistributionOrTheDensity()
	{
		near(0.2050781, num(273, 6, 10, 0.5, false), "BINOMDIST");
		near(0.828125, num(273, 6, 10, 0.5, true), "BINOMDIST");
		near(0.084224, num(300, 2, 5, false), "POISSON");
		near(0.124652, num(300, 2, 5, true), "POISSON");
		near(0.10934, num(293, 42, 40, 1.5, false), "NORMDIST");
		// The density is 10e^-2 = 1.3533528, and the distribution is 1 - e^-2 = 0.8646647.
		near(1.3533528, num(280, 0.2, 10, false), "EXPONDIST");
		near(0.8646647, num(280, 0.2, 10, true), "EXPONDIST");
		near(0.032639, num(286, 10.00001131, 9, 2, false), "GAMMADIST");
		near(0.068094, num(286, 10.00001131, 9, 2, true), "GAMMADIST");
		near(0.035589, num(302, 105, 20, 100, false), "WEIBULL");
		near(0.929581, num(302, 105, 20, 100, 2), "WEIBULL, any nonzero number is TRUE");
		// A flag of text that is not a logical gives error code 3.
		error(3, 293, 42, 40, 1.5, "maybe");
	}

	@Test
	void ttestHasThreeTypesAndTwoTailCounts()
	{
		double[] twoTailed = { 0.19601578492528207, 0.19199588676039625, 0.20229392336867796 };
		for (int type = 1; type <= 3; type++)
			for (int tails = 1; tails <= 2; tails++)
				near(twoTailed[type - 1] * tails / 2, num(316, BEFORE, AFTER, tails, type), "TTEST type " + type);
		// Paired: a first sample without spread is fine, differences without spread are not.
		near(0.11808289631180308, num(316, new double[] { 1, 1, 1 }, new double[] { 2, 3, 5 }, 2, 1), "paired");
		error(2, 316, new double[] { 1, 2, 3 }, new double[] { 2, 3, 4 }, 2, 1);
		// Samples of different sizes cannot be paired, which gives code 7.
		error(7, 316, new double[] { 1, 2, 3 }, new double[] { 2, 3 }, 2, 1);
		error(2, 316, new double[] { 5, 5 }, new double[] { 5, 5, 5 }, 2, 2);
	}

	@Test
	void ftestChitestAndZtestWithTooLittleData()
	{
		error(2, 310, new double[] { 6 }, new double[] { 20, 28, 31 });
		error(2, 310, new double[] { 6, 6, 6 }, new double[] { 20, 28, 31 });
		error(2, 316, new double[] { 6 }, new double[] { 20, 28, 31 }, 2, 3);
		// One pair leaves no degrees of freedom; sizes must agree; an expected 0 divides by zero.
		error(7, 306, new double[] { 58 }, new double[] { 45.35 });
		error(7, 306, new double[] { 58, 11 }, new double[] { 45.35 });
		error(2, 306, new double[] { 58, 11 }, new double[] { 45.35, 0 });
		// An empty array becomes a one-cell area over an empty cell.
		error(7, 324, new double[0], 4);
		error(2, 324, new double[] { 5 }, 4);
	}
}
