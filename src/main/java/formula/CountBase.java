package formula;

abstract class CountBase extends ListEnumerator
{
	// count number of expressions that return a value
	
	int count;	// number of non-empties

	@Override
	void init()
	{
		count = 0;
	}
	@Override
	void finish(EvalArgument pRes)
	{
		// The count becomes the result, with no error check.
		pRes.setValue(count);
	}
}
