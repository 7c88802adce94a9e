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
		loan(book);
	}

	/** A loan's monthly payment, B4 = PMT(B1, B2, B3), and B5 = DOLLAR(B4). */
	static void loan(Workbook book)
	{
		Sheet loan = book.addSheet("Loan");
		loan.setValue(0, 1, 0.08 / 12);
		loan.setValue(1, 1, 10);
		loan.setValue(2, 1, 10000);
		ExternSheet here = new ExternSheet(loan);
		loan.setFormula(3, 1, new CellRefToken(here, 0, 1, false, false, (short) 0x24, 0),
				new CellRefToken(here, 1, 1, false, false, (short) 0x24, 0),
				new CellRefToken(here, 2, 1, false, false, (short) 0x24, 0), FunctionBase.create(59, 3));
		loan.setFormula(4, 1, new CellRefToken(here, 3, 1, false, false, (short) 0x24, 0), FunctionBase.create(13, 1));
		book.calculate();
		System.out.println("PMT(8%/12, 10, 10000) = " + loan.getCell(3, 1));
		System.out.println("DOLLAR(PMT(...)) = " + loan.getCell(4, 1));
	}
}
