package formula;

import core.CellItem;
import core.TextValue;
import core.ValueArray;
import model.CellRange;
import model.Environment;
import model.MultiArea;
import util.BookGroup;

/**
 * An operator of a formula, by its code in the operator table (OperatorToken): 3 to 14 the binary
 * value operators, 15 intersection, 16 union and 17 range, 18 to 20 the unary ones; 21 puts its
 * operand in parentheses. It works on the top values of the stack and leaves its result in the
 * first of them.
 */
public class OperationToken extends FormulaToken
{
	public OperationToken(int eToken)
	{
		super((short) eToken, 0);
	}

	@Override
	public FormulaToken clone(Environment aEnv)
	{
		return new OperationToken(getToken());
	}

	@Override
	public void evaluate(CalcState aState)
	{
		aState.m_calcToken = m_next;
		// 18 and 21 leave the operand as it is.
		if (m_eToken == 18 || m_eToken == 21)
			return;
		if (m_eToken >= 15 && m_eToken <= 17)
		{
			reference(aState);
			return;
		}
		// A unary operator (18 to 20) has its one operand on the top.
		boolean bUnary = m_eToken > 17;
		// l is the first operand and takes the result; for a binary operator it lies below the
		// top.
		EvalArgument l = bUnary ? aState.m_val : aState.m_val.m_prev, r = bUnary ? null : aState.m_val;
		ValueArray a = operand(aState, l), b = bUnary ? null : operand(aState, r);
		// The stack drops to l before the results are written into it.
		aState.m_val = l;
		if (a == null && b == null)
		{
			apply(aState, l, r, l);
			return;
		}
		// An array operand works element by element; a row or column of one repeats, and the
		// elements beyond an operand's size are #N/A.
		int nRows = Math.max(a == null ? 1 : a.getRowCount(), b == null ? 1 : b.getRowCount());
		int nCols = Math.max(a == null ? 1 : a.getColCount(), b == null ? 1 : b.getColCount());
		ValueArray res = new ValueArray(nRows, nCols);
		for (int i = 0; i < nRows; i++)
			for (int j = 0; j < nCols; j++)
				apply(aState, element(a, l, i, j), r == null ? null : element(b, r, i, j), res.getValue(i, j));
		// l is cleared before it takes the array, so nothing of its earlier value stays.
		l.clear();
		l.m_roArray = res;
		l.setType(CellItem.ROARRAY);
	}

	/**
	 * The array that an operand stands for: an array, or in an array formula a reference to several
	 * cells; null for a single value, which a reference elsewhere is made into as the engine takes a
	 * value from a reference.
	 */
	private static ValueArray operand(CalcState aState, EvalArgument aArg)
	{
		// Only in an array formula does a multi-cell reference act as an array; a single cell
		// falls through to a value.
		if (aState.isArrayFormula() && aArg.isRef() && aArg.getRowCount() * aArg.getColCount() > 1
				&& aArg.checkROArray())
			return aArg.m_roArray;
		// checkValue turns a reference into the value it stands for.
		if (!aArg.isEitherArray())
			aArg.checkValue(aState);
		return aArg.isEitherArray() ? aArg.getEitherArray() : null;
	}

	private static CellItem element(ValueArray aArray, CellItem aValue, int i, int j)
	{
		if (aArray == null)
			return aValue;
		i = aArray.getRowCount() == 1 ? 0 : i;
		j = aArray.getColCount() == 1 ? 0 : j;
		if (i < aArray.getRowCount() && j < aArray.getColCount())
			return aArray.getValue(i, j);
		CellItem na = new CellItem();
		na.setError(7);
		return na;
	}

	/** The operation on x and y (x alone for a unary one) into aResult; x and y stay as they are. */
	private void apply(CalcState aState, CellItem x, CellItem y, CellItem aResult)
	{
		BookGroup pGroup = aState.m_calcEngine.m_group;
		// The operands are copied, so conversions by checkNumber never change array elements,
		// which other results may read again.
		EvalArgument p = new EvalArgument(), q = new EvalArgument();
		p.copy(x);
		if (y != null)
			q.copy(y);
		if (m_eToken >= 8 && m_eToken <= 14)
		{
			// When both operands are errors, the left one's error wins.
			if (p.isError() || q.isError())
				aResult.setError((p.isError() ? p : q).getError());
			else if (m_eToken == 8)
			{
				TextValue t = new TextValue();
				p.getText(t, pGroup);
				q.getText(t, pGroup);
				aResult.setValue(t);
			}
			else
				aResult.setValue(compare(aState, p, q));
			return;
		}
		if (!p.checkNumber(pGroup) || !q.checkNumber(pGroup))
		{
			aResult.setError((p.isError() ? p : q).getError());
			return;
		}
		double u = p.m_nNumber, v = q.m_nNumber;
		switch (m_eToken)
		{
		case 3: aResult.setValue(u + v); break;
		case 4: aResult.setValue(u - v); break;
		case 5: aResult.setValue(u * v); break;
		case 6:
			if (v == 0)
				aResult.setError(2);
			else
				aResult.setValue(u / v);
			break;
		case 7: CalcState.power(aResult, u, v); break;
		case 19: aResult.setValue(0 - u); break;
		default: aResult.setValue(u / 100);
		}
		// Overflow to infinity or NaN, such as 1E308 * 10, becomes error 6.
		if (aResult.isNumber() && !Double.isFinite(aResult.m_nNumber))
			aResult.setError(6);
	}

	/** A comparison: an empty value compares as 0, "" or FALSE by the other side's type. */
	private boolean compare(CalcState aState, EvalArgument p, EvalArgument q)
	{
		// If both sides are empty, the first becomes 0 and the second then follows its number
		// type, so they compare equal.
		if (p.isEmpty())
			emptyAs(p, q.m_eType);
		if (q.isEmpty())
			emptyAs(q, p.m_eType);
		int c = p.compare(q, aState);
		switch (m_eToken)
		{
		case 9: return c < 0;
		case 10: return c <= 0;
		case 11: return c == 0;
		case 12: return c >= 0;
		case 13: return c > 0;
		// The default is 14, not equal.
		default: return c != 0;
		}
	}

	private static void emptyAs(CellItem aItem, short eType)
	{
		if (eType == CellItem.TEXT)
			aItem.setValue("");
		else if (eType == CellItem.LOGICAL)
			aItem.setValue(false);
		else
			aItem.setValue(0);
	}

	/**
	 * Range gives the area that spans both references, union a region of both, intersection the
	 * cells they share (#NULL! when there are none). Both must refer to one sheet.
	 */
	private void reference(CalcState aState)
	{
		EvalArgument l = aState.m_val.m_prev, r = aState.m_val;
		aState.m_val = l;
		MultiArea a = new MultiArea(), b = new MultiArea(), res = new MultiArea();
		// The right operand's error moves into l, the result's slot.
		if (!l.isError() && r.isError())
			l.setError(r.getError());
		if (l.isError())
			return;
		// A side that is not a region, or two different sheets, gives error 3.
		if (!l.getRegion(a) || !r.getRegion(b) || a.m_sheet != b.m_sheet)
		{
			l.setError(3);
			return;
		}
		res.m_sheet = a.m_sheet;
		if (m_eToken == 16)
		{
			// The areas are appended as they are; overlapping areas are not merged.
			for (int i = 0; i < b.getAreaCount(); i++)
				a.addArea(b.getArea(i));
			res = a;
		}
		else if (m_eToken == 17)
		{
			// Range spans every area of both sides: A1:B2 and C3 give A1:C3.
			CellRange s = a.getArea(0);
			int r1 = s.getRow1(), c1 = s.getCol1(), r2 = s.getRow2(), c2 = s.getCol2();
			for (MultiArea m : new MultiArea[] { a, b })
				for (int i = 0; i < m.getAreaCount(); i++)
				{
					CellRange t = m.getArea(i);
					r1 = Math.min(r1, t.getRow1());
					c1 = Math.min(c1, t.getCol1());
					r2 = Math.max(r2, t.getRow2());
					c2 = Math.max(c2, t.getCol2());
				}
			res.addArea(new CellRange(r1, c1, r2, c2));
		}
		else
			for (int i = 0; i < a.getAreaCount(); i++)
				for (int j = 0; j < b.getAreaCount(); j++)
				{
					// Each pair of areas adds its overlap: A1:C3 and B2:D4 give B2:C3.
					CellRange s = a.getArea(i), t = b.getArea(j);
					int r1 = Math.max(s.getRow1(), t.getRow1()), c1 = Math.max(s.getCol1(), t.getCol1());
					int r2 = Math.min(s.getRow2(), t.getRow2()), c2 = Math.min(s.getCol2(), t.getCol2());
					if (r1 <= r2 && c1 <= c2)
						res.addArea(new CellRange(r1, c1, r2, c2));
				}
		// No cells give error 1, one area a plain range, several areas a region.
		if (res.getAreaCount() == 0)
			l.setError(1);
		else if (res.getAreaCount() == 1)
			l.setRange(res.m_sheet, res.getArea(0));
		else
		{
			l.clear();
			l.m_region = res;
			l.setType(CellItem.REGION);
		}
	}

	/** The operator's text from the operator table; parentheses go around the operand's text. */
	@Override
	public void unparse(UnparseContext aContext)
	{
		if (m_eToken != 21)
		{
			OperatorToken.unparse(m_eToken, aContext);
			return;
		}
		TextValue pBuf = aContext.m_bufs[aContext.m_iBuf];
		// The parenthesis is inserted at position 0, ahead of the operand's text.
		pBuf.insert(new char[] { '(' }, 0, 0, 1);
		pBuf.append(')');
	}
}
