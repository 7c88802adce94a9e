package formula;

import model.Sheet;
import model.Workbook;

/**
 * The workbook and the span of sheets that a reference points to.
 */
public class ExternSheet
{
	/** The workbook a reference is read in. */
	public static class Source
	{
		public Workbook book;

		public Source(Workbook aBook)
		{
			book = aBook;
		}
	}

	public Source source;
	public short sheet1;
	public short sheet2;

	public ExternSheet(Workbook aBook, int nSheet1, int nSheet2)
	{
		source = new Source(aBook);
		// -1, the deleted sheet that copyExternSheet gives, is stored as it is.
		sheet1 = (short) nSheet1;
		sheet2 = (short) nSheet2;
	}

	/** The span of the one sheet. */
	public ExternSheet(Sheet aSheet)
	{
		// Both ends of the span are the sheet's own number.
		this(aSheet.getBook(), aSheet.getSheetNumber(), aSheet.getSheetNumber());
	}
}
