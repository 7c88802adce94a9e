package util;

/**
 * A failure of the model to give a value it was asked for.
 */
public class ModelException extends RuntimeException
{
	/**
	 * Unchecked, so callers need not declare it; a malformed reference in a chart raises it.
	 */
	public ModelException(String sMessage)
	{
		super(sMessage);
	}
}
