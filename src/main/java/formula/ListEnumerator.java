package formula;

import core.AppContext;
import core.CellItem;

/**
 * Accumulates the values of a list of arguments: values given directly and the cells of references
 * and arrays come through the two enumerate methods.
 */
abstract class ListEnumerator
{
	/**
	 * Resets the accumulated state, so that one enumerator can serve several lists.
	 */
	abstract void init();

	/** A value given directly as an argument. */
	abstract void enumerate(CalcState aState, EvalArgument aVal);

	/** A cell of a reference or an element of an array. */
	abstract void enumerate(AppContext aContext, CellItem aCell);

	/** Writes the result. */
	abstract void finish(EvalArgument aRes);
}
