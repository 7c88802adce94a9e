package chart;

/**
 * The scale of a category (type 0) or series (type 3) axis.
 */
public class CategoryScale extends Scale
{
	/** The value axis crosses between categories, not at their middle. */
	public boolean m_bCrossBetween = true;

	/**
	 * Axis passes 0 for the x axis and 3 for the z axis.
	 */
	public CategoryScale(int nType)
	{
		super(nType);
	}

	public boolean isCrossBetween()
	{
		return m_bCrossBetween;
	}
}
