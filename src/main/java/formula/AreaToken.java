/*
 * Represents an area reference over one sheet or a span of sheets in a workbook. Evaluate pushes
 * the area, or a 3-D range when the sheets differ. Look first calculates the formula cells the
 * area covers. Unparse writes the area as two row-column references joined by a colon. Relative
 * rows and columns are offsets added to the cell being calculated and wrapped to the sheet limits.
 */
package formula;

import core.TextValue;
import model.Environment;
import model.RefFormatter;
import model.Workbook;

/**
 * An area reference; relative rows and columns are offsets from the cell being calculated.
 */
public class AreaToken extends ExternRefToken
{
	public int m_iRow1;
	public int m_iRow2;
	public short m_iCol1;
	public short m_iCol2;
	public boolean m_bRowRelative;
	public boolean m_bColRelative;

	public AreaToken(ExternSheet aExternSheet, int nRow1, int nCol1, int nRow2, int nCol2, boolean bRowRelative,
			boolean bColRelative, short eToken, int nAtts)
	{
		super(aExternSheet, eToken, nAtts);
		m_iRow1 = nRow1;
		m_iCol1 = (short) nCol1;
		m_iRow2 = nRow2;
		m_iCol2 = (short) nCol2;
		m_bRowRelative = bRowRelative;
		m_bColRelative = bColRelative;
	}

	@Override
	public FormulaToken clone(Environment aEnv)
	{
		return new AreaToken(copyExternSheet(aEnv), m_iRow1, m_iCol1, m_iRow2, m_iCol2, m_bRowRelative, m_bColRelative,
				getToken(), getAttributes());
	}

	private int row(CalcState aState, int nRow)
	{
		// Row offsets wrap modulo 2^20; for example, row 1048575 with an offset of 2 gives row 1.
		return m_bRowRelative ? (nRow + aState.m_iRelativeRowOffset) & 0xfffff : nRow;
	}

	private int col(CalcState aState, int nCol)
	{
		// Column offsets wrap modulo 16384 in the same way.
		return m_bColRelative ? (nCol + aState.m_iRelativeColOffset) & 0x3fff : nCol;
	}

	@Override
	public void evaluate(CalcState aState)
	{
		// The next token is set first so that the early error return still advances the
		// calculation.
		aState.m_calcToken = m_next;
		Workbook pBook = m_externSheet.source.book;
		short nSheet1 = m_externSheet.sheet1, nSheet2 = m_externSheet.sheet2;
		// A missing book or a negative sheet index pushes error 4 in place of a reference, so the
		// stack still grows by one slot.
		if (pBook == null || nSheet1 < 0 || nSheet2 < 0)
		{
			aState.getPreIncVal().setError((short) 4);
			return;
		}
		int r1 = row(aState, m_iRow1), c1 = col(aState, m_iCol1), r2 = row(aState, m_iRow2), c2 = col(aState, m_iCol2);
		// Different sheets give a 3-D range, and a single sheet gives an ordinary area on that
		// sheet.
		if (nSheet1 != nSheet2)
			aState.pushRef3D(pBook, nSheet1, r1, c1, nSheet2, r2, c2);
		else
			aState.pushArea(pBook.getSheetImpl(nSheet1), r1, c1, r2, c2);
	}

	@Override
	public void look(CalcState aState)
	{
		aState.m_lookToken = m_next;
		Workbook pBook = m_externSheet.source.book;
		if (pBook != null && m_externSheet.sheet1 >= 0 && m_externSheet.sheet2 >= 0)
			aState.checkRef3D(pBook, m_externSheet.sheet1, row(aState, m_iRow1), col(aState, m_iCol1),
					m_externSheet.sheet2, row(aState, m_iRow2), col(aState, m_iCol2));
	}

	@Override
	public void unparse(UnparseContext aContext)
	{
		super.unparse(aContext);
		// As for a cell reference, a sheet index of -1 leaves the text out in file type 15.
		if (aContext.book.getReadResults().getFileType() == 15
				&& (m_externSheet.sheet1 == -1 || m_externSheet.sheet2 == -1))
			return;
		TextValue pBuf = aContext.m_bufs[aContext.m_iBuf];
		// Unparse takes its base from the context's relative row and column, not from the
		// calculation offsets, and absolute parts add nothing.
		int nRow = m_bRowRelative ? aContext.getRelativeRow() : 0, nCol = m_bColRelative ? aContext.getRelativeCol() : 0;
		RefFormatter.formatRCNr((m_iRow1 + nRow) & 0xfffff, (m_iCol1 + nCol) & 0x3fff, !m_bRowRelative, !m_bColRelative,
				pBuf);
		pBuf.append(':');
		RefFormatter.formatRCNr((m_iRow2 + nRow) & 0xfffff, (m_iCol2 + nCol) & 0x3fff, !m_bRowRelative, !m_bColRelative,
				pBuf);
	}

	@Override
	public boolean isReference()
	{
		return true;
	}
}
