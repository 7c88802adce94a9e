import formula.AddInToken;
import formula.AreaToken;
import formula.BaseFunction;
import formula.CellRefToken;
import formula.ExternSheet;
import formula.FunctionBase;
import formula.OperationToken;
import formula.ValueToken;
import model.Cell;
import model.Sheet;
import model.Workbook;

/**
 * Builds a workbook in code, calculates formulas through the engine and prints the results.
 * Run after the build: java -cp target/classes examples/Example.java
 */
public class Example
{
	/**
	 * Each demo adds its own sheets to the one workbook and calls calculate again before it
	 * prints.
	 */
	public static void main(String[] args)
	{
		Workbook book = new Workbook();
		Sheet data = book.addSheet("Data");
		// Row and column are zero-based: (0, 0) is A1, so the amounts fill A2 to A5.
		data.setText(0, 0, "Amount");
		data.setValue(1, 0, 120);
		data.setValue(2, 0, 80.5);
		data.setValue(3, 0, 42);
		data.setValue(4, 0, 7.5);

		// Tokens go in postfix order, each function after its operands; the second number given to
		// create matches how many operands come before it.
		ExternSheet here = new ExternSheet(data);
		// A7 = SUM(A1:A4, A5): the text in A1 is skipped.
		data.setFormula(6, 0, new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0),
				new CellRefToken(here, 4, 0, false, false, (short) 0x24, 0), FunctionBase.create(4, 2));

		// Expected 250: 120 + 80.5 + 42 from the range, plus 7.5 from A5.
		book.calculate();
		System.out.println("SUM(A1:A4,A5) = " + data.getCell(6, 0));
		chartDemo(book);
		formulaTexts(book);
		loan(book);
		textAndDates(book);
		conditionals(book);
		lookups(book);
		regression(book);
		statistics(book);
	}

	/** Builds a column chart of two series, with a title from a cell and a legend, and prints its XML. */
	static void chartDemo(Workbook book)
	{
		Sheet data = book.addSheet("Sales");
		data.setText(0, 0, "Sales by quarter");
		data.setText(0, 1, "North");
		data.setText(0, 2, "South");
		// North runs 120, 140, 160, 180 and South 165, 150, 135, 120 down rows 2 to 5.
		for (int r = 1; r <= 4; r++)
		{
			data.setText(r, 0, "Q" + r);
			data.setValue(r, 1, 100 + 20 * r);
			data.setValue(r, 2, 180 - 15 * r);
		}
		app.chart.xml.ChartObject sales = new app.chart.xml.ChartObject(data);
		chart.PlotGroup columns = sales.getChart().getPlot().addGroup(0, 0);
		// The name cell B1 gives the series its legend text; the categories come from A2:A5.
		sales.getDataSource().addSeries(columns, "Sales!$B$1", "Sales!$B$2:$B$5", "Sales!$A$2:$A$5");
		sales.getDataSource().addSeries(columns, "Sales!$C$1", "Sales!$C$2:$C$5", "Sales!$A$2:$A$5");
		// Linking the title to A1 makes it read "Sales by quarter" once the data cache is updated.
		sales.getDataSource().m_title.m_formula = "Sales!$A$1";
		// Placement 0 puts the legend at the bottom.
		sales.getChart().getLegend().m_placement = 0;
		java.io.StringWriter xml = new java.io.StringWriter();
		new app.chart.xml.ChartXmlWriter().SerializeChart(xml, sales);
		System.out.println(xml);
	}

	/** Formulas with relative, absolute and 3-D references: the text of each beside its value. */
	static void formulaTexts(Workbook book)
	{
		// Q1 holds 100, 200, 300 in A1:A3 and Q2 holds 150, 300, 450.
		Sheet q1 = book.addSheet("Q1"), q2 = book.addSheet("Q2");
		for (int r = 0; r < 3; r++)
		{
			q1.setValue(r, 0, 100 * (r + 1));
			q2.setValue(r, 0, 150 * (r + 1));
		}
		// Q1!B1 = SUM(A1:A3), relative: rows 0 to 2 and the column left of B1.
		Cell total = q1.setFormula(0, 1, new AreaToken(new ExternSheet(q1), 0, -1, 2, -1, true, true, (short) 0x25, 0),
				FunctionBase.create(4, 1));
		// Q2!B2 = SUM(Q1:Q2!$A$3, Q1!B1): A3 of both sheets, and the cell one row up on Q1.
		Cell both = q2.setFormula(1, 1,
				new CellRefToken(new ExternSheet(book, q1.getSheetNumber(), q2.getSheetNumber()), 2, 0, false, false,
						(short) 0x24, 0),
				new CellRefToken(new ExternSheet(q1), -1, 0, true, true, (short) 0x24, 0), FunctionBase.create(4, 2));
		// Q1!C1 = ($A$1+$A$2)*1.5: operators, a parenthesis and a typed number.
		ExternSheet here = new ExternSheet(q1);
		Cell scaled = q1.setFormula(0, 2, new CellRefToken(here, 0, 0, false, false, (short) 0x24, 0),
				new CellRefToken(here, 1, 0, false, false, (short) 0x24, 0), new OperationToken(3), new OperationToken(21),
				new ValueToken(1.5), new OperationToken(5));
		// Expected B1 600, Q2!B2 300 + 450 + 600 = 1350 and C1 (100 + 200) * 1.5 = 450; the
		// relative Q1 cell is row 1 - 1 = 0, column 1 + 0 = 1 from B2, so B1.
		book.calculate();
		for (Cell c : new Cell[] { total, both, scaled })
			System.out.println("=" + c.m_formula.getText(c) + " = " + c);
	}

	/** A loan's monthly payment, B4 = PMT(B1, B2, B3), and B5 = DOLLAR(B4). */
	static void loan(Workbook book)
	{
		Sheet loan = book.addSheet("Loan");
		// The rate is per month, so the 10 in B2 counts months.
		loan.setValue(0, 1, 0.08 / 12);
		loan.setValue(1, 1, 10);
		loan.setValue(2, 1, 10000);
		ExternSheet here = new ExternSheet(loan);
		loan.setFormula(3, 1, new CellRefToken(here, 0, 1, false, false, (short) 0x24, 0),
				new CellRefToken(here, 1, 1, false, false, (short) 0x24, 0),
				new CellRefToken(here, 2, 1, false, false, (short) 0x24, 0), FunctionBase.create(59, 3));
		loan.setFormula(4, 1, new CellRefToken(here, 3, 1, false, false, (short) 0x24, 0), FunctionBase.create(13, 1));
		// The payment is about 1037.03 in size: 10000 * r / (1 - (1 + r)^-10) with r = 0.08 / 12.
		book.calculate();
		System.out.println("PMT(8%/12, 10, 10000) = " + loan.getCell(3, 1));
		System.out.println("DOLLAR(PMT(...)) = " + loan.getCell(4, 1));
	}

	/** ROMAN, DATEDIF and SUBTOTAL on a sheet of their own. */
	static void textAndDates(Workbook book)
	{
		Sheet s = book.addSheet("Dates");
		ExternSheet here = new ExternSheet(s);
		s.setValue(0, 0, 1999);
		s.setValue(1, 0, 37043); // 2001-06-01
		s.setValue(2, 0, 37483); // 2002-08-15
		// The unit text "M" in A4 makes DATEDIF count whole months.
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
		// Expected MCMXCIX, 14 whole months from June 2001 to mid-August 2002, and 5 + 7 = 12.
		book.calculate();
		System.out.println("ROMAN(1999) = " + s.getCell(0, 1));
		System.out.println("DATEDIF(2001-06-01, 2002-08-15, \"M\") = " + s.getCell(1, 1));
		System.out.println("SUBTOTAL(9, A6:A7) = " + s.getCell(2, 1));
	}

	/** SUMIF and COUNTIFS over a small table of regions and amounts. */
	static void conditionals(Workbook book)
	{
		Sheet sales = book.addSheet("Sales");
		// "East" and "east" differ only in case, so both match a case-blind criterion.
		String[] region = { "East", "West", "east", "North" };
		for (int r = 0; r < 4; r++)
		{
			sales.setText(r, 0, region[r]);
			sales.setValue(r, 1, 10 * (r + 1));
		}
		// The criteria sit in D1 and D2 and reach the functions as cell references.
		sales.setText(0, 3, "east");
		sales.setText(1, 3, ">15");
		ExternSheet here = new ExternSheet(sales);
		// B6 = SUMIF(A1:A4, "east", B1:B4); B7 = COUNTIFS(A1:A4, "east", B1:B4, ">15")
		sales.setFormula(5, 1, new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0),
				new CellRefToken(here, 0, 3, false, false, (short) 0x24, 0),
				new AreaToken(here, 0, 1, 3, 1, false, false, (short) 0x25, 0), FunctionBase.create(345, 3));
		// The add-in name token counts as one of the five operands given to create.
		sales.setFormula(6, 1, new AddInToken(BaseFunction.getAddIn("CountIFS")),
				new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0),
				new CellRefToken(here, 0, 3, false, false, (short) 0x24, 0),
				new AreaToken(here, 0, 1, 3, 1, false, false, (short) 0x25, 0),
				new CellRefToken(here, 1, 3, false, false, (short) 0x24, 0), FunctionBase.create(255, 5));
		// Expected SUMIF 10 + 30 = 40, and COUNTIFS 1, since of those two rows only 30 passes
		// ">15".
		book.calculate();
		System.out.println("SUMIF(A1:A4,\"east\",B1:B4) = " + sales.getCell(5, 1));
		System.out.println("COUNTIFS(A1:A4,\"east\",B1:B4,\">15\") = " + sales.getCell(6, 1));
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
		// The lowercase "nut" is meant to find "Nut" in row 2.
		prices.setText(4, 0, "nut");
		prices.setValue(4, 1, 2);
		// C5 gets a logical FALSE through makeCell, so VLOOKUP looks for an exact match.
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

		// Expected 0.5, 2, and 6 for three names and three prices.
		book.calculate();
		System.out.println("VLOOKUP(\"nut\",A1:B3,2,FALSE) = " + prices.getCell(0, 5));
		System.out.println("MATCH(\"nut\",A1:A3,0) = " + prices.getCell(1, 5));
		System.out.println("COUNTA(A1:B3) = " + prices.getCell(2, 5));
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
		// Rows 0 to 0 and columns 3 to 4 make the two-cell result D1:E1, slope then intercept.
		fit.setArrayFormula(0, 3, 0, 4, new AreaToken(here, 0, 1, 3, 1, false, false, (short) 0x25, 0),
				new AreaToken(here, 0, 0, 3, 0, false, false, (short) 0x25, 0), FunctionBase.create(49, 2));
		book.calculate();
		System.out.println("SLOPE(B1:B4,A1:A4) = " + fit.getCell(0, 2));
		System.out.println("LINEST(B1:B4,A1:A4) = {" + fit.getCell(0, 3) + ", " + fit.getCell(0, 4) + "}");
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
		// C1 is both the input of NORMSDIST and the type argument of TTEST.
		stats.setValue(0, 2, 1);
		stats.setValue(1, 2, 2);
		ExternSheet here = new ExternSheet(stats);
		// D1 = NORMSDIST(C1); D2 = TTEST(A1:A9, B1:B9, C2, C1): two tails, type 1 (paired).
		stats.setFormula(0, 3, new CellRefToken(here, 0, 2, false, false, (short) 0x24, 0), FunctionBase.create(294, 1));
		stats.setFormula(1, 3, new AreaToken(here, 0, 0, 8, 0, false, false, (short) 0x25, 0),
				new AreaToken(here, 0, 1, 8, 1, false, false, (short) 0x25, 0),
				new CellRefToken(here, 1, 2, false, false, (short) 0x24, 0),
				new CellRefToken(here, 0, 2, false, false, (short) 0x24, 0), FunctionBase.create(316, 4));
		// NORMSDIST(1) is about 0.8413.
		book.calculate();
		System.out.println("NORMSDIST(1) = " + stats.getCell(0, 3));
		System.out.println("TTEST(A1:A9,B1:B9,2,1) = " + stats.getCell(1, 3));
	}
}
