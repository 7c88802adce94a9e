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
		regression(book);
	}

	/** SLOPE and LINEST of y = 1, 3, 2, 4 over x = 1, 2, 3, 4: slope 0.8, intercept 0.5. */
	static void regression(Workbook book)
	{
		Sheet fit = book.addSheet("Fit");
		ExternSheet here = new ExternSheet(fit);
		double[] y = { 1, 3, 2, 4 };
		for (int r = 0; r < 4; r++)
		{
			fit.setValue(r, 0, r + 1);
			fit.setValue(r, 1, y[r]);
		}
		// C1 = SLOPE(B1:B4, A1:A4); D1:E1 = {LINEST(B1:B4, A1:A4)}
		fit.setFormula(0, 2, new AreaToken(here, 0, 1, 3, 1, false, false, (short) 0x25, 0),
				new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0), FunctionBase.create(315, 2));
		fit.setArrayFormula(0, 3, 0, 4, new AreaToken(here, 0, 1, 3, 1, false, false, (short) 0x25, 0),
				new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0), FunctionBase.create(49, 2));
		book.calculate();
		System.out.println("SLOPE(B1:B4,A1:A4) = " + fit.getCell(0, 2));
		System.out.println("LINEST(B1:B4,A1:A4) = {" + fit.getCell(0, 3) + ", " + fit.getCell(0, 4) + "}");
	}
}
