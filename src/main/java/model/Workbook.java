package model;

import java.util.ArrayList;
import java.util.List;

import formula.CalcEngine;
import formula.CalcState;
import util.BookGroup;

/**
 * A workbook: its sheets, defined names and the engine that calculates them.
 */
public class Workbook
{
	private final List<Sheet> m_sheets = new ArrayList<>();
	public final List<DefinedName> m_names = new ArrayList<>();
	private final BookGroup m_group;
	/**
	 * The one format that every new cell of the book starts with.
	 */
	private final CellFormat m_defaultFormat = new CellFormat();
	private final ReadResults m_readResults = new ReadResults();
	private CalcEngine m_calcEngine;
	public boolean m_bAutoRecalc = true;
	public boolean m_bColWidthInTwips;

	public Workbook()
	{
		this(BookGroup.DEFAULT);
	}

	public Workbook(BookGroup aGroup)
	{
		m_group = aGroup;
	}

	public BookGroup getGroup()
	{
		return m_group;
	}

	public Sheet addSheet(String sName)
	{
		// Names are not checked: a duplicate is added, and findSheet then returns the first.
		Sheet s = new Sheet(this, sName);
		m_sheets.add(s);
		return s;
	}

	public int getSheetCount()
	{
		return m_sheets.size();
	}

	/** The sheet at the index, or null. */
	public Sheet getSheetImpl(int nIndex)
	{
		return nIndex >= 0 && nIndex < m_sheets.size() ? m_sheets.get(nIndex) : null;
	}

	public int indexOf(Sheet aSheet)
	{
		return m_sheets.indexOf(aSheet);
	}

	/** The sheet of that name, case ignored, or null. */
	public Sheet findSheet(String sName)
	{
		// The first match wins.
		for (Sheet s : m_sheets)
			if (s.getName().equalsIgnoreCase(sName))
				return s;
		return null;
	}

	/** The defined name of that name, case ignored, or null. */
	public DefinedName findName(String sName)
	{
		for (DefinedName n : m_names)
			if (n.m_name.equalsIgnoreCase(sName))
				return n;
		return null;
	}

	public CellFormat getDefaultFormat()
	{
		return m_defaultFormat;
	}

	public ReadResults getReadResults()
	{
		return m_readResults;
	}

	public boolean isAutoRecalc()
	{
		return m_bAutoRecalc;
	}

	public boolean isColWidthInTwips()
	{
		return m_bColWidthInTwips;
	}

	public CalcEngine getCalcEngine()
	{
		// Made on first use, so a book that never calculates makes none.
		if (m_calcEngine == null)
			m_calcEngine = new CalcEngine(m_group);
		return m_calcEngine;
	}

	/** Calculates every formula cell of the workbook. */
	public void calculate()
	{
		CalcState.calculate(this);
	}
}
