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
		statistics(book);
	}

	/** NORMSDIST(1) and the paired two-tailed TTEST of two samples. */
	static void statistics(Workbook book)
	{
		Sheet stats = book.addSheet("Stats");
		double[] before = { 3, 4, 5, 8, 9, 1, 2, 4, 5 }, after = { 6, 19, 3, 2, 14, 4, 5, 17, 1 };
		for (int r = 0; r < before.length; r++)
		{
			stats.setValue(r, 0, before[r]);
			stats.setValue(r, 1, after[r]);
		}
		stats.setValue(0, 2, 1);
		stats.setValue(1, 2, 2);
		ExternSheet here = new ExternSheet(stats);
		// D1 = NORMSDIST(C1); D2 = TTEST(A1:A9, B1:B9, C2, C1): two tails, type 1 (paired).
		stats.setFormula(0, 3, new CellRefToken(here, 0, 2, false, false, (short) 0x24, 0), FunctionBase.create(294, 1));
		stats.setFormula(1, 3, new AreaToken(here, 0, 0, 8, 0, false, false, (short) 0x25, 0),
				new AreaToken(here, 0, 1, 8, 1, false, false, (short) 0x25, 0),
				new CellRefToken(here, 1, 2, false, false, (short) 0x24, 0),
				new CellRefToken(here, 0, 2, false, false, (short) 0x24, 0), FunctionBase.create(316, 4));
		book.calculate();
		System.out.println("NORMSDIST(1) = " + stats.getCell(0, 3));
		System.out.println("TTEST(A1:A9,B1:B9,2,1) = " + stats.getCell(1, 3));
	}
}
