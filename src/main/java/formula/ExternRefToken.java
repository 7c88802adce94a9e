package formula;

import core.TextValue;
import data.WordTable;
import model.Environment;
import model.Sheet;
import model.Workbook;

/**
 * A token that refers to cells through a sheet span.
 */
public abstract class ExternRefToken extends FormulaToken
{
	public ExternSheet m_externSheet;

	protected ExternRefToken(ExternSheet aExternSheet, short eToken, int nAttributes)
	{
		super(eToken, nAttributes);
		m_externSheet = aExternSheet;
	}

	/**
	 * The sheet span for a copy of the token in the environment's workbook: the sheets of the same
	 * names there, the first of them first; a sheet that it lacks becomes -1, a deleted sheet.
	 */
	public ExternSheet copyExternSheet(Environment aEnv)
	{
		// A sheet missing from either workbook gives -1, which the min then puts first.
		int nSheet1 = sheetIn(aEnv.m_book, m_externSheet.sheet1), nSheet2 = sheetIn(aEnv.m_book, m_externSheet.sheet2);
		// min and max keep the span ascending even when the sheets stand in another order in the
		// new workbook.
		return new ExternSheet(aEnv.m_book, Math.min(nSheet1, nSheet2), Math.max(nSheet1, nSheet2));
	}

	private int sheetIn(Workbook aBook, short nSheet)
	{
		Sheet pSheet = sheet(nSheet);
		Sheet pOther = pSheet == null ? null : aBook.findSheet(pSheet.getName());
		return pOther == null ? -1 : pOther.getSheetNumber();
	}

	private Sheet sheet(short nSheet)
	{
		Workbook pBook = m_externSheet.source.book;
		return pBook == null ? null : pBook.getSheetImpl(nSheet);
	}

	/** Equal tokens also refer to the same sheets of the same workbook. */
	@Override
	public boolean equals(FormulaToken aToken)
	{
		if (!super.equals(aToken))
			return false;
		// super.equals has already checked that the classes match, so the cast holds.
		ExternSheet x = ((ExternRefToken) aToken).m_externSheet;
		// Workbooks are compared by identity.
		return x.source.book == m_externSheet.source.book && x.sheet1 == m_externSheet.sheet1
				&& x.sheet2 == m_externSheet.sheet2;
	}

	/**
	 * Pushes the operand's buffer and writes the sheet prefix: nothing for the formula's own sheet,
	 * "Two!", "'My sheet'!" or the span "One:Two!" for others, "#REF!" for a deleted sheet (nothing
	 * at all in file type 15).
	 */
	@Override
	public void unparse(UnparseContext aContext)
	{
		// super pushes a cleared buffer, which the prefix and the operand's text then fill.
		super.unparse(aContext);
		TextValue pBuf = aContext.m_bufs[aContext.m_iBuf];
		Sheet pSheet1 = sheet(m_externSheet.sheet1), pSheet2 = sheet(m_externSheet.sheet2);
		if (pSheet1 == null || pSheet2 == null)
		{
			// A deleted sheet in file type 15 gets no prefix at all.
			if (aContext.book.getReadResults().getFileType() != 15)
				pBuf.append("#REF!");
			return;
		}
		// The formula's own sheet needs no prefix.
		if (pSheet1 == aContext.m_sheet && pSheet2 == pSheet1)
			return;
		String sName = pSheet1 == pSheet2 ? pSheet1.getName() : pSheet1.getName() + ":" + pSheet2.getName();
		// A name that ADDRESS would quote, as one that reads as a cell, quotes the whole span.
		WordTable wt = new WordTable();
		if (wt.needsQuotes(new TextValue(pSheet1.getName())) || wt.needsQuotes(new TextValue(pSheet2.getName())))
			sName = "'" + sName.replace("'", "''") + "'";
		pBuf.append(sName);
		pBuf.append('!');
	}

	ExternSheet getExternSheet()
	{
		return m_externSheet;
	}

	void setExternSheet(ExternSheet aExternSheet)
	{
		m_externSheet = aExternSheet;
	}
}
