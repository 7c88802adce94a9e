/*
 * Tests the text, information, date, subtotal and pivot-data functions by building token formulas
 * on one sheet and reading the calculated cells. Arguments are pushed before the function token,
 * which Tokens.fn makes from a numeric id and an argument count. c() stores each constant in its
 * own cell of column K and passes it as a value reference. calc() puts each formula in the next
 * row of column A, recalculates the whole workbook and returns the display text. Some tests also
 * fill data cells in columns B to E first.
 */
package formula;

import static formula.Tokens.fn;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;

import model.Cell;
import model.CellRange;
import model.Sheet;
import model.Workbook;
import pivot.PivotRange;

/** Text, information, date and subtotal functions of FunctionEvaluator, through the engine. */
class InfoTextTest
{
	/**
	 * JUnit makes a new instance for each test method, so every test starts with an empty workbook
	 * and both counters reset.
	 */
	Workbook book = new Workbook();
	Sheet s = book.addSheet("S");
	/**
	 * Every token built by ref, area and c goes through this wrapper, so all of them point at
	 * sheet S.
	 */
	ExternSheet x = new ExternSheet(s);
	/**
	 * nextConst starts at 0, so constants fill K1, K2 and so on. Formulas start at row 40 (A41),
	 * below the data rows the tests fill in columns B to E.
	 */
	int nextConst, nextFormula = 40;

	CellRefToken ref(int r, int c)
	{
		return Tokens.ref(x, r, c);
	}

	AreaToken area(int r1, int c1, int r2, int c2)
	{
		return Tokens.area(x, r1, c1, r2, c2);
	}

	/** Puts the constant into the next cell of column K and gives a value reference to it. */
	CellRefToken c(Object v)
	{
		// The row is taken before the increment, so each constant gets its own cell and earlier
		// arguments are never overwritten.
		int r = nextConst++;
		// Any value that is neither String nor Boolean must be a Number; anything else fails the
		// cast.
		if (v instanceof String)
			s.setText(r, 10, (String) v);
		else if (v instanceof Boolean)
			s.makeCell(r, 10).setValue((boolean) v);
		else
			s.setValue(r, 10, ((Number) v).doubleValue());
		return Tokens.val(x, r, 10);
	}

	/** Calculates the formula in the next free row and gives its display text. */
	String calc(FormulaToken... t)
	{
		// Each call takes a new row, so earlier formulas stay in place. book.calculate() then
		// recalculates them as well.
		Cell cell = s.setFormula(nextFormula++, 0, t);
		book.calculate();
		return cell.toString();
	}

	static int serial(int y, int m, int d)
	{
		// Day numbers count from 1899-12-30, so serial(1900, 1, 1) is 2.
		return (int) ChronoUnit.DAYS.between(LocalDate.of(1899, 12, 30), LocalDate.of(y, m, d));
	}

	@Test
	void romanDatedifSubtotalAndCellThroughTheWorkbook()
	{
		// B1:B3 hold a text header and 10 and 32. C1:C2 hold two dates. D1:D4 hold the function
		// arguments 1999, "M", "address" and 9.
		s.setText(0, 1, "Sales");
		s.setValue(1, 1, 10);
		s.setValue(2, 1, 32);
		s.setValue(0, 2, serial(2001, 6, 1));
		s.setValue(1, 2, serial(2002, 8, 15));
		s.setValue(0, 3, 1999);
		s.setText(1, 3, "M");
		s.setText(2, 3, "address");
		s.setValue(3, 3, 9);
		Cell roman = s.setFormula(5, 1, ref(0, 3), fn(354, 1));
		// C2 minus C1 in the unit "M" is 14 whole months, June 2001 to August 2002.
		Cell months = s.setFormula(6, 1, ref(0, 2), ref(1, 2), ref(1, 3), fn(351, 3));
		// With selector 9 over B1:B3, the header text is skipped: 10 + 32 = 42.
		Cell total = s.setFormula(7, 1, ref(3, 3), area(0, 1, 2, 1), fn(344, 2));
		// Row 2, column 1 is B3, so the "address" key gives $B$3.
		Cell address = s.setFormula(8, 1, ref(2, 3), ref(2, 1), fn(125, 2));
		book.calculate();
		assertEquals("MCMXCIX", roman.toString());
		assertEquals(14, months.m_nNumber);
		assertEquals(42, total.m_nNumber);
		assertEquals("$B$3", address.toString());
	}

	@Test
	void romanFormsAndRange()
	{
		// Forms 0 to 4 give ever shorter numerals for 499. TRUE acts as form 0 and FALSE as form
		// 4.
		String[] forms = { "CDXCIX", "LDVLIV", "XDIX", "VDIV", "ID" };
		for (int f = 0; f < 5; f++)
			assertEquals(forms[f], calc(c(499), c(f), fn(354, 2)));
		assertEquals("CDXCIX", calc(c(499), c(true), fn(354, 2)));
		assertEquals("ID", calc(c(499), c(false), fn(354, 2)));
		// 3888 is the longest numeral within the range. 0 gives empty text, and 4000, -1 and form
		// 5 are #VALUE!.
		assertEquals("MMMDCCCLXXXVIII", calc(c(3888), fn(354, 1)));
		assertEquals("", calc(c(0), fn(354, 1)));
		assertEquals("#VALUE!", calc(c(4000), fn(354, 1)));
		assertEquals("#VALUE!", calc(c(-1), fn(354, 1)));
		assertEquals("#VALUE!", calc(c(10), c(5), fn(354, 2)));
	}

	@Test
	void datedifUnitsAndAnEndBeforeTheStart()
	{
		int a = serial(2001, 6, 1), b = serial(2002, 8, 15);
		String[] units = { "Y", "M", "D", "MD", "YM", "yd" };
		// From 2001-06-01 to 2002-08-15: 1 year, 14 months, 440 days, 14 days past the day of the
		// month, 2 months past the year, and 75 days (29 + 31 + 15) ignoring years. Lower-case
		// "yd" is accepted.
		String[] expected = { "1", "14", "440", "14", "2", "75" };
		for (int i = 0; i < units.length; i++)
			assertEquals(expected[i], calc(c(a), c(b), c(units[i]), fn(351, 3)), units[i]);
		// A day short of a whole year, and the day borrowed from the month before the end.
		assertEquals("0", calc(c(serial(2020, 3, 15)), c(serial(2021, 3, 14)), c("Y"), fn(351, 3)));
		// February 2021 has 28 days, so 20 January to 5 March is 28 - 20 + 5 = 13 days past the
		// month.
		assertEquals("13", calc(c(serial(2021, 1, 20)), c(serial(2021, 3, 5)), c("MD"), fn(351, 3)));
		assertEquals("11", calc(c(serial(2020, 3, 15)), c(serial(2021, 3, 14)), c("YM"), fn(351, 3)));
		// 15 December to 10 January is 26 days across the year end.
		assertEquals("26", calc(c(serial(2019, 12, 15)), c(serial(2020, 1, 10)), c("YD"), fn(351, 3)));
		// YD from a leap year into a common one: no Feb 29 before Jan 10, and the same date is 0 days.
		assertEquals("50", calc(c(serial(2024, 1, 10)), c(serial(2025, 3, 1)), c("YD"), fn(351, 3)));
		assertEquals("0", calc(c(serial(2024, 3, 1)), c(serial(2025, 3, 1)), c("YD"), fn(351, 3)));
		// 1 March 2023 to 29 February 2024 spans the leap day, so it is 365 days, not a year.
		assertEquals("365", calc(c(serial(2023, 3, 1)), c(serial(2024, 2, 29)), c("YD"), fn(351, 3)));
		// An end before the start, or an unknown unit such as "W", gives #NUM!.
		assertEquals("#NUM!", calc(c(b), c(a), c("D"), fn(351, 3)));
		assertEquals("#NUM!", calc(c(a), c(b), c("W"), fn(351, 3)));
	}

	@Test
	void subtotalSelectorsSkipNestedSubtotalsAndEmptyCells()
	{
		s.setValue(0, 3, 2);
		s.setValue(1, 3, 4);
		// D1:D3 hold 2, 4 and 9, and D4 holds text. D5 is a nested selector-9 subtotal (15), and
		// D6 is an empty cell.
		s.setValue(2, 3, 9);
		s.setText(3, 3, "x");
		s.setFormula(4, 3, c(9), area(0, 3, 2, 3), fn(344, 2));
		s.makeCell(5, 3);
		// The range holds 2, 4 and 9; the nested subtotal in D5 is skipped, or the sum would be
		// 30. The text counts only for selector 3, which gives 4. With mean 5, the squared
		// deviations sum to 9 + 1 + 16 = 26, so the sample variance is 13 and the population
		// variance 26/3.
		double[] expected = { 5, 3, 4, 9, 2, 72, Math.sqrt(13), Math.sqrt(26.0 / 3), 15, 13, 26.0 / 3 };
		for (int n = 1; n <= 11; n++)
		{
			Cell cell = s.setFormula(nextFormula++, 0, c(n), area(0, 3, 5, 3), fn(344, 2));
			book.calculate();
			assertEquals(expected[n - 1], cell.m_nNumber, 1e-12, "selector " + n);
		}
		assertEquals("#VALUE!", calc(c(12), area(0, 3, 5, 3), fn(344, 2)));
		// Selector 7 over the single value D1 has no degrees of freedom, so it divides by zero.
		assertEquals("#DIV/0!", calc(c(7), ref(0, 3), fn(344, 2)));
	}

	@Test
	void sumproductCountblankAndNumbers()
	{
		for (int r = 0; r < 3; r++)
		{
			s.setValue(r, 3, r + 1);
			s.setValue(r, 4, r + 4);
		}
		s.setText(3, 3, "t");
		s.setValue(3, 4, 100);
		// D1:D3 × E1:E3 gives 4 + 10 + 18 = 32, and the text in D4 adds nothing. Ranges of
		// different sizes are #VALUE!.
		assertEquals("32", calc(area(0, 3, 3, 3), area(0, 4, 3, 4), fn(228, 2)));
		assertEquals("#VALUE!", calc(area(0, 3, 2, 3), area(0, 4, 1, 4), fn(228, 2)));
		// D1:E6 holds 8 values; COUNTBLANK inside SUM leaves the calculation going on.
		assertEquals("1004", calc(area(0, 3, 5, 4), fn(347, 1), c(1000), fn(4, 2)));
		// A formula's empty text counts as blank: D8 = LEFT("t", 0).
		s.setFormula(7, 3, c("t"), c(0), fn(115, 2));
		// D7, the empty-text formula in D8, and D9 all count as blank.
		assertEquals("3", calc(area(6, 3, 8, 3), fn(347, 1)));
		assertEquals("1024", calc(c(2), c(10), fn(337, 2)));
		// 2^10 = 1024. 0^0 and a negative base with the power 0.5 are #NUM!, and 0 to a negative
		// power is #DIV/0!.
		assertEquals("#NUM!", calc(c(0), c(0), fn(337, 2)));
		assertEquals("#DIV/0!", calc(c(0), c(-1), fn(337, 2)));
		assertEquals("#NUM!", calc(c(-8), c(0.5), fn(337, 2)));
		assertEquals("180", calc(c(Math.PI), fn(343, 1)));
		assertEquals(Math.PI, Double.parseDouble(calc(c(180), fn(342, 1))), 1e-13);
		// Function 75 gives 1 for the single area D1:E2 and #VALUE! for a plain number.
		assertEquals("1", calc(area(0, 3, 1, 4), fn(75, 1)));
		assertEquals("#VALUE!", calc(c(1), fn(75, 1)));
	}

	@Test
	void textFunctionsWithPositionsAndWildcards()
	{
		// Replacing 3 characters from position 2 of "abcdef" with "XY" leaves "a", "XY", "ef".
		assertEquals("aXYef", calc(c("abcdef"), c(2), c(3), c("XY"), fn(207, 4)));
		assertEquals("#VALUE!", calc(c("abcdef"), c(0), c(1), c("XY"), fn(207, 4)));
		assertEquals("cd", calc(c("abcdef"), c(3), c(2), fn(210, 3)));
		// A start past the end gives empty text, but a start of 0 is #VALUE!.
		assertEquals("", calc(c("abc"), c(5), c(2), fn(210, 3)));
		assertEquals("#VALUE!", calc(c("abc"), c(0), c(2), fn(210, 3)));
		assertEquals("3", calc(c("abc"), fn(211, 1)));
		assertEquals("ab", calc(c("abc"), c(2), fn(208, 2)));
		assertEquals("c", calc(c("abc"), fn(209, 1)));
		// Function 206 ignores case and takes ? and * as wildcards and ~ as an escape. "x?" needs
		// a character after the x, so it is #VALUE!. A third argument of 3 starts the search
		// there, so "banana" gives the second "a" at 4.
		assertEquals("2", calc(c("B?D"), c("abcd"), fn(206, 2)));
		assertEquals("3", calc(c("c*e"), c("abcde"), fn(206, 2)));
		assertEquals("2", calc(c("~*"), c("a*b"), fn(206, 2)));
		assertEquals("4", calc(c("a"), c("banana"), c(3), fn(206, 3)));
		assertEquals("#VALUE!", calc(c("x?"), c("abx"), fn(206, 2)));
		// Function 205 matches case, so "A" is not in "banana".
		assertEquals("#VALUE!", calc(c("A"), c("banana"), fn(205, 2)));
		// Functions 214 and 215 convert between full-width and half-width forms, the ideographic
		// space included.
		assertEquals("ABC 1", calc(c("\uFF21\uFF22\uFF23\u3000\uFF11"), fn(214, 1)));
		assertEquals("\uFF21\uFF42\u3000\uFF11", calc(c("Ab 1"), fn(215, 1)));
		assertEquals("Site", calc(c("http://x"), c("Site"), fn(359, 2)));
		assertEquals("http://x", calc(c("http://x"), fn(359, 1)));
		assertEquals("#N/A", calc(c(1), c("f"), fn(267, 2)));
	}

	@Test
	void aBadCountInReplaceAndMidIsTheCallsValueError()
	{
		assertEquals("#VALUE!", calc(c("abc"), c(1), c(-1), c("x"), fn(207, 4)));
		assertEquals("#VALUE!", calc(c("abc"), c(1), c(-1), fn(210, 3)));
		// Nested, the error reaches the outer call: FINDB("q", MIDB("abcq", 1, -1)).
		assertEquals("#VALUE!", calc(c("q"), c("abcq"), c(1), c(-1), fn(210, 3), fn(205, 2)));
	}

	@Test
	void cellAndInfoKeys()
	{
		s.setText(2, 1, "right");
		s.getCell(2, 1).m_format = new model.CellFormat();
		s.getCell(2, 1).m_format.m_nHorizontalAlignment = 3;
		s.getCell(2, 1).m_format.m_bLocked = false;
		s.getCell(2, 1).m_format.m_valueFormat = new util.NumberFormat("(0);0");
		s.setValue(2, 2, 5);
		s.setColWidth(1, 2560);
		// B3 has alignment 3, is unlocked, has a format with parentheses, and sits in column B,
		// whose width of 2560 is reported as 10. Keys ignore case. "colour" is an unknown key and
		// gives #VALUE!.
		String[][] keys = { { "ADDRESS", "$B$3" }, { "col", "2" }, { "row", "3" }, { "contents", "right" },
				{ "type", "l" }, { "width", "10" }, { "protect", "0" }, { "prefix", "\"" }, { "parentheses", "1" },
				{ "color", "0" }, { "filename", "#N/A" }, { "colour", "#VALUE!" } };
		for (String[] k : keys)
			assertEquals(k[1], calc(c(k[0]), ref(2, 1), fn(125, 2)), k[0]);
		assertEquals("v", calc(c("type"), ref(2, 2), fn(125, 2)));
		// J10 has never been made: its type is "b" and it still reports protection 1.
		assertEquals("b", calc(c("type"), ref(9, 9), fn(125, 2)));
		assertEquals("1", calc(c("protect"), ref(9, 9), fn(125, 2)));
		// The expected text is built before calc runs, so nextFormula is still the new formula's
		// zero-based row, and +1 is the row number that "row" gives for the formula's own cell.
		assertEquals(String.valueOf(nextFormula + 1), calc(c("row"), fn(125, 1)));
		assertEquals("Automatic", calc(c("recalc"), fn(244, 1)));
		assertEquals(System.getProperty("os.version"), calc(c("osversion"), fn(244, 1)));
		assertEquals("#N/A", calc(c("numfile"), fn(244, 1)));
		assertEquals("#VALUE!", calc(c("nokey"), fn(244, 1)));
	}

	@Test
	void getPivotDataFindsTheBodyInBothFormsOrGivesRef()
	{
		// The pivot range sits on another sheet: F1:H4 with Region down and Year across.
		Sheet p = book.addSheet("P");
		// The pivot covers F1:H4 of sheet P. Its one data field is "Sum of Sales", with Region as
		// the row field and Year as the column field.
		PivotRange pr = new PivotRange(new CellRange(0, 5, 3, 7), new String[] { "Sum of Sales" }, "Region", "Year");
		p.m_pivotRanges.add(pr);
		String[][] items = { { "East", "2020" }, { "East", "2021" }, { "West", "2020" }, { "East", null },
				{ null, null } };
		double[] values = { 10, 20, 5, 30, 35 };
		for (int i = 0; i < items.length; i++)
		{
			// i / 2 and i % 2 fill G2, H2, G3, H3 and G4 in turn. A null item marks a total, so H3
			// is the East total (30) and G4 the grand total (35).
			p.setValue(1 + i / 2, 6 + i % 2, values[i]);
			pr.addBodyEntry(p.getCell(1 + i / 2, 6 + i % 2), "Sum of Sales", items[i]);
		}
		// West/2021 is made as an empty cell, so looking it up gives 0, not #REF!.
		pr.addBodyEntry(p.makeCell(3, 7), "Sum of Sales", "West", "2021");
		CellRefToken pivot = Tokens.ref(new ExternSheet(p), 0, 5);
		// The data field name ignores case, the field pairs may come in any order, and the number
		// 2021 matches the item "2021".
		assertEquals("20", calc(c("sum of sales"), pivot, c("Year"), c(2021), c("Region"), c("East"), fn(358, 6)));
		assertEquals("35", calc(c("Sum of Sales"), pivot, fn(358, 2)));
		assertEquals("0", calc(c("Sum of Sales"), pivot, c("Region"), c("West"), c("Year"), c(2021), fn(358, 6)));
		assertEquals("#REF!", calc(c("Sum of Sales"), pivot, c("Region"), c("North"), fn(358, 4)));
		assertEquals("#REF!", calc(c("Count of Sales"), pivot, fn(358, 2)));
		// The same address on sheet S holds no pivot range, so it is #REF!.
		assertEquals("#REF!", calc(c("Sum of Sales"), ref(0, 5), fn(358, 2)));
		// In the two-argument form, the items in one text may come in any order and any case.
		// "West" alone is #REF! because no West total was entered.
		assertEquals("5", calc(pivot, c("2020 west"), fn(358, 2)));
		assertEquals("30", calc(pivot, c("East Sum of Sales"), fn(358, 2)));
		assertEquals("#REF!", calc(pivot, c("West"), fn(358, 2)));
	}
}
