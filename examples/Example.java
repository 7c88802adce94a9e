import formula.AreaToken;
import formula.CellRefToken;
import formula.ExternSheet;
import formula.FunctionBase;
import model.Sheet;
import model.Workbook;

/**
 * Builds a workbook in code, calculates formulas through the engine and prints the results.
 * Run after the build: java -cp target/classes examples/Example.java
 */
public class Example
{
	public static void main(String[] args)
	{
		Workbook book = new Workbook();
		Sheet data = book.addSheet("Data");
		data.setText(0, 0, "Amount");
		data.setValue(1, 0, 120);
		data.setValue(2, 0, 80.5);
		data.setValue(3, 0, 42);
		data.setValue(4, 0, 7.5);

		ExternSheet here = new ExternSheet(data);
		// A7 = SUM(A1:A4, A5): the text in A1 is skipped.
		data.setFormula(6, 0, new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0),
				new CellRefToken(here, 4, 0, false, false, (short) 0x24, 0), FunctionBase.create(4, 2));

		book.calculate();
		System.out.println("SUM(A1:A4,A5) = " + data.getCell(6, 0));
		textAndDates(book);
	}

	/** ROMAN, DATEDIF and SUBTOTAL on a sheet of their own. */
	static void textAndDates(Workbook book)
	{
		Sheet s = book.addSheet("Dates");
		ExternSheet here = new ExternSheet(s);
		s.setValue(0, 0, 1999);
		s.setValue(1, 0, 37043); // 2001-06-01
		s.setValue(2, 0, 37483); // 2002-08-15
		s.setText(3, 0, "M");
		s.setValue(4, 0, 9);
		s.setValue(5, 0, 5);
		s.setValue(6, 0, 7);
		// B1 = ROMAN(A1), B2 = DATEDIF(A2, A3, A4), B3 = SUBTOTAL(A5, A6:A7)
		s.setFormula(0, 1, new CellRefToken(here, 0, 0, false, false, (short) 0x44, 0), FunctionBase.create(354, 1));
		s.setFormula(1, 1, new CellRefToken(here, 1, 0, false, false, (short) 0x44, 0),
				new CellRefToken(here, 2, 0, false, false, (short) 0x44, 0),
				new CellRefToken(here, 3, 0, false, false, (short) 0x44, 0), FunctionBase.create(351, 3));
		s.setFormula(2, 1, new CellRefToken(here, 4, 0, false, false, (short) 0x44, 0),
				new AreaToken(here, 5, 0, 6, 0, false, false, (short) 0x25, 0), FunctionBase.create(344, 2));
		book.calculate();
		System.out.println("ROMAN(1999) = " + s.getCell(0, 1));
		System.out.println("DATEDIF(2001-06-01, 2002-08-15, \"M\") = " + s.getCell(1, 1));
		System.out.println("SUBTOTAL(9, A6:A7) = " + s.getCell(2, 1));
	}
}
