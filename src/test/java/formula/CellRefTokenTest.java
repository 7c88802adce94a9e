package formula;

import static formula.Tokens.fn;
import static formula.Tokens.val;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import model.Cell;
import model.Environment;
import model.Sheet;
import model.Workbook;

class CellRefTokenTest
{
	Workbook book;
	Sheet one, two;

	/** A reference-class cell reference; a relative part is an offset from the formula's cell. */
	static CellRefToken ref(ExternSheet x, int r, int c, boolean bRowRel, boolean bColRel)
	{
		// Token code 0x24 is the byte write() emits first for these references; the last argument
		// is 0 throughout.
		return new CellRefToken(x, r, c, bRowRel, bColRel, (short) 0x24, 0);
	}

	static String text(Cell c)
	{
		return c.m_formula.getText(c);
	}

	@BeforeEach
	void setUp()
	{
		book = new Workbook();
		one = book.addSheet("One");
		two = book.addSheet("Two");
		// One!A1:A6 hold 1..6 and Two!A1:A6 hold 10..60; every expected sum below is built from
		// these.
		for (int r = 0; r < 6; r++)
		{
			one.setValue(r, 0, r + 1);
			two.setValue(r, 0, 10 * (r + 1));
		}
	}

	@Test
	void formulasWithRelativeAbsoluteAnd3DReferencesCalculateAndShowTheirText()
	{
		ExternSheet x1 = new ExternSheet(one), x2 = new ExternSheet(two);
		// One!C1 = SUM(B4,$A$1): B4 is 3 rows down and 1 column left of C1, and is a formula
		// calculated later in cell order, so the look pass calculates it first.
		Cell c1 = one.setFormula(0, 2, ref(x1, 3, -1, true, true), ref(x1, 0, 0, false, false), fn(4, 2));
		// One!B4 = SUM(A1:A3,Two!$A2): the area 3..1 rows up and 1 column left, Two's row 2 rows up.
		Cell b4 = one.setFormula(3, 1, new AreaToken(x1, -3, -1, -1, -1, true, true, (short) 0x25, 0),
				ref(x2, -2, 0, true, false), fn(4, 2));
		// Two!B1 = SUM(One:Two!A$3), the same cell of both sheets.
		Cell t = two.setFormula(0, 1, ref(new ExternSheet(book, 0, 1), 2, -1, false, true), fn(4, 1));
		book.calculate();
		// B4 is 1+2+3 from A1:A3 plus Two!A2 = 20, so 26; C1 adds $A$1 = 1 for 27; Two!B1 is
		// One!A3 + Two!A3 = 3 + 30.
		assertEquals(1 + 2 + 3 + 20, b4.m_nNumber);
		assertEquals(26 + 1, c1.m_nNumber);
		assertEquals(3 + 30, t.m_nNumber);
		assertEquals("SUM(B4,$A$1)", text(c1));
		assertEquals("SUM(A1:A3,Two!$A2)", text(b4));
		assertEquals("SUM(One:Two!A$3)", text(t));
	}

	@Test
	void relativeOffsetsCountFromTheCalculatedCell()
	{
		ExternSheet x = new ExternSheet(one);
		// The same tokens, one row up and one column left, in B3 and in C6.
		Cell b3 = one.setFormula(2, 1, ref(x, -1, -1, true, true), fn(4, 1));
		Cell c6 = one.setFormula(5, 2, ref(x, -1, -1, true, true), fn(4, 1));
		one.setValue(4, 1, 100);
		book.calculate();
		assertEquals(2, b3.m_nNumber);
		assertEquals(100, c6.m_nNumber);
		assertEquals("SUM(A2)", text(b3));
		assertEquals("SUM(B5)", text(c6));
	}

	@Test
	void sheetPrefixesAreQuotedWhenTheNamesNeedIt()
	{
		Sheet mine = book.addSheet("My sheet");
		mine.setValue(0, 0, 5);
		Cell a = one.setFormula(9, 0, ref(new ExternSheet(mine), 0, 0, false, false), fn(4, 1));
		// Sheets 1 to 2 of the book are Two and My sheet, so the sum is Two!A1 + 'My sheet'!A1 =
		// 10 + 5.
		Cell b = one.setFormula(9, 1, ref(new ExternSheet(book, 1, 2), 0, 0, false, false), fn(4, 1));
		book.calculate();
		assertEquals("SUM('My sheet'!$A$1)", text(a));
		assertEquals("SUM('Two:My sheet'!$A$1)", text(b));
		assertEquals(15, b.m_nNumber);
		// A name that reads as a cell is quoted too.
		Cell c = one.setFormula(9, 2, ref(new ExternSheet(book.addSheet("AB12")), 0, 0, false, false), fn(4, 1));
		assertEquals("SUM('AB12'!$A$1)", text(c));
	}

	@Test
	void aDeletedSheetOrReferenceGivesRefAndShowsIt()
	{
		Cell a = one.setFormula(9, 0, new CellRefToken(new ExternSheet(book, -1, -1), 0, 0, false, false,
				(short) 0x3a, 0), fn(4, 1));
		Cell b = one.setFormula(9, 1, new CellRefToken(new ExternSheet(two), 0, 0, false, false, (short) 92, 0),
				fn(4, 1));
		book.calculate();
		assertEquals(4, a.getError());
		assertEquals(4, b.getError());
		assertEquals("SUM(#REF!$A$1)", text(a));
		assertEquals("SUM(Two!#REF!)", text(b));
		// File type 15 leaves out a reference to sheet -1.
		book.getReadResults().m_nFileType = 15;
		assertEquals("SUM()", text(a));
	}

	@Test
	void writesTheTokenCodeRowWordAndColumnWordWithTheRelativeBits()
	{
		ExternSheet x = new ExternSheet(one);
		TokenWriter w = new TokenWriter();
		// The writer stands at C5 (row 4, column 2) and turns relative offsets into absolute
		// cells.
		w.m_nRow = 4;
		w.m_nCol = 2;
		// A cell formula writes the cell the relative parts point to: C5 + (-1, -2) is A4.
		ref(x, -1, -2, true, true).write(w);
		ref(x, 300, 7, false, false).write(w);
		ref(x, 1, 3, false, true).write(w);
		// Each reference is the code, a little-endian row word and a column word whose high byte
		// carries the flags: 0xc0 both relative, 0x40 column only. Row 300 is 44 + 1*256; column
		// 2+3 is 5.
		assertArrayEquals(new byte[] { 0x24, 3, 0, 0, (byte) 0xc0, 0x24, 44, 1, 7, 0, 0x24, 1, 0, 5, 0x40 },
				w.m_out.toByteArray());
		// A shared formula writes the offsets, the column one in 8 bits.
		TokenWriter s = new TokenWriter();
		s.sharedMode = true;
		ref(x, -1, -2, true, true).write(s);
		// Row -1 is the word 0xffff; column -2 is the single byte 0xfe, then the flag byte.
		assertArrayEquals(new byte[] { 0x24, (byte) 0xff, (byte) 0xff, (byte) 0xfe, (byte) 0xc0 }, s.m_out.toByteArray());
	}

	@Test
	void equalsComparesRelativityAndSheetsWhileTheHashIgnoresRelativity()
	{
		ExternSheet x = new ExternSheet(one);
		CellRefToken a = ref(x, 2, 3, true, false);
		HashBuilder ha = new HashBuilder(), hb = new HashBuilder(), hc = new HashBuilder();
		a.hashCode(ha);
		ref(x, 2, 3, false, true).hashCode(hb);
		ref(x, 3, 2, true, false).hashCode(hc);
		// A second ExternSheet of the same sheet is equal, so equals compares the sheets, not the
		// instances.
		assertTrue(a.equals(ref(new ExternSheet(one), 2, 3, true, false)));
		assertFalse(a.equals(ref(x, 2, 3, false, true)));
		assertFalse(a.equals(ref(new ExternSheet(two), 2, 3, true, false)));
		assertFalse(a.equals(ref(x, 2, 4, true, false)));
		assertEquals(ha.m_hash, hb.m_hash);
		// Swapping row and column must change the hash, so it cannot just add the two.
		assertTrue(ha.m_hash != hc.m_hash);
	}

	@Test
	void fixupMovesReferencesAndDeletesTheOnesInDeletedRows()
	{
		ExternSheet x = new ExternSheet(one);
		// One!C1 = SUM($A$4, A5, A3 as a value, Two!$A$6), then rows 2 and 3 of One are deleted.
		Cell c = one.setFormula(0, 2, ref(x, 3, 0, false, false), ref(x, 4, -2, true, true),
				val(x, 2, 0), ref(new ExternSheet(two), 5, 0, false, false),
				fn(4, 4));
		// Rows 1 and 2 (rows 2 and 3 as shown) are removed from One. $A$4 moves up to $A$2 and the
		// relative A5 to A3. The value reference to A3 lies inside the span and becomes #REF!.
		// Two!$A$6 is on another sheet and stays.
		RefFixup del = new RefFixup(one, true, 1, -2);
		del.m_cell = c;
		for (FormulaToken t = c.m_formula.m_firstToken; t != null; t = t.m_next)
			t.fixup(del);
		assertEquals("SUM($A$2,A3,#REF!,Two!$A$6)", text(c));
		book.calculate();
		assertEquals(4, c.getError());

		// Two!D2 = SUM(One!A2) relative; a column inserted at B of Two moves the formula's cell only.
		Cell d = two.setFormula(1, 3, ref(x, 0, -3, true, true), fn(4, 1));
		RefFixup ins = new RefFixup(two, false, 1, 1);
		ins.m_cell = d;
		d.m_formula.m_firstToken.fixup(ins);
		// Inserting column B of Two moves the formula from D2 to E2, while its target One!A2
		// stays. The relative column offset grows from -3 to -4.
		assertEquals(-4, d.m_formula.m_firstToken.getCol1());
	}

	@Test
	void aFormulaOfABlankCellShowsZero()
	{
		Cell c = one.setFormula(9, 5, ref(new ExternSheet(one), 99, 25, false, false));
		book.calculate();
		// The formula points at an empty cell and has no function, and its result shows as 0
		// rather than blank.
		assertEquals("0", c.toString());
	}

	@Test
	void aCloneCalculatesInTheOtherWorkbookOnTheSheetOfTheSameName()
	{
		Workbook other = new Workbook();
		Sheet o2 = other.addSheet("Two"), o1 = other.addSheet("One");
		o1.setValue(1, 0, 7);
		o2.setValue(1, 0, 70);
		Environment env = new Environment(other);
		// The clone finds One by name: in the other book it is sheet 1, not sheet 0, and its A2
		// holds 7.
		FormulaToken r = ref(new ExternSheet(one), 1, 0, false, false).clone(env);
		// The other book has no sheet Three, so this reference has nothing to resolve to and gives
		// error 4.
		FormulaToken gone = ref(new ExternSheet(book.addSheet("Three")), 1, 0, false, false).clone(env);
		Cell c = o2.setFormula(5, 5, r, fn(4, 1).clone(env));
		Cell e = o2.setFormula(6, 5, gone, fn(4, 1).clone(env));
		other.calculate();
		assertEquals(7, c.m_nNumber);
		assertEquals(4, e.getError());
		assertEquals("SUM(One!$A$2)", text(c));
	}

	@Test
	void aCloned3DSpanWhoseEndsStandInTheOtherOrderKeepsItsSheets()
	{
		book.addSheet("Three");
		Workbook other = new Workbook();
		Sheet o3 = other.addSheet("Three"), o1 = other.addSheet("One"), o2 = other.addSheet("Two");
		o3.setValue(1, 0, 1);
		o1.setValue(1, 0, 10);
		o2.setValue(1, 0, 100);
		Environment env = new Environment(other);
		// SUM(Two:Three!$A$2) in a book whose sheets are Three, One, Two.
		FormulaToken r = ref(new ExternSheet(book, 1, 2), 1, 0, false, false).clone(env);
		Cell c = o1.setFormula(5, 5, r, fn(4, 1).clone(env));
		other.calculate();
		// In the other book the span runs from Three (sheet 0) to Two (sheet 2). It takes in One
		// between them, so the sum is 1 + 10 + 100.
		assertEquals(111, c.m_nNumber);
	}
}
