/*
 * Tests the lookup, reference, counting, statistics and logical functions on a sheet named "Data".
 * Inputs go in columns A to E and formulas in column J. result() puts a token formula in a given
 * row of J, recalculates the workbook and returns a Double for a number or the display text
 * otherwise, so assertions can compare either kind. Arguments come before the function token from
 * Tokens.fn. ref passes a reference and val passes the value directly, which changes how text and
 * logicals count.
 */
package formula;

import static formula.Tokens.area;
import static formula.Tokens.fn;
import static formula.Tokens.ref;
import static formula.Tokens.val;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import model.Cell;
import model.DefinedName;
import model.Sheet;
import model.Workbook;

class LookupTest
{
	Workbook book;
	Sheet s;
	ExternSheet x;

	@BeforeEach
	void setUp()
	{
		book = new Workbook();
		s = book.addSheet("Data");
		x = new ExternSheet(s);
	}

	/** Puts the formula in row r of column J (9), calculates and gives the cell. */
	Cell calc(int r, FormulaToken... tokens)
	{
		s.setFormula(r, 9, tokens);
		book.calculate();
		// The cell is fetched after calculation, so its value is current.
		return s.getCell(r, 9);
	}

	Object result(int r, FormulaToken... tokens)
	{
		Cell c = calc(r, tokens);
		// Boxing the number as a Double lets assertEquals compare it with a double literal. Any
		// other result, errors included, comes back as display text.
		return c.isNumber() ? (Object) c.m_nNumber : c.toString();
	}

	@Test
	void looksUpAndCountsATable()
	{
		String[] fruit = { "Apple", "Banana", "Cherry" };
		s.setText(0, 0, "Fruit");
		s.setText(0, 1, "Qty");
		for (int r = 0; r < 3; r++)
		{
			s.setText(r + 1, 0, fruit[r]);
			s.setValue(r + 1, 1, 3 + 2 * r);
		}
		// E1:E5 hold the arguments "banana", 2, FALSE, 3 and 0. The name matches "Banana" in A3
		// regardless of case.
		s.setText(0, 4, "banana");
		s.setValue(1, 4, 2);
		s.makeCell(2, 4).setValue(false);
		s.setValue(3, 4, 3);
		s.setValue(4, 4, 0);
		// Exact lookup of "banana" in A2:B4, column 2, gives 5. Exact match in A2:A4 gives
		// position 2. Row 3, column 2 of A2:B4 gives 7. Counting all values of A1:B4 gives 8, and
		// averaging 3, 5 and 7 gives 5.
		s.setFormula(0, 6, ref(x, 0, 4), area(x, 1, 0, 3, 1), ref(x, 1, 4), ref(x, 2, 4), fn(102, 4));
		s.setFormula(1, 6, ref(x, 0, 4), area(x, 1, 0, 3, 0), ref(x, 4, 4), fn(64, 3));
		s.setFormula(2, 6, area(x, 1, 0, 3, 1), ref(x, 3, 4), ref(x, 1, 4), fn(29, 3));
		s.setFormula(3, 6, area(x, 0, 0, 3, 1), fn(169, 1));
		s.setFormula(4, 6, area(x, 1, 1, 3, 1), fn(5, 1));
		book.calculate();
		assertEquals(5, s.getCell(0, 6).m_nNumber);
		assertEquals(2, s.getCell(1, 6).m_nNumber);
		assertEquals(7, s.getCell(2, 6).m_nNumber);
		assertEquals(8, s.getCell(3, 6).m_nNumber);
		assertEquals(5, s.getCell(4, 6).m_nNumber);
	}

	@Test
	void indexOfAWholeColumnInAnArrayFormulaGivesTheColumn()
	{
		// i / 3 and i % 3 fill A1:C3 row by row with 1 to 9, so column 2 holds 2, 5 and 8, which
		// is 3r + 2.
		for (int i = 0; i < 9; i++)
			s.setValue(i / 3, i % 3, i + 1);
		s.setValue(0, 4, 0);
		s.setValue(1, 4, 2);
		// {=INDEX(A1:C3, 0, 2)} over J1:J3.
		s.setArrayFormula(0, 9, 2, 9, area(x, 0, 0, 2, 2), ref(x, 0, 4), ref(x, 1, 4), fn(29, 3));
		book.calculate();
		for (int r = 0; r < 3; r++)
			assertEquals(3 * r + 2, s.getCell(r, 9).m_nNumber);
	}

	@Test
	void nearestMatchTakesTheLargestNotAboveAndExactMissesGiveNA()
	{
		for (int r = 0; r < 4; r++)
		{
			s.setValue(r, 0, 10 * (r + 1));
			s.setText(r, 1, "abcd".substring(r, r + 1));
		}
		// E1:E5 hold 25, 2, FALSE, 5 and 40. Against 10, 20, 30 and 40, the nearest match for 25
		// stops at 20. With FALSE there is no exact 25, and 5 lies below the smallest key; both
		// give #N/A.
		s.setValue(0, 4, 25);
		s.setValue(1, 4, 2);
		s.makeCell(2, 4).setValue(false);
		s.setValue(3, 4, 5);
		s.setValue(4, 4, 40);
		assertEquals("b", result(0, ref(x, 0, 4), area(x, 0, 0, 3, 1), ref(x, 1, 4), fn(102, 3)));
		assertEquals("#N/A", result(1, ref(x, 0, 4), area(x, 0, 0, 3, 1), ref(x, 1, 4), ref(x, 2, 4), fn(102, 4)));
		assertEquals("#N/A", result(2, ref(x, 3, 4), area(x, 0, 0, 3, 1), ref(x, 1, 4), fn(102, 3)));
		assertEquals("b", result(3, ref(x, 0, 4), area(x, 0, 0, 3, 0), area(x, 0, 1, 3, 1), fn(28, 3)));
		// 40 is the last key, at position 4.
		assertEquals(4.0, result(4, ref(x, 4, 4), area(x, 0, 0, 3, 0), fn(64, 2)));
		// HLOOKUP along the first row of the transposed table: 25 finds 20, row 2 holds "b".
		for (int c = 0; c < 4; c++)
		{
			s.setValue(6, c, 10 * (c + 1));
			s.setText(7, c, "abcd".substring(c, c + 1));
		}
		assertEquals("b", result(5, ref(x, 0, 4), area(x, 6, 0, 7, 3), ref(x, 1, 4), fn(101, 3)));
		// MATCH over an array gives the position: ROW(E3:E6) is {3;4;5;6}, 5 is at 3; text is no number.
		assertEquals(3.0, result(6, ref(x, 3, 4), area(x, 2, 4, 5, 4), fn(8, 1), ref(x, 2, 4), fn(64, 3)));
		assertEquals("#N/A", result(7, ref(x, 0, 1), area(x, 2, 4, 5, 4), fn(8, 1), fn(64, 2)));
	}

	@Test
	void lookupTakesTheSamePositionOfAResultVectorElsewhereOrAcross()
	{
		// A1:A3 hold the keys 10, 20 and 30, C6:C8 a result column and A11:C11 a result row. The
		// position found for 25 (2) is read from whichever vector is given.
		for (int r = 0; r < 3; r++)
		{
			s.setValue(r, 0, 10 * (r + 1));
			s.setText(5 + r, 2, "v" + r);
			s.setText(10, r, "h" + r);
		}
		s.setValue(0, 4, 25);
		assertEquals("v1", result(0, ref(x, 0, 4), area(x, 0, 0, 2, 0), area(x, 5, 2, 7, 2), fn(28, 3)));
		assertEquals("h1", result(1, ref(x, 0, 4), area(x, 0, 0, 2, 0), area(x, 10, 0, 10, 2), fn(28, 3)));
	}

	@Test
	void wildcardsMatchWholeTextIgnoringCase()
	{
		// "B?N*" skips "Blueberry", whose third letter is not n, and matches "banana" at 3. "b*"
		// stops at the first b-word, 2. "a~*c" matches the literal "a*c" at 4. "an" occurs inside
		// "banana", but the whole text must match, so it gives #N/A.
		String[] t = { "apple", "Blueberry", "banana", "a*c", "abc" };
		for (int r = 0; r < t.length; r++)
			s.setText(r, 0, t[r]);
		s.setText(0, 4, "B?N*");
		s.setText(1, 4, "b*");
		s.setText(2, 4, "a~*c");
		s.setText(3, 4, "an");
		s.setValue(4, 4, 0);
		assertEquals(3.0, result(0, ref(x, 0, 4), area(x, 0, 0, 4, 0), ref(x, 4, 4), fn(64, 3)));
		assertEquals(2.0, result(1, ref(x, 1, 4), area(x, 0, 0, 4, 0), ref(x, 4, 4), fn(64, 3)));
		assertEquals(4.0, result(2, ref(x, 2, 4), area(x, 0, 0, 4, 0), ref(x, 4, 4), fn(64, 3)));
		assertEquals("#N/A", result(3, ref(x, 3, 4), area(x, 0, 0, 4, 0), ref(x, 4, 4), fn(64, 3)));
		// VLOOKUP with FALSE takes wildcards too: "B?N*" finds banana.
		s.makeCell(5, 4).setValue(false);
		s.setValue(6, 4, 1);
		assertEquals("banana", result(4, ref(x, 0, 4), area(x, 0, 0, 4, 0), ref(x, 6, 4), ref(x, 5, 4), fn(102, 4)));
	}

	@Test
	void countTakesNumbersWhereCountATakesEveryValue()
	{
		// A1:A7 hold a number, text, TRUE, an error, an empty A5, the text "2" and 3. In a range,
		// only 1 and 3 count as numbers, while every value except the empty cell counts for
		// function 169.
		s.setValue(0, 0, 1);
		s.setText(1, 0, "x");
		s.makeCell(2, 0).setValue(true);
		s.makeCell(3, 0).setError(2);
		s.setText(5, 0, "2");
		s.setValue(6, 0, 3);
		assertEquals(2.0, result(0, area(x, 0, 0, 6, 0), fn(0, 1)));
		assertEquals(6.0, result(1, area(x, 0, 0, 6, 0), fn(169, 1)));
		// Given directly, numeric text and a logical count; other text and an error do not.
		assertEquals(2.0, result(2, val(x, 5, 0), val(x, 2, 0), val(x, 1, 0), val(x, 3, 0), fn(0, 4)));
	}

	@Test
	void statisticsSkipTextAndLogicalsInReferences()
	{
		// The eight numbers have mean 5 and squared deviations summing to 9 + 1 + 1 + 1 + 0 + 0 +
		// 4 + 16 = 32. That gives 32/7 and 32/8 as the sample and population variances. The text
		// and TRUE in A9:A10 are skipped.
		double[] v = { 2, 4, 4, 4, 5, 5, 7, 9 };
		for (int r = 0; r < v.length; r++)
			s.setValue(r, 0, v[r]);
		s.setText(8, 0, "text");
		s.makeCell(9, 0).setValue(true);
		s.setText(0, 1, "only text");
		s.setText(1, 1, "2");
		AreaToken a = area(x, 0, 0, 9, 0);
		assertEquals(5.0, result(0, a, fn(5, 1)));
		assertEquals(Math.sqrt(32.0 / 7), (double) result(1, area(x, 0, 0, 9, 0), fn(12, 1)), 1e-12);
		assertEquals(2.0, (double) result(2, area(x, 0, 0, 9, 0), fn(193, 1)), 1e-12);
		assertEquals(32.0 / 7, (double) result(3, area(x, 0, 0, 9, 0), fn(46, 1)), 1e-12);
		assertEquals(4.0, (double) result(4, area(x, 0, 0, 9, 0), fn(194, 1)), 1e-12);
		assertEquals(2.0, result(5, area(x, 0, 0, 9, 0), fn(6, 1)));
		assertEquals(9.0, result(6, area(x, 0, 0, 9, 0), fn(7, 1)));
		assertEquals(2.0 * 4 * 4 * 4 * 5 * 5 * 7 * 9, result(7, area(x, 0, 0, 9, 0), fn(183, 1)));
		assertEquals(4.0 + 16 * 3 + 25 * 2 + 49 + 81, result(8, area(x, 0, 0, 9, 0), fn(321, 1)));
		// One value gives the sample deviation no degrees of freedom.
		assertEquals("#DIV/0!", result(9, ref(x, 0, 0), fn(12, 1)));
		// A range of text alone gives 0 for the maximum, but the average divides by a count of
		// zero.
		assertEquals(0.0, result(10, area(x, 0, 1, 0, 1), fn(7, 1)));
		assertEquals("#DIV/0!", result(11, area(x, 0, 1, 0, 1), fn(5, 1)));
		// Given directly, "2" and TRUE are numbers: AVERAGE(2, "2", TRUE) = 5/3; "only text" is #VALUE!.
		assertEquals(5.0 / 3, result(12, ref(x, 0, 0), val(x, 1, 1), val(x, 9, 0), fn(5, 3)));
		assertEquals("#VALUE!", result(13, ref(x, 0, 0), val(x, 0, 1), fn(7, 2)));
	}

	@Test
	void andOrTakeLogicalsAndNumbersAndNeedOne()
	{
		// In a range, the text in A3 is skipped, leaving TRUE and 0. With only text, or with text
		// given directly, the result is #VALUE!.
		s.makeCell(0, 0).setValue(true);
		s.setValue(1, 0, 0);
		s.setText(2, 0, "x");
		assertEquals("FALSE", result(0, area(x, 0, 0, 2, 0), fn(36, 1)));
		assertEquals("TRUE", result(1, area(x, 0, 0, 2, 0), fn(37, 1)));
		assertEquals("#VALUE!", result(2, ref(x, 2, 0), fn(36, 1)));
		assertEquals("#VALUE!", result(3, ref(x, 0, 0), val(x, 2, 0), fn(37, 2)));
	}

	@Test
	void indirectReadsA1R1C1AndNames() throws Exception
	{
		Sheet other = book.addSheet("My data");
		other.setValue(0, 0, 42);
		other.setText(0, 1, "A1");
		other.setFormula(1, 1, ref(new ExternSheet(other), 0, 1), fn(148, 1));
		// B2 = 7, A3 = 8 and B3 = 1. The name Total sums B2:B3.
		s.setValue(1, 1, 7);
		s.setValue(2, 0, 8);
		s.setValue(2, 1, 1);
		s.setText(0, 4, "B2");
		s.setText(1, 4, "R[1]C[-9]:RC[-8]");
		s.setText(2, 4, "Total");
		s.setText(3, 4, "B2 x");
		s.setText(4, 4, "'My data'!R1C1");
		s.makeCell(5, 4).setValue(false);
		book.m_names.add(new DefinedName("Total", new Formula(area(x, 1, 1, 2, 1), fn(4, 1))));
		assertEquals(7.0, result(0, ref(x, 0, 4), fn(148, 1)));
		// From J2, R[1]C[-9]:RC[-8] is A2:B3.
		assertEquals(16.0, result(1, ref(x, 1, 4), ref(x, 5, 4), fn(148, 2), fn(4, 1)));
		assertEquals(8.0, result(2, ref(x, 2, 4), fn(148, 1)));
		// "B2 x" is not a reference or a name, so it gives #REF!.
		assertEquals("#REF!", result(3, ref(x, 3, 4), fn(148, 1)));
		assertEquals(42.0, result(4, ref(x, 4, 4), ref(x, 5, 4), fn(148, 2)));
		// Text without a sheet refers to the sheet of the formula.
		assertEquals(42, other.getCell(1, 1).m_nNumber);
		// A name whose formula is INDIRECT of itself is not evaluated again: #NAME?.
		book.m_names.add(new DefinedName("Loop", new Formula(ref(x, 6, 4), fn(148, 1))));
		s.setText(6, 4, "Loop");
		assertEquals("#NAME?", result(5, ref(x, 6, 4), fn(148, 1)));
	}

	@Test
	void offsetMovesAReferenceAndFailsOutsideTheSheet()
	{
		for (int r = 0; r < 4; r++)
			s.setValue(r, 0, r + 1);
		// E1:E4 hold the offsets 1, 0, 2 and -1.
		s.setValue(0, 4, 1);
		s.setValue(1, 4, 0);
		s.setValue(2, 4, 2);
		s.setValue(3, 4, -1);
		// SUM(OFFSET(A1, 1, 0, 2)) = A2 + A3
		assertEquals(5.0, result(0, ref(x, 0, 0), ref(x, 0, 4), ref(x, 1, 4), ref(x, 2, 4), fn(78, 4), fn(4, 1)));
		// Moving A1 up a row or left a column leaves the sheet, so it gives #REF!.
		assertEquals("#REF!", result(1, ref(x, 0, 0), ref(x, 3, 4), ref(x, 1, 4), fn(78, 3)));
		assertEquals("#REF!", result(2, ref(x, 0, 0), ref(x, 1, 4), ref(x, 3, 4), fn(78, 3)));
	}

	@Test
	void addressWritesEachAbsoluteTypeAndQuotesSheetNames()
	{
		s.setValue(0, 4, 2);
		s.setValue(1, 4, 3);
		String[] expected = { "$C$2", "C$2", "$C2", "C2" };
		for (int k = 1; k <= 4; k++)
		{
			s.setValue(k + 1, 4, k);
			assertEquals(expected[k - 1], result(k, ref(x, 0, 4), ref(x, 1, 4), ref(x, k + 1, 4), fn(219, 3)));
		}
		// E7 (TRUE) keeps A1 style. Only the sheet name with a space is quoted; "Data" and the
		// bracketed book name are written as given.
		s.makeCell(6, 4).setValue(true);
		s.setText(7, 4, "My data");
		s.setText(8, 4, "Data");
		assertEquals("'My data'!$C$2",
				result(5, ref(x, 0, 4), ref(x, 1, 4), ref(x, 2, 4), ref(x, 6, 4), ref(x, 7, 4), fn(219, 5)));
		assertEquals("Data!$C$2",
				result(6, ref(x, 0, 4), ref(x, 1, 4), ref(x, 2, 4), ref(x, 6, 4), ref(x, 8, 4), fn(219, 5)));
		s.setText(11, 4, "[Book1]Data");
		assertEquals("[Book1]Data!$C$2",
				result(9, ref(x, 0, 4), ref(x, 1, 4), ref(x, 2, 4), ref(x, 6, 4), ref(x, 11, 4), fn(219, 5)));
		// R1C1 style puts the relative parts in brackets; there is no fifth type.
		s.makeCell(9, 4).setValue(false);
		assertEquals("R2C[3]", result(7, ref(x, 0, 4), ref(x, 1, 4), ref(x, 3, 4), ref(x, 9, 4), fn(219, 4)));
		s.setValue(10, 4, 5);
		// E11 holds 5, which is not a valid type.
		assertEquals("#VALUE!", result(8, ref(x, 0, 4), ref(x, 1, 4), ref(x, 10, 4), fn(219, 3)));
	}

	/** An add-in of one argument that doubles it. */
	static final BaseFunction TWICE = new BaseFunction("Twice", 0, false, 0, 1, 1, (short) -1)
	{
		// The argument is doubled in place when checkNumber succeeds; otherwise it is left
		// unchanged.
		@Override
		public void evaluate(CalcState aState, EvalArgument[] a, int i)
		{
			if (a[i].checkNumber(aState))
				a[i].m_nNumber *= 2;
		}
	};

	@Test
	void addInsAreCalledWithTheirArgumentsAndCallGivesNA()
	{
		s.setValue(0, 0, 21);
		// The add-in token goes first, followed by its arguments, so 21 doubles to 42. With no
		// argument for the add-in, and for function 150, the result is #N/A.
		assertEquals(42.0, result(0, new AddInToken(TWICE), ref(x, 0, 0), fn(255, 2)));
		assertEquals("#N/A", result(1, new AddInToken(TWICE), fn(255, 1)));
		assertEquals("#N/A", result(2, ref(x, 0, 0), fn(150, 1)));
	}

	@Test
	void ifChooseIndexRowAndColumn()
	{
		s.makeCell(0, 0).setValue(true);
		s.setValue(1, 0, 5);
		s.setValue(2, 0, 2);
		assertEquals(5.0, result(0, ref(x, 0, 0), ref(x, 1, 0), fn(1, 2)));
		assertEquals(5.0, result(1, ref(x, 2, 0), ref(x, 0, 0), ref(x, 1, 0), fn(100, 3)));
		// Error code 7 shows as #N/A, and it passes straight through as the selector.
		s.makeCell(3, 0).setError(7);
		assertEquals("#N/A", result(3, ref(x, 3, 0), ref(x, 0, 0), fn(100, 2)));
		// D3 is in row 3. Row 5 of the three-row A1:A3 is #REF!.
		assertEquals(3.0, result(2, ref(x, 2, 3), fn(8, 1)));
		// INDEX past the end of a column is #REF!.
		assertEquals("#REF!", result(4, area(x, 0, 0, 2, 0), ref(x, 1, 0), fn(29, 2)));
		// The array formula with no argument fills C5:E5, and E5 gets 5, its own column number.
		s.setArrayFormula(4, 2, 4, 4, fn(9, 0));
		book.calculate();
		assertEquals(5, s.getCell(4, 4).m_nNumber);
	}
}
