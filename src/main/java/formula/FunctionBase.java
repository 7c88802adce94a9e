package formula;

import core.TextValue;
import data.StringParser;
import model.Environment;

/**
 * A call of a registered function, with its argument count.
 */
public class FunctionBase extends FormulaToken
{
	public BaseFunction m_func;
	public int m_bArgCount;

	public FunctionBase(BaseFunction aFunc, int nArgs, short eToken, int nAttrs)
	{
		super(eToken, nAttrs);
		m_func = aFunc;
		m_bArgCount = nArgs;
	}

	/**
	 * The token that calls the function of that number with nArgs arguments: SumFunc for SUM,
	 * FinanceFunction for the numbers it handles, a plain call for the others. A call whose result
	 * is a reference (INDEX, OFFSET, INDIRECT) is of reference class (34), the others of value
	 * class (66).
	 */
	public static FunctionBase create(int nFunc, int nArgs)
	{
		BaseFunction f = BaseFunction.getFunc(nFunc);
		if (nFunc == 4)
			return new SumFunc(nArgs, 0);
		// An exact class test: a subclass of BaseFunction takes the plain call below, not
		// FinanceFunction.
		if (f.getClass() == BaseFunction.class)
			return new FinanceFunction(f, nArgs, (short) (nFunc == 29 || nFunc == 78 || nFunc == 148 ? 34 : 66), 0);
		return new FunctionBase(f, nArgs, (short) 66, 0);
	}

	@Override
	public FormulaToken clone(Environment aEnv)
	{
		return new FunctionBase(m_func, m_bArgCount, getToken(), getAttributes());
	}

	@Override
	public void evaluate(CalcState aState) throws InterruptedException
	{
		aState.m_calcToken = m_next;
		// The arguments are the top m_bArgCount slots. With 3 arguments and the top at slot 7, the
		// first is slot 5. With none, nBase is the slot above the top, which takes the result.
		int nBase = aState.m_val.m_nVal - (m_bArgCount - 1);
		aState.m_val = aState.slot(nBase);
		// A call without arguments uses a new slot, so any old value in it is cleared first.
		if (m_bArgCount == 0)
			aState.m_val.clear();
		m_func.evaluate(aState, m_bArgCount);
		// The result stays in the first argument's slot, which becomes the new top.
		aState.m_val = aState.m_vals[nBase];
	}

	/**
	 * Replaces the buffers of the arguments by the call's text, NAME(arg1,arg2) with the locale's
	 * list separator; for function 255 the first argument is the add-in function that is called.
	 */
	@Override
	public void unparse(UnparseContext aContext)
	{
		// nFirst is the buffer of the first argument; the call's text replaces it and all the
		// buffers above it.
		int nFirst = aContext.m_iBuf - m_bArgCount + 1, nArg = nFirst;
		TextValue pText = new TextValue(m_func.m_eFuncNum == 255 && m_bArgCount > 0
				? aContext.m_bufs[nArg++].toString() : m_func.name);
		pText.append('(');
		for (; nArg <= aContext.m_iBuf; nArg++)
		{
			pText.append(aContext.m_bufs[nArg]);
			// The separator goes only between arguments, never after the last.
			if (nArg < aContext.m_iBuf)
				pText.append(aContext.m_listSepAsArray, 0, aContext.m_listSepAsArray.length);
		}
		pText.append(')');
		aContext.m_bufs[aContext.m_iBuf = nFirst] = pText;
	}

	@Override
	public void write(TokenWriter aContext)
	{
		aContext.putOperandToken(getToken());
		aContext.putByte(m_bArgCount);
		aContext.putWord(m_func.m_eFuncNum);
	}

	/** Matches the text of aText against the pattern of aPattern, with the wildcards * ? and ~. */
	public static boolean strMatch(StringParser aPattern, StringParser aText)
	{
		return strMatch(aPattern.m_text, aPattern.m_nPos, aText.m_text, aText.m_nPos);
	}

	/** True if the whole text from j matches the pattern from i; case is ignored. */
	static boolean strMatch(TextValue p, int i, TextValue t, int j)
	{
		for (; i < p.getLength(); i++, j++)
		{
			char c = p.charAt(i);
			if (c == '*')
			{
				// * tries every split of the rest of the text, shortest first. k may reach the
				// text's length, so * can match nothing at the end.
				for (int k = j; k <= t.getLength(); k++)
					if (strMatch(p, i + 1, t, k))
						return true;
				return false;
			}
			// Every pattern character other than * needs a text character.
			if (j >= t.getLength())
				return false;
			// ~ makes the next pattern character literal; a trailing ~ is matched as itself.
			if (c == '~' && i + 1 < p.getLength())
				c = p.charAt(++i);
			else if (c == '?')
				continue;
			// Lowering and then raising both sides makes letters with several case forms compare
			// equal.
			if (Character.toUpperCase(Character.toLowerCase(c)) != Character.toUpperCase(Character.toLowerCase(t.charAt(j))))
				return false;
		}
		// The whole text must be used up, so "a" does not match "ab".
		return j == t.getLength();
	}
}
