package pivot;

import core.CellItem;
import core.TextValue;
import formula.EvalArgument;
import model.CellRange;

/**
 * The cells of a pivot table placed on a sheet.
 */
public class PivotRange
{
	public final CellRange m_range;

	public PivotRange(CellRange aRange)
	{
		m_range = aRange;
	}

	/** True if the area lies inside the pivot range. */
	public boolean contains(CellRange aArea)
	{
		return m_range.contains(aArea.getRow1(), aArea.getCol1()) && m_range.contains(aArea.getRow2(), aArea.getCol2());
	}

	public CellItem findBodyEntry(TextValue aDataName, EvalArgument aRef)
	{
		throw new UnsupportedOperationException("issue 9: GETPIVOTDATA");
	}

	public CellItem findBodyEntry(int nPairs, TextValue aDataName, TextValue[] aFields, EvalArgument[] aItems)
	{
		throw new UnsupportedOperationException("issue 9: GETPIVOTDATA");
	}
}
