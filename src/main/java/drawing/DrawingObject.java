package drawing;

/**
 * A drawing object on a sheet, such as the frame of a chart. Its client is the sheet that hosts it.
 */
public class DrawingObject
{
	private final Object m_client;

	public DrawingObject(Object aClient)
	{
		// Fixed at construction; getClient returns it as given.
		m_client = aClient;
	}

	public Object getClient()
	{
		return m_client;
	}
}
