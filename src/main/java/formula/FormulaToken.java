package formula;

import core.TextValue;
import model.Environment;

/**
 * A token of a formula. Its code is the BIFF token code; bits 0x60 hold the operand class
 * (0x20 reference, 0x40 value, 0x60 array).
 */
public abstract class FormulaToken
{
	public short m_eToken;
	public FormulaToken m_next;
	private final int m_nAttributes;

	protected FormulaToken(short eToken, int nAttributes)
	{
		m_eToken = eToken;
		m_nAttributes = nAttributes;
	}

	public abstract FormulaToken clone(Environment aEnv);

	public abstract void evaluate(CalcState aState) throws InterruptedException;

	/** The look pass: checks what the token refers to before evaluation. */
	public void look(CalcState aState) throws InterruptedException
	{
		// The base look pass only moves on to the next token.
		aState.m_lookToken = m_next;
	}

	public short getToken()
	{
		return m_eToken;
	}

	public int getAttributes()
	{
		return m_nAttributes;
	}

	public boolean isValueOperand()
	{
		return (m_eToken & 0x60) == 0x40;
	}

	public void setOperandType(short eOperandType)
	{
		// Only the class bits change: 0x25 with 0x40 gives 0x45.
		m_eToken = (short) ((m_eToken & ~0x60) | (eOperandType & 0x60));
	}

	public boolean equals(FormulaToken aToken)
	{
		// Equal only for the same class and the same code, class bits included; subclasses compare
		// their own data as well.
		return aToken != null && aToken.getClass() == getClass() && aToken.m_eToken == m_eToken;
	}

	public void hashCode(HashBuilder aDigest)
	{
		aDigest.addHash(m_eToken);
	}

	public int getFormulaFlags()
	{
		return 0;
	}

	public void fixup(RefFixup aFixup)
	{
	}

	/** An operand pushes an empty text buffer, which it then fills with its text. */
	public void unparse(UnparseContext aContext)
	{
		// The stack index is raised first. A buffer already at that depth is reused, cleared.
		TextValue pBuf = aContext.m_bufs[++aContext.m_iBuf];
		if (pBuf == null)
			aContext.m_bufs[aContext.m_iBuf] = new TextValue();
		else
			pBuf.clear();
	}

	/** Writes the token code; an operand's data follows it. */
	public void write(TokenWriter aContext)
	{
		aContext.putOperandToken(getToken());
	}

	public int getCol1()
	{
		return -1;
	}

	public int getRow1()
	{
		return -1;
	}

	public boolean isCol1Relative()
	{
		return false;
	}

	public boolean isRow1Relative()
	{
		return false;
	}

	public boolean isReference()
	{
		return false;
	}

	public boolean isRefToken()
	{
		return false;
	}

	void setCol(int nCol)
	{
	}

	void setRow(int nRow)
	{
	}
}
