package pivot;

import java.util.ArrayList;
import java.util.List;

import core.CellItem;
import core.TextValue;
import formula.EvalArgument;
import model.CellRange;

/**
 * The cells of a pivot table placed on a sheet: the names of its data fields and of its row and
 * column fields, and its body cells, each with the item of every field it stands for.
 */
public class PivotRange
{
	public final CellRange m_range;
	/** The names of the data fields, such as "Sum of Sales". */
	public final String[] m_dataNames;
	/** The names of the row and column fields. */
	public final String[] m_fieldNames;
	private final List<BodyEntry> m_body = new ArrayList<>();

	/** A body cell: its data field and, per field, its item label, or null where it totals the field. */
	private static class BodyEntry
	{
		/**
		 * -1 when the data name was not among m_dataNames, and find never matches that.
		 */
		int m_nData;
		/**
		 * Indexed like m_fieldNames.
		 */
		String[] m_items;
		CellItem m_cell;
	}

	public PivotRange(CellRange aRange, String[] aDataNames, String... aFieldNames)
	{
		m_range = aRange;
		m_dataNames = aDataNames;
		m_fieldNames = aFieldNames;
	}

	/** Adds a body cell of the data field; aItems holds one label per field, null for a total. */
	public void addBodyEntry(CellItem aCell, String sDataName, String... aItems)
	{
		BodyEntry e = new BodyEntry();
		e.m_nData = indexOf(m_dataNames, sDataName);
		e.m_items = aItems;
		e.m_cell = aCell;
		m_body.add(e);
	}

	/** True if the area lies inside the pivot range. */
	public boolean contains(CellRange aArea)
	{
		// For a rectangle with row1 <= row2 and col1 <= col2, both corners inside means the whole
		// area is inside.
		return m_range.contains(aArea.getRow1(), aArea.getCol1()) && m_range.contains(aArea.getRow2(), aArea.getCol2());
	}

	/**
	 * The body cell that the name describes, or null: the name lists, separated by spaces, the item
	 * of each field the cell stands for and, if the cell is not of the first data field, the data
	 * field's name. Fields not named must be totalled over. The reference only picks the table.
	 */
	public CellItem findBodyEntry(TextValue aDataName, EvalArgument aRef)
	{
		// The first data field, unless the name gives another. When it gives several, the last one
		// wins.
		int nData = 0;
		String[] want = new String[m_fieldNames.length];
		// The rest is trimmed every round, so runs of spaces between labels are accepted.
		for (String s = aDataName.toString().trim(); !s.isEmpty();)
		{
			// The longest label that the rest starts with, followed by a space or the end.
			String best = null;
			int nField = -1;
			// Data names are tried first, so an item label replaces a data name only when it is
			// longer. Among items, the first one found wins a tie.
			for (int i = 0; i < m_dataNames.length; i++)
				if (startsWith(s, m_dataNames[i], best))
				{
					best = m_dataNames[i];
					nData = i;
					nField = -1;
				}
			for (BodyEntry e : m_body)
				for (int f = 0; f < want.length; f++)
					if (e.m_items[f] != null && startsWith(s, e.m_items[f], best))
					{
						best = e.m_items[f];
						nField = f;
					}
			// Fails on a word that matches no label, or on a second item for the same field.
			if (best == null || nField >= 0 && want[nField] != null)
				return null;
			if (nField >= 0)
				want[nField] = best;
			// With the items East and Jan, "east jan" takes East and then Jan.
			s = s.substring(best.length()).trim();
		}
		// Fields that were not named stay null, so only a cell that totals them matches.
		return find(nData, want);
	}

	/** The body cell of the data field whose items are those of the nPairs fields named, or null. */
	public CellItem findBodyEntry(int nPairs, TextValue aDataName, TextValue[] aFields, EvalArgument[] aItems)
	{
		String[] want = new String[m_fieldNames.length];
		for (int i = 0; i < nPairs; i++)
		{
			// An unknown field name fails at once.
			int f = indexOf(m_fieldNames, aFields[i].toString());
			if (f < 0)
				return null;
			// When a field is named twice, its last item counts.
			want[f] = aItems[i].toString();
		}
		// An unknown data name gives -1, which find never matches.
		return find(indexOf(m_dataNames, aDataName.toString()), want);
	}

	private CellItem find(int nData, String[] aWant)
	{
		for (BodyEntry e : m_body)
		{
			boolean b = e.m_nData == nData && nData >= 0;
			for (int f = 0; b && f < aWant.length; f++)
				b = e.m_items[f] == null ? aWant[f] == null : e.m_items[f].equalsIgnoreCase(aWant[f]);
			if (b)
				return e.m_cell;
		}
		return null;
	}

	private static boolean startsWith(String s, String sLabel, String sBest)
	{
		int n = sLabel.length();
		// Only a strictly longer label replaces the best one. The label must be followed by a
		// space or the end, so East does not match Eastern.
		return (sBest == null || n > sBest.length()) && s.regionMatches(true, 0, sLabel, 0, n)
				&& (s.length() == n || s.charAt(n) == ' ');
	}

	private static int indexOf(String[] a, String s)
	{
		for (int i = 0; i < a.length; i++)
			if (a[i].equalsIgnoreCase(s))
				return i;
		return -1;
	}
}
