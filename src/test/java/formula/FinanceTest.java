package formula;

import static formula.Tokens.area;
import static formula.Tokens.fn;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import core.CellItem;
import model.Sheet;
import model.Workbook;

class FinanceTest
{
	Workbook book = new Workbook();
	Sheet sheet = book.addSheet("S");
	ExternSheet x = new ExternSheet(sheet);
	int row;

	/**
	 * Puts the arguments in the cells of a new row (a double[] in a row range of its own) and calculates
	 * the function over references to them.
	 */
	CellItem calc(int nFunc, Object... args)
	{
		// JUnit builds a new instance for each test, so row starts at 0 in every test.
		int r = row++;
		FormulaToken[] tokens = new FormulaToken[args.length + 1];
		for (int i = 0; i < args.length; i++)
		{
			if (args[i] instanceof double[])
			{
				double[] d = (double[]) args[i];
				// Arrays go to row 100+r so they never overlap the scalar cells of row r, which
				// fill columns B onward.
				for (int k = 0; k < d.length; k++)
					sheet.setValue(100 + r, k, d[k]);
				tokens[i] = area(x, 100 + r, 0, 100 + r, d.length - 1);
				continue;
			}
			if (args[i] instanceof String)
				sheet.setText(r, i + 1, (String) args[i]);
			else if (args[i] instanceof Boolean)
				sheet.makeCell(r, i + 1).setValue((Boolean) args[i]);
			else
				sheet.setValue(r, i + 1, ((Number) args[i]).doubleValue());
			tokens[i] = Tokens.ref(x, r, i + 1);
		}
		// The function gets one argument per value; an array counts as one area argument.
		tokens[args.length] = fn(nFunc, args.length);
		sheet.setFormula(r, 0, tokens);
		book.calculate();
		return sheet.getCell(r, 0);
	}

	double num(int nFunc, Object... args)
	{
		CellItem c = calc(nFunc, args);
		// The cell's text is the failure message, so an unexpected error shows by name.
		assertEquals(CellItem.NUMBER, c.getType(), c.toString());
		return c.m_nNumber;
	}

	String text(int nFunc, Object... args)
	{
		return calc(nFunc, args).toString();
	}

	CellRefToken ref(int nCol)
	{
		return Tokens.ref(x, 0, nCol);
	}

	@Test
	void aLoansPaymentSplitsIntoInterestAndPrincipal()
	{
		// A1 rate, B1 periods, C1 amount, D1 the period asked for.
		sheet.setValue(0, 0, 0.08 / 12);
		sheet.setValue(0, 1, 10);
		sheet.setValue(0, 2, 10000);
		sheet.setValue(0, 3, 3);
		sheet.setFormula(1, 0, ref(0), ref(1), ref(2), fn(59, 3));
		sheet.setFormula(1, 1, ref(0), ref(3), ref(1), ref(2), fn(167, 4));
		sheet.setFormula(1, 2, ref(0), ref(3), ref(1), ref(2), fn(168, 4));
		book.calculate();
		assertEquals(-1037.0320894, sheet.getCell(1, 0).m_nNumber, 1e-7);
		// The balance after two payments is 9,935.6 (interest 1/150 of it).
		assertEquals(-53.6853337, sheet.getCell(1, 1).m_nNumber, 1e-7);
		// Interest and principal add up to the payment: 53.6853337 + 983.3467557 = 1037.0320894.
		assertEquals(-983.3467557, sheet.getCell(1, 2).m_nNumber, 1e-7);
	}

	@Test
	void rateConvergesOrGivesNum()
	{
		assertEquals(0.0077014725, num(60, 48, -200, 8000), 1e-10);
		// Payment and present value of one sign: no rate solves it.
		assertEquals("#NUM!", text(60, 10, 100, 1000));
	}

	@Test
	void irrFindsTheRootFromAGuessAndNeedsASignChange()
	{
		assertEquals(0.0866309480, num(62, new double[] { -70000, 12000, 15000, 18000, 21000, 26000 }), 1e-9);
		assertEquals(-0.4435069413, num(62, new double[] { -70000, 12000, 15000 }, -0.1), 1e-9);
		// Cash flows that are all positive never change sign, so there is no root.
		assertEquals("#NUM!", text(62, new double[] { 1, 2, 3 }));
		// An error among the cash flows is the result.
		sheet.setValue(60, 0, -100);
		sheet.makeCell(60, 1).setError(2);
		sheet.setFormula(60, 2, area(x, 60, 0, 60, 1), fn(62, 1));
		book.calculate();
		assertEquals("#DIV/0!", sheet.getCell(60, 2).toString());
	}

	@Test
	void npvDiscountsFromTheFirstPeriodAndCountsOnlyNumberCells()
	{
		assertEquals(1188.4434123, num(11, 0.1, -10000, 3000, 4200, 6800), 1e-6);
		// 1100 / 1.1 + 1210 / 1.1^2: the text cell is no period.
		sheet.setValue(50, 0, 1100);
		sheet.setText(50, 1, "skipped");
		sheet.setValue(50, 2, 1210);
		sheet.setValue(50, 3, 0.1);
		sheet.setFormula(50, 4, Tokens.ref(x, 50, 3), area(x, 50, 0, 50, 2), fn(11, 2));
		book.calculate();
		assertEquals(2000, sheet.getCell(50, 4).m_nNumber, 1e-9);
		// A rate of -1 makes 1 + rate zero, which the discount divides by.
		assertEquals("#DIV/0!", text(11, -1, 5));
	}

	@Test
	void vdbSwitchesToStraightLineOnce()
	{
		// Declining to period 6 (737.856), then straight line over the rest to the salvage.
		assertEquals(990, num(222, 1000, 10, 10, 0, 10), 1e-9);
		// From 327.68 after five periods, the book value falls to the salvage of 10, so 317.68.
		assertEquals(317.68, num(222, 1000, 10, 10, 5, 10), 1e-9);
		assertEquals(2100, num(222, 2400, 300, 10, 0, 10, 1.5), 1e-9);
		// Starting past the switch.
		assertEquals(189.108, num(222, 1000, 10, 10, 7, 10), 1e-9);
		// No switch: 1000 * (1 - 0.8^10).
		assertEquals(892.6258176, num(222, 1000, 10, 10, 0, 10, 2, true), 1e-7);
		// A fractional end period takes that share of the first year: 2400 * 0.15 * 0.875 = 315.
		assertEquals(315, num(222, 2400, 300, 10, 0, 0.875, 1.5), 1e-9);
	}

	@Test
	void dbProratesAPartialFirstYearAndDdbStopsAtSalvage()
	{
		// Rate 0.319: the first year counts 7 months, period 7 the remaining 5.
		assertEquals(186083.3333333, num(247, 1000000, 100000, 6, 1, 7), 1e-6);
		assertEquals(15845.0984738, num(247, 1000000, 100000, 6, 7, 7), 1e-6);
		// Without the month argument the first year is full, so period 7 lies past the life of 6.
		assertEquals("#NUM!", text(247, 1000000, 100000, 6, 7));
		assertEquals(480, num(144, 2400, 300, 10, 1), 1e-9);
		assertEquals(22.1225472, num(144, 2400, 300, 10, 10), 1e-7);
		// Period 11 lies past the life of 10.
		assertEquals("#NUM!", text(144, 2400, 300, 10, 11));
	}

	@Test
	void zeroRatesAndErrorCases()
	{
		// At rate 0 the number of periods is 1000 / 100.
		assertEquals(10, num(58, 0, -100, 1000));
		assertEquals("#DIV/0!", text(58, 0, 0, 1000));
		assertEquals("#DIV/0!", text(59, 0.1, 0, 1000));
		// The payment only covers the interest: never paid off.
		assertEquals("#NUM!", text(58, 0.1, -100, 1000));
		assertEquals("#NUM!", text(167, 0.1, 0, 3, 8000));
		assertEquals("#NUM!", text(222, 1000, 10, 10, 5, 4));
		assertEquals("#DIV/0!", text(109, 10, 1));
		assertEquals("#NUM!", text(109, -1));
	}

	@Test
	void findIsCaseSensitiveAndSearchTakesWildcards()
	{
		assertEquals(6, num(124, "m", "Miriam McGovern"));
		// Starting at position 3 skips the leading "M" and finds the one in "McGovern".
		assertEquals(8, num(124, "M", "Miriam McGovern", 3));
		assertEquals(2, num(124, "?", "a?b"));
		assertEquals(1, num(82, "m", "Miriam McGovern"));
		assertEquals(7, num(82, "e", "Statements", 6));
		assertEquals(6, num(82, "P?ICE", "Sale Price"));
		assertEquals(3, num(82, "a*e", "xxabcde"));
		assertEquals(2, num(82, "~?", "a?b"));
		assertEquals("#VALUE!", text(82, "z", "abc"));
		// A start position of 0 is out of range.
		assertEquals("#VALUE!", text(124, "a", "abc", 0));
	}

	@Test
	void substituteReplacesOneInstanceOrAll()
	{
		// Instance 3 is the third "1", the last digit of 2011; without it every "1" is replaced.
		assertEquals("Quarter 1, 2012", text(120, "Quarter 1, 2011", "1", "2", 3));
		assertEquals("Quarter 2, 2022", text(120, "Quarter 1, 2011", "1", "2"));
		assertEquals("#VALUE!", text(120, "abc", "b", "x", 0));
		assertEquals("#VALUE!", text(120, "abc", "b", "x", "q"));
	}

	@Test
	void fixedAndDollarRoundAndGroup()
	{
		assertEquals("1,230", text(14, 1234.567, -1));
		assertEquals("-1230", text(14, -1234.567, -1, true));
		// The double nearest 2.675 lies just below it, and the result must still round up to 2.68.
		assertEquals("2.68", text(14, 2.675, 2));
		// A negative amount is shown in parentheses.
		assertEquals("($1,234.6)", text(13, -1234.567, 1));
		assertEquals("($1,200)", text(13, -1234.567, -2));
		assertEquals("$1,234.57", text(204, 1234.567));
	}

	@Test
	void weekdayNumbersTheDaysInThreeWays()
	{
		// 2008-02-14, a Thursday.
		assertEquals(5, num(70, 39492));
		assertEquals(4, num(70, 39492, 2));
		assertEquals(3, num(70, 39492, 3));
		assertEquals("#NUM!", text(70, 39492, 4));
	}

	@Test
	void days360InTheUsAndEuropeanMethods()
	{
		// 2011-01-30 to 2011-12-31: the end day 31 becomes 30 after a start on the 30th.
		assertEquals(330, num(220, 40573, 40908));
		// 2011-02-28 (the last of February) to 2011-03-31.
		assertEquals(30, num(220, 40602, 40633));
		// The European method turns only the 31st into the 30th, so day 28 to day 30 of the next
		// month is 32.
		assertEquals(32, num(220, 40602, 40633, true));
		// 2011-01-01 to 2011-01-31: the US end rolls to February 1st.
		assertEquals(30, num(220, 40544, 40574));
		// The European method turns the end day 31 into 30, giving 29.
		assertEquals(29, num(220, 40544, 40574, true));
	}
}
