/*
 * Tests operator tokens, typed value tokens and the printing of formulas. setUp fills A1:B3 with 3
 * and 4, "abc" and an #N/A error, "ABC" and 0.5. calc() adds each formula below the sheet's last
 * used row in column J, recalculates the workbook and returns the display text. Operators are
 * OperationToken codes applied after their operands. getText prints the formula back in infix form
 * with its brackets.
 */
package formula;

import static formula.Tokens.area;
import static formula.Tokens.fn;
import static formula.Tokens.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import core.CellItem;
import core.ValueArray;
import model.Cell;
import model.Sheet;
import model.Workbook;
import util.BookGroup;

class OperatorTest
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
		s.setValue(0, 0, 3);
		s.setValue(0, 1, 4);
		s.setText(1, 0, "abc");
		s.makeCell(1, 1).setError(7);
		s.setText(2, 0, "ABC");
		s.setValue(2, 1, 0.5);
	}

	static OperationToken op(int eToken)
	{
		return new OperationToken(eToken);
	}

	static ValueToken val(CellItem aValue)
	{
		return new ValueToken(aValue);
	}

	static CellItem logical(boolean b)
	{
		CellItem v = new CellItem();
		v.setValue(b);
		return v;
	}

	/** The calculated value of a formula put in the first free row of column J. */
	String calc(FormulaToken... aTokens)
	{
		// getRow2() + 1 is one past the last used row, so each new formula lands below the earlier
		// ones.
		Cell c = s.setFormula(s.getRow2() + 1, 9, aTokens);
		book.calculate();
		return c.toString();
	}

	@Test
	void calculatesAndPrintsFormulasWithOperatorsAndTypedValues()
	{
		Cell total = s.setFormula(5, 0, ref(x, 0, 0), ref(x, 0, 1), op(3), op(21), new ValueToken(2), op(5));
		Cell weight = s.setFormula(6, 0, ref(x, 0, 0), new ValueToken(" kg"), op(8));
		book.calculate();
		assertEquals(14, total.m_nNumber);
		assertEquals("($A$1+$B$1)*2", total.m_formula.getText(total));
		assertEquals("3 kg", weight.toString());
		assertEquals("$A$1&\" kg\"", weight.m_formula.getText(weight));
	}

	@Test
	void arithmeticGivesTheErrorOfItsOperands()
	{
		assertEquals("#DIV/0!", calc(ref(x, 0, 0), new ValueToken(0), op(6)));
		assertEquals("#VALUE!", calc(ref(x, 1, 0), new ValueToken(1), op(3)));
		// The left operand's problem is reported first: #N/A minus text is #N/A, and text minus
		// #N/A is #VALUE!. The numeric text "10" adds as 10.
		assertEquals("#N/A", calc(ref(x, 1, 1), ref(x, 1, 0), op(4)));
		assertEquals("#VALUE!", calc(ref(x, 1, 0), ref(x, 1, 1), op(4)));
		assertEquals("13", calc(new ValueToken("10"), ref(x, 0, 0), op(3)));
		assertEquals("#N/A", calc(ref(x, 1, 1), new ValueToken("x"), op(8)));
	}

	@Test
	void comparesAcrossTypesAndTextsWithoutCase()
	{
		// Text compares without regard to case, a number sorts below text and text below a
		// logical. The empty T21 equals both FALSE and "", so it is not unequal to 0.
		assertEquals("TRUE", calc(ref(x, 1, 0), ref(x, 2, 0), op(11)));
		assertEquals("TRUE", calc(new ValueToken("b"), ref(x, 2, 0), op(13)));
		assertEquals("TRUE", calc(new ValueToken(1e9), new ValueToken("a"), op(9)));
		assertEquals("TRUE", calc(new ValueToken("z"), val(logical(false)), op(9)));
		assertEquals("TRUE", calc(ref(x, 20, 20), val(logical(false)), op(11)));
		assertEquals("TRUE", calc(ref(x, 20, 20), new ValueToken(""), op(11)));
		assertEquals("FALSE", calc(ref(x, 20, 20), new ValueToken(0), op(14)));
	}

	@Test
	void percentAndUnaryMinus()
	{
		// Code 19 negates before code 20 takes the percent, so -3 becomes -0.03. Likewise, -3
		// squared gives 9.
		assertEquals("-0.03", calc(ref(x, 0, 0), op(19), op(20)));
		assertEquals("9", calc(ref(x, 0, 0), op(19), new ValueToken(2), op(7)));
	}

	@Test
	void unionIsReadAsARegionAndAnEmptyIntersectionIsNull()
	{
		// The union of A1:A2 and B3 sums 3 + 0.5, skipping the text. The union of A1 and B2:C3 has
		// 2 areas.
		assertEquals("3.5", calc(area(x, 0, 0, 1, 0), ref(x, 2, 1), op(16), op(21), fn(4, 1)));
		assertEquals("2", calc(ref(x, 0, 0), area(x, 1, 1, 2, 2), op(16), op(21), fn(75, 1)));
		// INDEX takes row 3, column 1 of area 2 (B1:B3), which is B3 = 0.5. A1:B1 meets B1:F6 only
		// at B1 (4), while A1:A3 and B1:B3 do not meet, giving #NULL!.
		assertEquals("0.5", calc(area(x, 0, 0, 1, 1), area(x, 0, 1, 2, 1), op(16), op(21), new ValueToken(3),
				new ValueToken(1), new ValueToken(2), fn(29, 4)));
		assertEquals("4", calc(area(x, 0, 0, 0, 1), area(x, 0, 1, 5, 5), op(15), fn(4, 1)));
		assertEquals("#NULL!", calc(area(x, 0, 0, 2, 0), area(x, 0, 1, 2, 1), op(15), fn(4, 1)));
	}

	@Test
	void anArrayFormulaWorksElementByElement()
	{
		s.setValue(0, 2, 10);
		s.setValue(1, 2, 20);
		s.setValue(2, 2, 30);
		// Element by element, C1:C3 × B1:B3 gives 40, #N/A from B2, and 15. {1, 2} × 10 sums to
		// 30.
		s.setArrayFormula(0, 4, 2, 4, area(x, 0, 2, 2, 2), area(x, 0, 1, 2, 1), op(5));
		ValueArray k = new ValueArray(1, 2);
		k.getValue(0, 0).setValue(1);
		k.getValue(0, 1).setValue(2);
		s.setFormula(5, 4, new ValueToken(k), new ValueToken(10), op(5), fn(4, 1));
		book.calculate();
		assertEquals("40 #N/A 15", s.getCell(0, 4) + " " + s.getCell(1, 4) + " " + s.getCell(2, 4));
		assertEquals(30, s.getCell(5, 4).m_nNumber);
	}

	@Test
	void anOmittedArgumentTakesTheFunctionsDefault()
	{
		// The omitted count takes the default of 1, so "abc" gives "a".
		assertEquals("a", calc(ref(x, 1, 0), val(new CellItem()), fn(115, 2)));
	}

	@Test
	void printsOperatorsAndValuesWithTheLocalesSeparators()
	{
		ValueArray a = new ValueArray(2, 2);
		a.getValue(0, 0).setValue(1.5);
		a.getValue(0, 1).setValue("a\"b");
		a.getValue(1, 0).setValue(true);
		a.getValue(1, 1).setError(7);
		BookGroup group = new BookGroup();
		// With ';' as the list separator, unions and arguments print with ';', while the array
		// literal uses ',' between columns. A quote inside text is doubled, and the omitted
		// argument prints as nothing.
		group.getLocaleInfo().m_listSep = ';';
		// These locals shadow the fields, so this formula lives in a separate workbook with the
		// changed locale.
		Sheet s = new Workbook(group).addSheet("S");
		ExternSheet x = new ExternSheet(s);
		Cell c = s.setFormula(5, 0, ref(x, 0, 0), op(19), op(21), area(x, 0, 0, 1, 1), ref(x, 2, 2), op(16), op(21),
				val(new CellItem()), new ValueToken(a), fn(29, 3), op(3), op(20));
		assertEquals("(-$A$1)+INDEX(($A$1:$B$2;$C$3);;{1.5,\"a\"\"b\";TRUE,#N/A})%", c.m_formula.getText(c));
	}
}
