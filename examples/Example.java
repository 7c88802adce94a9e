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
		lookups(book);
	}

	/** A small price table on its own sheet: VLOOKUP, MATCH and COUNTA over it. */
	static void lookups(Workbook book)
	{
		Sheet prices = book.addSheet("Prices");
		String[] items = { "Bolt", "Nut", "Washer" };
		for (int r = 0; r < items.length; r++)
		{
			prices.setText(r, 0, items[r]);
			prices.setValue(r, 1, 0.25 * (r + 1));
		}
		prices.setText(4, 0, "nut");
		prices.setValue(4, 1, 2);
		prices.makeCell(4, 2).setValue(false);
		prices.setValue(4, 3, 0);

		ExternSheet here = new ExternSheet(prices);
		// F1 = VLOOKUP(A5, A1:B3, B5, C5), F2 = MATCH(A5, A1:A3, D5), F3 = COUNTA(A1:B3)
		prices.setFormula(0, 5, new CellRefToken(here, 4, 0, false, false, (short) 0x24, 0),
				new AreaToken(here, 0, 0, 2, 1, false, false, (short) 0x25, 0),
				new CellRefToken(here, 4, 1, false, false, (short) 0x24, 0),
				new CellRefToken(here, 4, 2, false, false, (short) 0x24, 0), FunctionBase.create(102, 4));
		prices.setFormula(1, 5, new CellRefToken(here, 4, 0, false, false, (short) 0x24, 0),
				new AreaToken(here, 0, 0, 2, 0, false, false, (short) 0x25, 0),
				new CellRefToken(here, 4, 3, false, false, (short) 0x24, 0), FunctionBase.create(64, 3));
		prices.setFormula(2, 5, new AreaToken(here, 0, 0, 2, 1, false, false, (short) 0x25, 0),
				FunctionBase.create(169, 1));

		book.calculate();
		System.out.println("VLOOKUP(\"nut\",A1:B3,2,FALSE) = " + prices.getCell(0, 5));
		System.out.println("MATCH(\"nut\",A1:A3,0) = " + prices.getCell(1, 5));
		System.out.println("COUNTA(A1:B3) = " + prices.getCell(2, 5));
	}
}
