/*
 * Each test fills cells of sheet S, sets formulas made of area and cell reference tokens followed
 * by a function token, calculates the workbook and checks a result cell's number or error code.
 * The helpers col, ref, countIfs and calc all work on the fields book, s and x, so setUp must run
 * before any of them. SUMIF and the criteria average are ordinary function tokens. COUNTIFS starts
 * with an add-in token, then its arguments, then fn(255, n), where n counts the add-in token too:
 * countIfs(), two ranges and two criteria close with fn(255, 5).
 */
package formula;

import static formula.Tokens.fn;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import model.Cell;
import model.Sheet;
import model.Workbook;

/** SUMIF (345), the criteria average (369) and COUNTIFS with the criteria matcher. */
class CriteriaTest
{
	Workbook book;
	Sheet s;
	/**
	 * Sheet reference for S that every helper-built token uses, so all ranges and cells in these
	 * tests lie on S.
	 */
	ExternSheet x;

	@BeforeEach
	void setUp()
	{
		book = new Workbook();
		s = book.addSheet("S");
		x = new ExternSheet(s);
	}

	/**
	 * Builds a one-column area from row r1 to row r2, zero based: col(1, 0, 3) is B1:B4.
	 */
	AreaToken col(int c, int r1, int r2)
	{
		return Tokens.area(x, r1, c, r2, c);
	}

	CellRefToken ref(int r, int c)
	{
		return Tokens.ref(x, r, c);
	}

	static FormulaToken countIfs()
	{
		return new AddInToken(BaseFunction.getAddIn("CountIFS"));
	}

	/**
	 * Calculates the whole book before reading the cell, so later getCell calls in the same test
	 * see results of this one pass.
	 */
	Cell calc(int r, int c)
	{
		book.calculate();
		return s.getCell(r, c);
	}

	@Test
	void sumsAveragesAndCountsTheRowsOfATableThatMeetTheirCriteria()
	{
		// "EAST" matches "East" and "east" regardless of case, so SUMIF adds A1 and A3 (10 + 30 =
		// 40). ">15" keeps 20, 30 and 40 (average 30), and only row 3 ("east", 30) meets both
		// COUNTIFS criteria.
		String[] region = { "East", "West", "east", "North" };
		for (int r = 0; r < 4; r++)
		{
			s.setValue(r, 0, 10 * (r + 1));
			s.setText(r, 1, region[r]);
		}
		s.setText(0, 3, "EAST");
		s.setText(1, 3, ">15");
		// Argument order is criteria range, criterion, sum range.
		s.setFormula(5, 0, col(1, 0, 3), ref(0, 3), col(0, 0, 3), fn(345, 3));
		s.setFormula(5, 1, col(0, 0, 3), ref(1, 3), fn(369, 2));
		s.setFormula(5, 2, countIfs(), col(1, 0, 3), ref(0, 3), col(0, 0, 3), ref(1, 3), fn(255, 5));
		book.calculate();
		assertEquals(40, s.getCell(5, 0).m_nNumber);
		assertEquals(30, s.getCell(5, 1).m_nNumber);
		assertEquals(1, s.getCell(5, 2).m_nNumber);
	}

	@Test
	void eachFormOfCriterionSelectsTheDocumentedCells()
	{
		Object[] column = { 1.0, 2.0, 5.0, 7.0, true, "apple", "x", "ab", "*", "Cb" };
		for (int r = 0; r < column.length; r++)
			if (column[r] instanceof Double)
				s.setValue(r, 0, (Double) column[r]);
			else if (column[r] instanceof Boolean)
				s.makeCell(r, 0).setValue(true);
			else
				s.setText(r, 0, (String) column[r]);
		// Pairs of criterion and expected count over A1:A10. For example, "<=2" keeps 1 and 2;
		// "<b" keeps only the texts "apple", "ab" and "*"; "~*" matches the literal asterisk
		// alone; the text "5" matches the number 5.
		Object[][] cases = { { 5.0, 1 }, { true, 1 }, { "APPLE", 1 }, { ">5", 1 }, { "<=2", 2 }, { "<>x", 9 },
				{ "a*", 2 }, { "?b", 2 }, { "~*", 1 }, { "<b", 3 }, { "5", 1 } };
		for (int i = 0; i < cases.length; i++)
		{
			Object v = cases[i][0];
			if (v instanceof Double)
				s.setValue(i, 3, (Double) v);
			else if (v instanceof Boolean)
				s.makeCell(i, 3).setValue(true);
			else
				s.setText(i, 3, (String) v);
			// Case i puts its criterion in column D, row i + 1, and its COUNTIFS in row 21 + i.
			s.setFormula(20 + i, 0, countIfs(), col(0, 0, 9), ref(i, 3), fn(255, 3));
		}
		book.calculate();
		for (int i = 0; i < cases.length; i++)
			assertEquals(((Integer) cases[i][1]).doubleValue(), s.getCell(20 + i, 0).m_nNumber, "criterion " + cases[i][0]);
	}

	@Test
	void laterCriteriaTakeEmptyCellsAsEmptyAndTheLotusRulesCountLogicalsAsNumbers()
	{
		for (int r = 0; r < 4; r++)
			s.setValue(r, 0, 1);
		s.makeCell(3, 0).setValue(true);
		s.setText(1, 1, "y");
		s.setText(0, 3, "");
		// B4 is missing and D2 is empty: in a later pair an empty criterion cell stands for 0.
		s.setValue(2, 1, 0);
		s.setFormula(10, 0, countIfs(), col(0, 0, 3), ref(0, 4), col(1, 0, 3), ref(0, 3), fn(255, 5));
		s.setFormula(10, 1, countIfs(), col(0, 0, 3), ref(0, 4), col(1, 0, 3), ref(1, 3), fn(255, 5));
		// E1 is filled after the formulas are set; it is read only when the book is calculated.
		s.setValue(0, 4, 1);
		assertEquals(1, calc(10, 0).m_nNumber); // row 1: B1 blank; A4 holds TRUE, not 1
		assertEquals(1, s.getCell(10, 1).m_nNumber); // row 3: B3 holds 0
		// The sheet flag switches on the Lotus rules, and calc recalculates so the same formula is
		// counted again.
		s.m_bLotusEvaluation = true;
		assertEquals(2, calc(10, 0).m_nNumber); // TRUE in A4 now counts as 1, and B4 is blank
	}

	@Test
	void aSumRangeOfOtherSizeIsReadFromItsTopLeftCellInTheShapeOfTheCriteriaRange()
	{
		for (int r = 0; r < 4; r++)
		{
			s.setValue(r, 0, r + 1);
			s.setValue(r + 2, 2, 100 * (r + 1));
		}
		s.setText(0, 3, ">2");
		// The single cell C3 stands for C3:C6, the shape of A1:A4. ">2" matches A3 and A4, which
		// map to C5 and C6: 300 + 400 = 700, and their average is 350.
		s.setFormula(10, 0, col(0, 0, 3), ref(0, 3), ref(2, 2), fn(345, 3));
		s.setFormula(10, 1, col(0, 0, 3), ref(0, 3), ref(2, 2), fn(369, 3));
		assertEquals(700, calc(10, 0).m_nNumber);
		assertEquals(350, s.getCell(10, 1).m_nNumber);
	}

	@Test
	void aMatchedErrorInTheSumRangeIsTheResultAndAnUnmatchedOneIsSkipped()
	{
		for (int r = 0; r < 4; r++)
			s.setValue(r, 0, r < 3 ? 1 : 2);
		s.setValue(0, 1, 10);
		s.setValue(1, 1, 20);
		s.makeCell(2, 1).setError(4);
		s.makeCell(3, 1).setError(7);
		s.setValue(0, 3, 1);
		s.setValue(1, 3, 3);
		// Criterion 1 matches A1:A3. B3 holds error 4 and becomes the result of both formulas,
		// while error 7 in B4 sits in an unmatched row and is skipped.
		s.setFormula(10, 0, col(0, 0, 3), ref(0, 3), col(1, 0, 3), fn(345, 3));
		s.setFormula(10, 1, col(0, 0, 3), ref(0, 3), col(1, 0, 3), fn(369, 3));
		// The average over A1:A2 does not reach the errors.
		s.setFormula(10, 2, col(0, 0, 1), ref(0, 3), col(1, 0, 1), fn(369, 3));
		assertEquals(4, calc(10, 0).getError());
		assertEquals(true, s.getCell(10, 1).isError());
		assertEquals(4, s.getCell(10, 1).getError());
		assertEquals(15, s.getCell(10, 2).m_nNumber);
	}

	@Test
	void anArrayCriterionGivesOneResultPerElement()
	{
		double[] a = { 1, 2, 2, 3, 3, 3 };
		for (int r = 0; r < a.length; r++)
		{
			s.setValue(r, 0, a[r]);
			s.setValue(r, 1, 10 * (r + 1));
		}
		s.setValue(0, 3, 2);
		s.setValue(1, 3, 3);
		s.setValue(2, 3, 9);
		// The criteria D1:D3 become the array {2,3,9} through TRANSPOSE inside an array formula.
		s.setArrayFormula(10, 0, 10, 2, col(0, 0, 5), col(3, 0, 2), fn(83, 1), col(1, 0, 5), fn(345, 3));
		s.setArrayFormula(11, 0, 11, 2, col(0, 0, 5), col(3, 0, 2), fn(83, 1), col(1, 0, 5), fn(369, 3));
		s.setArrayFormula(12, 0, 12, 2, countIfs(), col(0, 0, 5), col(3, 0, 2), fn(83, 1), fn(255, 3));
		book.calculate();
		// Rows are SUMIF, average and COUNTIFS; columns are the criteria 2, 3 and 9. For example,
		// 2 matches A2:A3, giving 20 + 30 = 50 and an average of 25. A negative entry means error
		// code 2, which the average gives for 9 because nothing matches.
		double[][] want = { { 50, 150, 0 }, { 25, 50, -2 }, { 2, 3, 0 } };
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				if (want[r][c] < 0)
					assertEquals(2, s.getCell(10 + r, c).getError());
				else
					assertEquals(want[r][c], s.getCell(10 + r, c).m_nNumber, "row " + r + " col " + c);
	}

	@Test
	void aBlankCellMeetsAnEmptyTextAndANotEqualCriterionButA3DRangeIsNoCriteriaRange()
	{
		s.setText(0, 0, "x");
		s.setText(2, 0, "y");
		for (int r = 0; r < 3; r++)
			s.setValue(r, 1, 1 << r);
		s.setText(0, 3, "");
		s.setText(1, 3, "<>x");
		s.setFormula(10, 0, col(0, 0, 2), ref(0, 3), col(1, 0, 2), fn(345, 3));
		s.setFormula(10, 1, col(0, 0, 2), ref(1, 3), col(1, 0, 2), fn(369, 3));
		s.setFormula(10, 2, countIfs(), col(0, 0, 2), ref(1, 3), fn(255, 3));
		book.addSheet("T");
		// The area spans sheets 0 to 1 (S and T); COUNTIFS gives error code 3 for it.
		s.setFormula(10, 3, countIfs(), Tokens.area(new ExternSheet(book, 0, 1), 0, 0, 2, 0), ref(1, 3), fn(255, 3));
		// The empty text matches only the blank A2 (sum 2); "<>x" keeps A2 and A3, so the average
		// is (2 + 4) / 2 = 3 and the count is 2.
		assertEquals(2, calc(10, 0).m_nNumber);
		assertEquals(3, s.getCell(10, 1).m_nNumber);
		assertEquals(2, s.getCell(10, 2).m_nNumber);
		assertEquals(3, s.getCell(10, 3).getError());
	}

	@Test
	void countIfsSeesTheBlankCellsBelowTheSheetsLastRow()
	{
		// A1:A13 hold data, A6 blank and A8 "x"; A1:A16 runs 3 rows past the sheet's last row.
		for (int r = 0; r < 13; r++)
			if (r != 5)
				s.setValue(r, 0, r);
		s.setText(7, 0, "x");
		s.setText(0, 3, "");
		s.setText(1, 3, "<>x");
		// The empty criterion counts blank A6 and A14:A16, so 4. "<>x" counts all 16 cells except
		// A8, so 15.
		s.setFormula(0, 4, countIfs(), col(0, 0, 15), ref(0, 3), fn(255, 3));
		s.setFormula(1, 4, countIfs(), col(0, 0, 15), ref(1, 3), fn(255, 3));
		assertEquals(4, calc(0, 4).m_nNumber);
		assertEquals(15, s.getCell(1, 4).m_nNumber);
	}

	@Test
	void anEmptyCriteriaRangeSumsAndCountsNothingAndHasNoAverage()
	{
		s.setValue(0, 3, 0);
		// No cell of A1:A6 holds 0, so the sum and count are 0 and the average has nothing to
		// divide, giving error 2.
		s.setFormula(10, 0, col(0, 0, 5), ref(0, 3), fn(345, 2));
		s.setFormula(10, 1, col(0, 0, 5), ref(0, 3), fn(369, 2));
		s.setFormula(10, 2, countIfs(), col(0, 0, 5), ref(0, 3), fn(255, 3));
		assertEquals(0, calc(10, 0).m_nNumber);
		assertEquals(2, s.getCell(10, 1).getError());
		assertEquals(0, s.getCell(10, 2).m_nNumber);
	}
}
