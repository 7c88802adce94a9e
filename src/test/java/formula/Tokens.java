package formula;

/** The tokens that the tests build their formulas of: absolute references and function calls. */
final class Tokens
{
	/**
	 * Both relative flags are false, so the corners stay fixed wherever the formula is placed.
	 */
	static AreaToken area(ExternSheet x, int r1, int c1, int r2, int c2)
	{
		return new AreaToken(x, r1, c1, r2, c2, false, false, (short) 0x25, 0);
	}

	static CellRefToken ref(ExternSheet x, int r, int c)
	{
		return new CellRefToken(x, r, c, false, false, (short) 0x24, 0);
	}

	/** A cell reference of the value class: the cell's value is pushed as a direct argument. */
	static CellRefToken val(ExternSheet x, int r, int c)
	{
		return new CellRefToken(x, r, c, false, false, (short) 0x44, 0);
	}

	static FunctionBase fn(int nFunc, int nArgs)
	{
		return FunctionBase.create(nFunc, nArgs);
	}
}
