/*
 * Represents a reference to a single cell in a parsed formula: a row, a column, one relative flag
 * for each axis, and the sheet span inherited from ExternRefToken. evaluate works out the target
 * cell from the CalcState offsets and pushes a 3D, value or plain reference. look works out the
 * same cell but only checks it. unparse works out the cell from the UnparseContext offsets and
 * writes it as text. All three wrap the offset arithmetic with the same masks, so they agree on
 * which cell is meant.
 */
package formula;

import model.Environment;
import model.RefFormatter;
import model.Sheet;
import model.Workbook;

public class CellRefToken extends ExternRefToken
{
	public boolean m_bColRelative;
	public boolean m_bRowRelative;
	/**
	 * Decides whether evaluate pushes a value reference (pushRefV) or a plain reference; it is
	 * recomputed whenever the operand type is set.
	 */
	public boolean m_bValue;

	public short m_iCol;
	public int m_iRow;

	@Override
	public FormulaToken clone(Environment aEnv)
	{
		return new CellRefToken(copyExternSheet(aEnv), m_iRow, m_iCol, m_bRowRelative, m_bColRelative, getToken(),
				getAttributes());
	}

	@Override
	public boolean equals(FormulaToken aToken)
	{
		if (!super.equals(aToken))
			return false;

		CellRefToken theToken = (CellRefToken) aToken;

		// Two tokens that point at the same cell but differ in either relative flag are not equal.
		return m_iRow == theToken.m_iRow && m_iCol == theToken.m_iCol && m_bRowRelative == theToken.m_bRowRelative
				&& m_bColRelative == theToken.m_bColRelative;
	}

	@Override
	public void evaluate(CalcState aState) throws InterruptedException
	{
		CellRefToken pCur = this;

		// The calc pointer moves on first, so every exit below, including the error ones, leaves
		// evaluation at the next token.
		aState.m_calcToken = pCur.m_next;

		Sheet pSheet;

		Workbook pBook = pCur.m_externSheet.source.book;

		if (pBook != null)
		{
			// A relative row is wrapped into 20 bits: row 5 with offset -10 gives -5 & 0xfffff =
			// 1048571, and the column is wrapped the same way into 14 bits.
			int theRow = pCur.m_bRowRelative ? (pCur.m_iRow + aState.m_iRelativeRowOffset) & 0xfffff
					: pCur.m_iRow;
			int theCol = pCur.m_bColRelative ? (pCur.m_iCol + aState.m_iRelativeColOffset) & 0x3fff
					: pCur.m_iCol;

			short nSheet1 = pCur.m_externSheet.sheet1;
			short nSheet2 = pCur.m_externSheet.sheet2;
			if ((nSheet1 < 0 || nSheet2 < 0)
					|| (pCur.m_eToken == 60 || pCur.m_eToken == 92))
			{
				aState.getPreIncVal().setError((short) 4);
				return;
			}

			// When the two sheet indices differ, a 3D reference is pushed that uses the same cell
			// for both of its corners.
			if (nSheet1 != nSheet2)
			{
				aState.pushRef3D(pBook, nSheet1, theRow, theCol, nSheet2, theRow, theCol);
				return;
			}

			pSheet = pBook.getSheetImpl(nSheet1);

			if (pCur.m_bValue)
				aState.pushRefV(pSheet, theRow, theCol);
			else
				aState.pushRef(pSheet, theRow, theCol);
			return;

		}
			// Reached only when the token's source has no workbook.
			aState.getPreIncVal().setError((short) 4);
	}

	@Override
	public void fixup(RefFixup aFixup)
	{
		aFixup.fixCellRef(this);
	}

	@Override
	public int getFormulaFlags()
	{
		// Both axes relative adds 128, exactly one adds 192, and neither adds 64, all ORed onto
		// the inherited flags.
		return super.getFormulaFlags()
				| (m_bRowRelative & m_bColRelative ? 128
						: (m_bRowRelative | m_bColRelative) ? 192 : 64);
	}

	@Override
	public void hashCode(HashBuilder aDigest)
	{
		super.hashCode(aDigest);

		// The relative flags are left out of the hash, but equals still compares them, so tokens
		// that are equal always hash alike.
		aDigest.addHash(m_iCol);
		aDigest.addHash(m_iRow);
	}

	@Override
	public void look(CalcState aState) throws InterruptedException
	{
		CellRefToken pCur = this;

		aState.m_lookToken = pCur.m_next;

		Sheet pSheet;

		Workbook pBook = pCur.m_externSheet.source.book;
		if (pBook != null)
		{
			// The same masks as in evaluate and unparse, so that the cell checked is the one read.
			int theRow = pCur.m_bRowRelative ? (pCur.m_iRow + aState.m_iRelativeRowOffset)
					& 0xfffff : pCur.m_iRow;
			int theCol = pCur.m_bColRelative ? (pCur.m_iCol + aState.m_iRelativeColOffset)
					& 0x3fff : pCur.m_iCol;

			short nSheet1 = pCur.m_externSheet.sheet1;
			short nSheet2 = pCur.m_externSheet.sheet2;
			// Unlike evaluate, a bad sheet index here reports nothing, and the token code is not
			// tested.
			if (nSheet1 < 0 || nSheet2 < 0)
				return;

			if (nSheet1 != nSheet2)
			{
				aState.checkRef3D(pBook, nSheet1, theRow, theCol, nSheet2, theRow, theCol);
				return;
			}

			pSheet = pBook.getSheetImpl(nSheet1);
			aState.checkRef(pSheet, theRow, theCol);
		}
	}

	@Override
	public void setOperandType(short eOperandType)
	{
		super.setOperandType(eOperandType);

		m_bValue = isValueOperand();
	}

	public CellRefToken(ExternSheet aExternSheet, int nRow, int nCol, boolean bRowRelative, boolean bColRelative, short eToken,
			int nAtts)
	{
		super(aExternSheet, eToken, nAtts);

		m_iRow = nRow;
		// The column is narrowed to short; every value up to the 0x3fff mask fits without loss.
		m_iCol = (short) nCol;
		m_bRowRelative = bRowRelative;
		m_bColRelative = bColRelative;

		m_bValue = isValueOperand();
	}

	@Override
	public void unparse(UnparseContext aContext)
	{
		super.unparse(aContext);

		boolean bFilter = aContext.book.getReadResults().getFileType() == 15;

		short nSheet1 = m_externSheet.sheet1;
		short nSheet2 = m_externSheet.sheet2;
		if (bFilter)
		{
			// With file type 15, an unresolved sheet index adds nothing after what super.unparse
			// already wrote.
			if (nSheet1 == -1 || nSheet2 == -1)
				return;
		}
		// A deleted reference (token 60 or 92) has no cell to show.
		if (m_eToken == 60 || m_eToken == 92)
		{
			aContext.m_bufs[aContext.m_iBuf].append("#REF!");
			return;
		}

		int theRow = m_bRowRelative ? (m_iRow + aContext.getRelativeRow()) & 0xfffff : m_iRow;
		int theCol = m_bColRelative ? (m_iCol + aContext.getRelativeCol()) & 0x3fff : m_iCol;

		// formatRCNr takes absolute flags, so each relative flag is passed negated.
		RefFormatter.formatRCNr(theRow, theCol, !m_bRowRelative, !m_bColRelative, aContext.m_bufs[aContext.m_iBuf]);
	}

	@Override
	public void write(TokenWriter aContext)
	{
		super.write(aContext);

		// Writes the stored, unresolved row and column with their flags; shared mode passes -3
		// instead of -15.
		aContext.putCellRef(m_iRow, m_iCol, m_bRowRelative, m_bColRelative, aContext.sharedMode ? -3
				: -15, (short) 60);
	}

	@Override
	public int getCol1()
	{
		return m_iCol;
	}

	@Override
	public int getRow1()
	{
		return m_iRow;
	}

	@Override
	ExternSheet getExternSheet()
	{
		return m_externSheet;
	}

	@Override
	public boolean isCol1Relative()
	{
		return m_bColRelative;
	}

	@Override
	public boolean isReference()
	{
		return true;
	}

	@Override
	public boolean isRefToken()
	{
		return true;
	}

	@Override
	public boolean isRow1Relative()
	{
		return m_bRowRelative;
	}

	@Override
	void setCol(int aCol)
	{
		m_iCol = (short) aCol;
	}

	@Override
	void setRow(int aRow)
	{
		m_iRow = aRow;
	}

	@Override
	void setExternSheet(ExternSheet aExternSheet)
	{
		m_externSheet = aExternSheet;
	}
}
