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

	public ResourceLoader(ResourceDef aDef, AppContext aContext)
	{
		m_def = aDef;
		m_context = aContext;
	}

	public Object getObject()
	{
		throw new UnsupportedOperationException("issue 11: resource loading");
	}

	protected void applyTarget()
	{
	}
}
