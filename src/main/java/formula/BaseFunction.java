package formula;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A function definition, and the registry of the built-in and add-in functions.
 */
public class BaseFunction
{
	/** The heads of the registry's lists, linked through next; it is also the registry's lock. */
	public static class Registry
	{
		public BaseFunction builtIns;
		public BaseFunction addIns;
	}

	public static final Registry registry = new Registry();
	/** Counts the changes of the registry. */
	public static int version;
	/**
	 * Indexed by function number, 0-511; getFunc checks the range.
	 */
	private static final BaseFunction[] s_builtIns = new BaseFunction[512];

	public String name;
	public short m_eFuncNum;
	public int m_nMinArgs;
	public int m_nMaxArgs;
	public int flags;
	public int extraFlags;
	/** The id of the localized name; -1 for none. */
	public int resourceId = -1;
	public BaseFunction next;
	public int m_internCode;
	public boolean m_bVolatile;
	public boolean m_bAllRefArgs;

	/** A definition that registers nothing. */
	public BaseFunction()
	{
	}

	/** Registers the new instance as the built-in function of that number, from the function table. */
	public BaseFunction(short nFunc)
	{
		// nFunc must be 0-511 and have a table entry. Its data is taken, then this instance
		// replaces it.
		BaseFunction entry = s_builtIns[nFunc];
		m_eFuncNum = nFunc;
		name = entry.name;
		m_nMinArgs = entry.m_nMinArgs;
		m_nMaxArgs = entry.m_nMaxArgs;
		m_bVolatile = entry.m_bVolatile;
		resourceId = entry.resourceId;
		// Only the table slot is replaced. The linked list is built once, in the static block,
		// after the evaluators have registered.
		s_builtIns[nFunc] = this;
	}

	/** Registers an add-in function under its name. */
	public BaseFunction(String sName, int nInternCode, boolean bVolatile, int nCategory, int nMinArgs, int nMaxArgs,
			short nResourceId)
	{
		name = sName;
		m_internCode = nInternCode;
		m_eFuncNum = 255;
		m_nMinArgs = nMinArgs;
		m_nMaxArgs = nMaxArgs;
		resourceId = nResourceId;
		// New add-ins go to the head, so getAddIn finds the latest of two with the same name.
		synchronized (registry)
		{
			next = registry.addIns;
			registry.addIns = this;
			version++;
		}
	}

	/** The registered built-in function of that number, or null. */
	public static BaseFunction getFunc(int nFunc)
	{
		return nFunc >= 0 && nFunc < s_builtIns.length ? s_builtIns[nFunc] : null;
	}

	/** The registered add-in function of that name, case ignored, or null. */
	public static BaseFunction getAddIn(String sName)
	{
		synchronized (registry)
		{
			for (BaseFunction f = registry.addIns; f != null; f = f.next)
				if (f.name.equalsIgnoreCase(sName))
					return f;
		}
		return null;
	}

	/** Marks every parameter as taking a reference. */
	public void setAllRefArgs()
	{
		m_bAllRefArgs = true;
	}

	/**
	 * Evaluates the call with m_val on the first of nArgs arguments and leaves the result there. A
	 * function of a fixed argument count runs the 3-argument evaluate, one of a variable count the
	 * 4-argument one, each with m_val on the last argument. A plain table entry is run by the token
	 * that handles its number.
	 */
	public void evaluate(CalcState aState, int nArgs)
	{
		// m_nCallBase is saved and restored around the call, so a nested call reaches its own
		// arguments.
		int nBase = aState.m_val.m_nVal, nOuterBase = aState.m_nCallBase;
		aState.m_nCallBase = nBase;
		// The evaluators expect the top on the last argument: 3 arguments from slot 5 put it on
		// slot 7.
		aState.m_val = aState.slot(nBase + nArgs - 1);
		// Only a plain table entry, not a subclass, goes to the token for its number.
		if (getClass() == BaseFunction.class)
		{
			try
			{
				FunctionBase.create(m_eFuncNum, nArgs).evaluate(aState);
			}
			catch (InterruptedException e)
			{
				// Interruption stops only this call; the flag is set again for the caller to see.
				Thread.currentThread().interrupt();
			}
		}
		else if (m_nMinArgs == m_nMaxArgs)
			evaluate(aState, aState.m_vals, nBase);
		else
			evaluate(aState, aState.m_vals, nBase, nArgs);
		aState.m_nCallBase = nOuterBase;
		// The result is in the first argument, which becomes the top.
		aState.m_val = aState.m_vals[nBase];
	}

	/** Evaluates a call of a fixed argument count; the result goes into a[i]. */
	public void evaluate(CalcState aState, EvalArgument[] a, int i)
	{
		// Error 8 is left when a subclass overrides neither evaluate.
		a[i].setError((short) 8);
	}

	/** Evaluates a call of a variable argument count; the result goes into a[i]. */
	public void evaluate(CalcState aState, EvalArgument[] a, int i, int nArgs)
	{
		a[i].setError((short) 8);
	}

	/** Sorts the first nCount items by their numbers, descending if bDescending is set. */
	public static void sortRange(core.CellItem[] v, int nCount, boolean bDescending)
	{
		// The sort is stable, and items past nCount are not touched.
		java.util.Arrays.sort(v, 0, nCount, (x, y) -> bDescending ? Double.compare(y.m_nNumber, x.m_nNumber)
				: Double.compare(x.m_nNumber, y.m_nNumber));
	}

	static
	{
		// The shipped table gives every built-in number a plain entry; the evaluators then register
		// their own instances over them, and the list is linked in number order.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				BaseFunction.class.getResourceAsStream("functions.tsv"), StandardCharsets.UTF_8)))
		{
			// The first line is a header.
			r.readLine();
			for (String line; (line = r.readLine()) != null;)
			{
				// Columns: number, name, min args, max args, and volatile (1 for yes).
				String[] f = line.split("\t");
				BaseFunction entry = new BaseFunction();
				entry.m_eFuncNum = Short.parseShort(f[0]);
				entry.name = f[1];
				entry.m_nMinArgs = Integer.parseInt(f[2]);
				entry.m_nMaxArgs = Integer.parseInt(f[3]);
				entry.m_bVolatile = f[4].equals("1");
				// A built-in's localized name has its number as resource id.
				entry.resourceId = entry.m_eFuncNum;
				s_builtIns[entry.m_eFuncNum] = entry;
			}
		}
		catch (IOException e)
		{
			// A read error fails the loading of the class.
			throw new ExceptionInInitializerError(e);
		}
		new FunctionEvaluator();
		new ArrayFunctionEvaluator();
		new StatFunction();
		new CountIfsFunc();
		// Linking after the evaluators have registered puts their instances, not the plain
		// entries, in the list.
		BaseFunction last = null;
		for (BaseFunction f : s_builtIns)
			if (f != null)
			{
				if (last == null)
					registry.builtIns = f;
				else
					last.next = f;
				last = f;
			}
		// Counts the built-in list as one change of the registry.
		version++;
	}
}
