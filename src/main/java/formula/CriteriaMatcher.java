package formula;

import java.util.Arrays;

import core.CellItem;
import core.CollationTable;
import core.TextValue;
import model.Cell;
import util.BookGroup;

/**
 * Tests cells against a criterion of SUMIF, COUNTIFS and the like: a number, a logical or a text,
 * which may start with a comparison (= <> < <= > >=). A text compared for (in)equality ignores
 * case and takes the wildcards * and ?, ~ making the next char literal.
 */
public class CriteriaMatcher
{
	/** The comparisons, longest first; m_nOp is an index into it. */
	private static final String[] OPS = { "<>", "<=", ">=", "=", "<", ">" };
	/**
	 * These are indices into OPS; ">" (index 5) is the switch's default.
	 */
	private static final int NE = 0, LE = 1, GE = 2, EQ = 3, LT = 4;

	private final BookGroup m_group;
	private int m_nOp;
	/** The value the cells are compared with. */
	private final CellItem m_value = new CellItem();

	public CriteriaMatcher(BookGroup aGroup)
	{
		m_group = aGroup;
	}

	/**
	 * Parses the criterion once, before any matching: the operator goes into m_nOp and the value
	 * into m_value.
	 */
	public void setCriteria(EvalArgument aCriteria)
	{
		// A criterion passed as a cell reference stands for the cell's value; an empty one for 0.
		CellItem v = aCriteria.isCell() ? aCriteria.m_sheet.getCell(aCriteria.getRow1(), aCriteria.getCol1())
				: aCriteria;
		m_nOp = EQ;
		// An empty criterion is "=0".
		if (v == null || v.isEmpty())
		{
			m_value.setValue(0.0);
			return;
		}
		m_value.copy(v);
		// Only a text can carry an operator; a number or logical is compared as it is.
		if (!v.isText())
			return;
		String s = v.m_text.toString();
		// Two-char operators come first in OPS, so "<=5" is not read as "<" followed by "=5".
		for (int i = 0; i < OPS.length; i++)
			if (s.startsWith(OPS[i]))
			{
				m_nOp = i;
				s = s.substring(OPS[i].length());
				break;
			}
		double[] d = new double[1];
		// The rest becomes a number if it parses in the locale (">=10" gives GE and 10), then a
		// logical, else a text.
		if (m_group.getLocaleInfo().parseNumber(s, d))
			m_value.setValue(d[0]);
		else if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE"))
			m_value.setValue(s.equalsIgnoreCase("TRUE"));
		else
			m_value.setValue(s);
	}

	/**
	 * True if the cell (null for an empty one) meets the criterion. A cell of another kind than the
	 * criterion's value only meets "<>"; an empty cell counts as an empty text. Under the Lotus rules
	 * logicals are numbers.
	 */
	public boolean matches(Cell aCell, boolean bLotus)
	{
		short eCell = aCell == null ? CellItem.EMPTY : aCell.m_eType, eValue = m_value.m_eType;
		if (bLotus && eCell == CellItem.LOGICAL)
			eCell = CellItem.NUMBER;
		if (bLotus && eValue == CellItem.LOGICAL)
			eValue = CellItem.NUMBER;
		int nCmp;
		if (eValue == CellItem.TEXT && (eCell == CellItem.TEXT || eCell == CellItem.EMPTY))
		{
			TextValue t = eCell == CellItem.EMPTY ? new TextValue("") : aCell.m_text;
			if (m_nOp == EQ || m_nOp == NE)
				nCmp = FunctionBase.strMatch(m_value.m_text, 0, t, 0) ? 0 : 1;
			else if (eCell == CellItem.EMPTY)
				return false;
			else
			{
				CollationTable table = CollationTable.getWeightTable(m_group);
				// Texts are ordered by the group's collation weights, compared element by element.
				nCmp = Arrays.compare(table.getWeights(t.toString()), table.getWeights(m_value.m_text.toString()));
			}
		}
		else if (eValue == eCell && eValue != CellItem.TEXT)
			nCmp = aCell.m_nNumber < m_value.m_nNumber ? -1 : aCell.m_nNumber > m_value.m_nNumber ? 1 : 0;
		else
			return m_nOp == NE;
		switch (m_nOp)
		{
		case NE: return nCmp != 0;
		case LE: return nCmp <= 0;
		case GE: return nCmp >= 0;
		case EQ: return nCmp == 0;
		case LT: return nCmp < 0;
		default: return nCmp > 0;
		}
	}
}
