package formula;

import model.Cell;
import util.BookGroup;

/**
 * Tests cells against a criterion of SUMIF, COUNTIFS and the like.
 */
public class CriteriaMatcher
{
	private final BookGroup m_group;

	public CriteriaMatcher(BookGroup aGroup)
	{
		m_group = aGroup;
	}

	public void setCriteria(EvalArgument aCriteria)
	{
		throw new UnsupportedOperationException("issue 6: criteria");
	}

	public boolean matches(Cell aCell, boolean bLotus)
	{
		throw new UnsupportedOperationException("issue 6: criteria");
	}
}
