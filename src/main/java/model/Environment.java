package model;

/**
 * Where copied formula tokens are to live: the workbook that receives them.
 */
public class Environment
{
	/**
	 * Tokens cloned for this environment belong to this book.
	 */
	public final Workbook m_book;

	public Environment(Workbook aBook)
	{
		m_book = aBook;
	}
}
