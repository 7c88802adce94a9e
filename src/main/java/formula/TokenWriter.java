package formula;

import java.io.ByteArrayOutputStream;

/**
 * Writes formula tokens as bytes, in the BIFF layout.
 */
public class TokenWriter
{
	/** Writing a shared formula. */
	public boolean sharedMode;
	public final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

	public void putByte(int n)
	{
		m_out.write(n);
	}

	public void putWord(int n)
	{
		m_out.write(n);
		m_out.write(n >> 8);
	}

	public void putOperandToken(short eToken)
	{
		putByte(eToken);
	}

	public void putCellRef(int nRow, int nCol, boolean bRowRelative, boolean bColRelative, int nMode, short eToken)
	{
		throw new UnsupportedOperationException("issue 10: writing cell references");
	}
}
