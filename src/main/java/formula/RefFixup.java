package formula;

/**
 * Moves references when rows or columns are inserted or deleted.
 */
public class RefFixup
{
	public void fixCellRef(CellRefToken aToken)
	{
		throw new UnsupportedOperationException("issue 10: moving references");
	}
}
