package formula;

import java.io.ByteArrayOutputStream;

/**
 * Writes formula tokens as bytes, in the BIFF layout.
 */
public class TokenWriter
{
	/** Writing a shared formula. */
	public boolean sharedMode;
	/** The cell whose formula is written: a cell formula's relative parts are written from it. */
	public int m_nRow, m_nCol;
	/**
	 * The token bytes themselves.
	 */
	public final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
	/** The data that follows the tokens: the values of array constants. */
	public final ByteArrayOutputStream m_extra = new ByteArrayOutputStream();

	/** Writes the low nBytes bytes of n, the lowest first. */
	public static void put(ByteArrayOutputStream aOut, long n, int nBytes)
	{
		// The lowest byte goes first: put(out, 0x1234, 2) writes 0x34 and then 0x12. A long is
		// taken so that 8 bytes can hold a double's bits.
		for (int i = 0; i < nBytes; i++)
			aOut.write((int) (n >> 8 * i));
	}

	public void putByte(int n)
	{
		m_out.write(n);
	}

	public void putWord(int n)
	{
		// write keeps only the low 8 bits, so this writes the low byte and then the next.
		m_out.write(n);
		m_out.write(n >> 8);
	}

	public void putOperandToken(short eToken)
	{
		putByte(eToken);
	}

	/**
	 * Writes a row word and a column word whose bit 14 marks a relative column and bit 15 a relative
	 * row. Relative parts are offsets from the formula's cell: mode -15 (a cell's formula) writes
	 * the row and column they point to from m_nRow/m_nCol, mode -3 (a shared formula) writes the
	 * offsets themselves, the column one in the low 8 bits. The deleted-reference code eToken
	 * needs no bytes of its own here.
	 */
	public void putCellRef(int nRow, int nCol, boolean bRowRelative, boolean bColRelative, int nMode, short eToken)
	{
		// In shared mode the relative parts are kept as offsets rather than being added to the
		// cell.
		boolean bShared = nMode == -3;
		if (bRowRelative && !bShared)
			nRow += m_nRow;
		if (bColRelative && !bShared)
			nCol += m_nCol;
		putWord(nRow);
		// The column keeps 14 bits so the two flag bits stay clear. A shared relative column is an
		// 8-bit offset, so -1 is written as 0xff.
		putWord((bColRelative && bShared ? nCol & 0xff : nCol & 0x3fff) | (bColRelative ? 0x4000 : 0)
				| (bRowRelative ? 0x8000 : 0));
	}
}
