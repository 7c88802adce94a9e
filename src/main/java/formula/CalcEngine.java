package formula;

import core.AppContext;
import core.CellItem;
import util.BookGroup;

/**
 * What the calculations of a workbook share: its group, the list enumerators and statistics
 * accumulators of the built-in functions, and the function that counts values.
 */
public class CalcEngine
{
	public final BookGroup m_group;
	/**
	 * The enumerators are shared by every calculation with this engine; evaluateList resets each
	 * through init before a list.
	 */
	public ListEnumerator m_count = new Count(), m_countA = new CountA(), m_and = new AndOr(true), m_or = new AndOr(false);
	public ListEnumerator m_average = new Statistic(Statistic.AVERAGE), m_min = new Statistic(Statistic.MIN),
			m_max = new Statistic(Statistic.MAX), m_product = new Statistic(Statistic.PRODUCT),
			m_stdev = new Statistic(Statistic.STDEV), m_stdevP = new Statistic(Statistic.STDEVP),
			m_var = new Statistic(Statistic.VAR), m_varP = new Statistic(Statistic.VARP),
			m_sumSq = new Statistic(Statistic.SUMSQ);
	public Npv m_npv = new Npv();
	/** Counts the cells that are not blank, for COUNTBLANK: an empty text counts as blank. */
	public final BaseFunction countFunction = new BaseFunction()
	{
		@Override
		public void evaluate(CalcState aState, int nArgs)
		{
			// A new enumerator is made per call because its count is state. bErrors set lets error
			// cells count instead of ending the list.
			aState.evaluateList(new CountA()
			{
				@Override
				void enumerate(AppContext aContext, CellItem aCell)
				{
					// Empty cells and empty texts are blank; anything else counts, errors
					// included.
					if (!aCell.isEmpty() && !(aCell.isText() && aCell.m_text.getLength() == 0))
						++count;
				}
			}, nArgs, aState.m_val.m_nVal, true);
		}
	};

	public CalcEngine(BookGroup aGroup)
	{
		m_group = aGroup;
	}
}
