package formula;

import model.Environment;

/**
 * Pushes an add-in function as the first argument of function 255, which calls it.
 */
public class AddInToken extends FormulaToken
{
	public final BaseFunction m_func;

	public AddInToken(BaseFunction aFunc)
	{
		super((short) 0x39, 0);
		m_func = aFunc;
	}

	@Override
	public FormulaToken clone(Environment aEnv)
	{
		// The clone shares the function definition; only the token is new.
		return new AddInToken(m_func);
	}

	/** Pushes the name of the add-in function, which the call of function 255 puts first. */
	@Override
	public void unparse(UnparseContext aContext)
	{
		super.unparse(aContext);
		aContext.m_bufs[aContext.m_iBuf].append(m_func.name);
	}

	@Override
	public void evaluate(CalcState aState)
	{
		aState.m_calcToken = m_next;
		// The slot holds the function itself as a FUNC value, for the call of function 255 to
		// read.
		EvalArgument v = aState.getPreIncVal();
		v.m_eType = EvalArgument.FUNC;
		v.m_func = m_func;
	}
}
