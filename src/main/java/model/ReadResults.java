package model;

/**
 * What is known of the file a workbook was read from; a workbook made in code has file type 0.
 */
public class ReadResults
{
	/**
	 * Stays 0 unless it is set from a file that was read.
	 */
	public int m_nFileType;

	public int getFileType()
	{
		return m_nFileType;
	}
}
