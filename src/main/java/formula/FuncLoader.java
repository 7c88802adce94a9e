package formula;

import core.AppContext;
import resource.ResourceDef;

/**
 * Loader that resets the definition link of each loaded function definition.
 */
class FuncLoader extends ResourceLoader
{
	/** Assigned to the link of every loaded definition; always null. */
	private FuncDefinition target = null;

	/**
	 * Constructs a loader with the provided resource
	 * and context.
	 * @param def the resource to load
	 * @param ctx the accompanying context.
	 */
	FuncLoader(ResourceDef def, AppContext ctx)
	{
		super(def, ctx);
	}

	/**
	 * Resets the link of the loaded definition, if it has one.
	 */
	@Override
	protected void applyTarget() {
		// Clears the definition link on the binding, when there is one, because target is always
		// null.
		FuncDefinition funcDef = (FuncDefinition) this.getObject();
		if (funcDef.binding != null)
			funcDef.binding.definition = this.target;
	}
}
