package formula;

/**
 * A function definition loaded from a resource; it may be bound to a function.
 */
public class FuncDefinition
{
	/** The binding of a definition to a function, which links back to a definition. */
	public static class Binding
	{
		public FuncDefinition definition;
	}

	/**
	 * Null while the definition is not bound to a function.
	 */
	public Binding binding;
}
