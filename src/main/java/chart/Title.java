package chart;

/**
 * A chart or axis title. Its automatic text is the text of the cell the title comes from.
 */
public class Title extends ChartLabel
{
	/** The title is linked to its cell and written as the cell's reference. */
	public boolean m_bFormula;
	public String m_autoText;

	public boolean isFormula()
	{
		return m_bFormula;
	}

	@Override
	public String getText()
	{
		// Only a null m_text falls back to m_autoText. Any set text, even an empty one, goes
		// through the base class.
		return m_text == null && m_autoText != null ? m_autoText : super.getText();
	}
}
