import formula.AddInToken;
import formula.AreaToken;
import formula.BaseFunction;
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
		conditionals(book);
	}

	/** SUMIF and COUNTIFS over a small table of regions and amounts. */
	static void conditionals(Workbook book)
	{
		Sheet sales = book.addSheet("Sales");
		String[] region = { "East", "West", "east", "North" };
		for (int r = 0; r < 4; r++)
		{
			sales.setText(r, 0, region[r]);
			sales.setValue(r, 1, 10 * (r + 1));
		}
		sales.setText(0, 3, "east");
		sales.setText(1, 3, ">15");
		ExternSheet here = new ExternSheet(sales);
		// B6 = SUMIF(A1:A4, "east", B1:B4); B7 = COUNTIFS(A1:A4, "east", B1:B4, ">15")
		sales.setFormula(5, 1, new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0),
				new CellRefToken(here, 0, 3, false, false, (short) 0x24, 0),
				new AreaToken(here, 0, 1, 3, 1, false, false, (short) 0x25, 0), FunctionBase.create(345, 3));
		sales.setFormula(6, 1, new AddInToken(BaseFunction.getAddIn("CountIFS")),
				new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0),
				new CellRefToken(here, 0, 3, false, false, (short) 0x24, 0),
				new AreaToken(here, 0, 1, 3, 1, false, false, (short) 0x25, 0),
				new CellRefToken(here, 1, 3, false, false, (short) 0x24, 0), FunctionBase.create(255, 5));
		book.calculate();
		System.out.println("SUMIF(A1:A4,\"east\",B1:B4) = " + sales.getCell(5, 1));
		System.out.println("COUNTIFS(A1:A4,\"east\",B1:B4,\">15\") = " + sales.getCell(6, 1));
	}
}
