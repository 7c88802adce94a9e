/*
 * Keeps a static table of formula operators as a singly linked list. Each constructor call
 * prepends itself to head, and the static block fills the list when the class loads. getOp looks
 * up an operator by token code, and unparse uses the result to join text buffers on the
 * UnparseContext's stack. Each token code appears once, so the lookup is unambiguous even though
 * "-" and "+" each occur twice, once as prefix and once as binary.
 */
package formula;

import core.TextValue;

public class OperatorToken extends OperatorBase
{
	public short m_eOpToken;

	char[] text;
	OperatorToken next;
	byte precedence;
	boolean isPrefix;
	boolean isPostfix;
	boolean isSeparator;

	private OperatorToken(String aString, short eToken, int precedence)
	{
		text = aString.toCharArray();

		m_eOpToken = eToken;

		this.precedence = (byte) precedence;

		next = head;
		head = this;
	}

	static OperatorToken head;

	public static OperatorToken getOp(short eToken)
	{
		OperatorToken pCur = head;

		// Linear search from head; if no code matches, the loop ends with pCur set to null.
		while (pCur.m_eOpToken != eToken)
		{
			pCur = pCur.next;
			if (pCur == null)
				break;
		}

		return pCur;
	}

	public int getOperandCount()
	{
		// Separators count as binary operators.
		return (isPrefix || isPostfix) ? 1 : 2;
	}

	public static void unparse(short eToken, UnparseContext aContext)
	{
		OperatorToken pOp = getOp(eToken);

		// Token 16 is written with the context's list separator rather than the fixed comma.
		char[] sToken = (eToken != 16) ? pOp.text : aContext.m_listSepAsArray;

      TextValue pBuf = aContext.m_bufs[aContext.m_iBuf];

		if (pOp.isPostfix)
			pBuf.append(sToken, 0, sToken.length);
		else
		{
			// A binary operator is put in front of the right operand in the current buffer, and
			// that buffer is then appended to the left operand one level down, giving left,
			// operator, right.
			pBuf.insert(sToken, 0, 0, sToken.length);
			if (!pOp.isPrefix)
				aContext.m_bufs[--aContext.m_iBuf].append(pBuf);
		}
	}

	static
	{
		OperatorToken pOp;

		pOp = new OperatorToken(":", (short) 17, 0);
		pOp.isSeparator = true;
		pOp = new OperatorToken(" ", (short) 15, 1);
		pOp.isSeparator = true;
		pOp = new OperatorToken(",", (short) 16, 2);
		pOp.isSeparator = true;

      pOp = new OperatorToken("%", (short) 20, 4);
		pOp.isPostfix = true;
		pOp = new OperatorToken("-", (short) 19, 3);
		pOp.isPrefix = true;
		pOp = new OperatorToken("+", (short) 18, 3);
		pOp.isPrefix = true;

		new OperatorToken(">", (short) 13, 9);
      new OperatorToken("<", (short) 9, 9);
      new OperatorToken("<>", (short) 14, 9);
      new OperatorToken(">=", (short) 12, 9);
      new OperatorToken("=", (short) 11, 9);
      new OperatorToken("<=", (short) 10, 9);

		new OperatorToken("&", (short) 8, 8);

		new OperatorToken("^", (short) 7, 5);

		new OperatorToken("/", (short) 6, 6);
		new OperatorToken("*", (short) 5, 6);

		new OperatorToken("-", (short) 4, 7);
		new OperatorToken("+", (short) 3, 7);
	}
}
