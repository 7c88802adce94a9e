package resource;

/**
 * Describes a resource to be loaded: here the object it yields.
 */
public class ResourceDef
{
	public final Object m_object;

	/**
	 * Keeps the given object as is; null is not refused.
	 */
	public ResourceDef(Object aObject)
	{
		m_object = aObject;
	}
}
