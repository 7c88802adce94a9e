package formula;

/**
 * Builds a hash of a formula from the values its tokens add.
 */
public class HashBuilder
{
	public int m_hash = 17;

	public void addHash(int n)
	{
		// Order matters: adding 1 then 2 gives 16370, 2 then 1 gives 16400. Overflow wraps as int
		// arithmetic does.
		m_hash = 31 * m_hash + n;
	}
}
