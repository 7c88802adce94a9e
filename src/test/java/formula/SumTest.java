/*
 * Checks formula calculation on a two-sheet workbook. Before every test, setUp puts 1, 2, 3 in
 * rows 0 to 2 of column 0 on sheet One and 10, 20, 30 on sheet Two, so each expected number below
 * follows from those six values. Each test places tokens, runs calculate on the whole book, then
 * reads the target cell.
 */
package formula;

import static formula.Tokens.area;
import static formula.Tokens.fn;
import static formula.Tokens.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import model.Sheet;
import model.Workbook;

class SumTest
{
	Workbook book;
	Sheet s1, s2;

	@BeforeEach
	void setUp()
	{
		book = new Workbook();
		s1 = book.addSheet("One");
		s2 = book.addSheet("Two");
		for (int r = 0; r < 3; r++)
		{
			s1.setValue(r, 0, r + 1);
			s2.setValue(r, 0, 10 * (r + 1));
		}
	}

	@Test
	void sumsAnAreaAndACellSkippingTextAndBlanks()
	{
		ExternSheet x = new ExternSheet(s1);
		s1.setText(3, 0, "text");
		s1.setValue(0, 2, 100);
		// Rows 0 to 5 give 1+2+3 = 6. The text in row 3 and blank rows 4 and 5 add nothing, and
		// the cell at row 0, column 2 adds 100, so the result is 106.
		s1.setFormula(9, 0, area(x, 0, 0, 5, 0), ref(x, 0, 2), fn(4, 2));
		book.calculate();
		assertEquals(106, s1.getCell(9, 0).m_nNumber);
	}

	@Test
	void anErrorCellMakesTheResultThatError()
	{
		ExternSheet x = new ExternSheet(s1);
		s1.makeCell(1, 0).setError(7);
		// The area rows 0 to 2 contain the cell set to error 7, so the result takes that error
		// instead of a number.
		s1.setFormula(9, 0, area(x, 0, 0, 2, 0), fn(4, 1));
		book.calculate();
		assertEquals(true, s1.getCell(9, 0).isError());
		assertEquals(7, s1.getCell(9, 0).getError());
	}

	@Test
	void aFormulaSeesTheValueOfTheFormulaItRefersTo()
	{
		ExternSheet x = new ExternSheet(s1);
		// B1 = SUM(B2), placed before B2 = SUM(A1:A3), is calculated after it by the look pass.
		s1.setFormula(0, 1, ref(x, 1, 1), fn(4, 1));
		s1.setFormula(1, 1, area(x, 0, 0, 2, 0), fn(4, 1));
		book.calculate();
		assertEquals(6, s1.getCell(0, 1).m_nNumber);
	}

	@Test
	void aThreeDimensionalReferenceSumsEverySheetOfItsSpan()
	{
		// The extern spans sheet indexes 0 to 1, so the area gives 6 from One plus 60 from Two,
		// 66, and the single cell at row 1 gives 2 plus 20, 22.
		s1.setFormula(9, 0, area(new ExternSheet(book, 0, 1), 0, 0, 2, 0), fn(4, 1));
		s1.setFormula(9, 1, ref(new ExternSheet(book, 0, 1), 1, 0), fn(4, 1));
		book.calculate();
		assertEquals(66, s1.getCell(9, 0).m_nNumber);
		assertEquals(22, s1.getCell(9, 1).m_nNumber);
	}

	@Test
	void anArrayFormulaSpreadsTheValuesOfAReference()
	{
		// Rows 9 to 11 receive the three values of rows 0 to 2 in order, so row 11 shows 3.
		s1.setArrayFormula(9, 0, 11, 0, area(new ExternSheet(s1), 0, 0, 2, 0));
		book.calculate();
		assertEquals("3", s1.getCell(11, 0).toString());
	}

	@Test
	void aReferenceToADeletedSheetGivesRef()
	{
		// The first reference gives sheet indexes -1 and -1. The second keeps sheet One but passes
		// 60 where the helpers pass 0x24. Both cells are expected to hold error 4.
		s1.setFormula(9, 0, new CellRefToken(new ExternSheet(book, -1, -1), 0, 0, false, false, (short) 0x3a, 0),
				fn(4, 1));
		s1.setFormula(9, 1, new CellRefToken(new ExternSheet(s1), 0, 0, false, false, (short) 60, 0), fn(4, 1));
		book.calculate();
		assertEquals(4, s1.getCell(9, 0).getError());
		assertEquals(4, s1.getCell(9, 1).getError());
	}
}
