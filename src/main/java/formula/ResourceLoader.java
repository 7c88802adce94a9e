package formula;

import core.AppContext;
import resource.ResourceDef;

/**
 * Loads the object a resource describes and applies it to its target.
 */
public class ResourceLoader
{
	protected final ResourceDef m_def;
	protected final AppContext m_context;
	private Object m_object;

	public ResourceLoader(ResourceDef aDef, AppContext aContext)
	{
		m_def = aDef;
		m_context = aContext;
	}

	/** Loads the resource's object, applies it to its target and returns it. */
	public Object load()
	{
		// m_object is set before applyTarget, so an override can read it through getObject.
		m_object = m_def.m_object;
		applyTarget();
		return m_object;
	}

	/** The object loaded last, or null. */
	public Object getObject()
	{
		return m_object;
	}

	/**
	 * Does nothing here; a subclass overrides it to apply the object.
	 */
	protected void applyTarget()
	{
	}
}
