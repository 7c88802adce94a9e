package chart;

/**
 * What a data label shows and where.
 */
public class LabelStyle
{
	/** Bits: 1 series name, 2 category name, 4 value, 8 percent, 0x10 bubble size; 0 no label. */
	public short m_sType;
	/**
	 * The m_sType bits combine: 4 | 8 = 12 shows value and percent.
	 */
	public String m_separator;
	/** 0 default, 1 outEnd, 2 inEnd, 3 ctr, 4 inBase, 5 t, 6 b, 7 l, 8 r, 9 bestFit. */
	public short m_position;
	public boolean m_bAutoText = true;

	public short getPosition()
	{
		return m_position;
	}

	public boolean isAutoText()
	{
		return m_bAutoText;
	}
}
