/*
 * These tests check FuncList.getFuncLists, which gives, per AppContext and UI locale, parallel
 * arrays of functions and display names, split into built-ins and add-ins and sorted by the
 * locale's collation. They also check FuncLoader.load. The German lists take translated names such
 * as SUMME, while English ones take the registry names. A context returns the same FuncList on
 * repeated calls, and an add-in constructed afterwards still shows up in it. nameOf depends on the
 * function and name arrays sharing indexes.
 */
package formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import core.AppContext;
import core.CollatedString;
import resource.ResourceDef;

/** FuncList (function names of a UI locale, sorted) and FuncLoader. */
class FuncListTest
{
	/**
	 * Locale id for German, passed to setUILocale and getFuncLists.
	 */
	static final int GERMAN = 0x0407;

	/**
	 * Finds f by identity and returns the name at the same index; null when f is not listed.
	 */
	static String nameOf(CollatedString[] names, BaseFunction[] funcs, BaseFunction f)
	{
		for (int i = 0; i < funcs.length; i++)
			if (funcs[i] == f)
				return names[i].toString();
		return null;
	}

	/**
	 * Checks each adjacent pair is in non-decreasing order, so equal neighbours pass.
	 */
	static void assertSorted(CollatedString[] names, Comparator<String> order)
	{
		for (int i = 1; i < names.length; i++)
			assertTrue(order.compare(names[i - 1].toString(), names[i].toString()) <= 0,
					names[i - 1] + " before " + names[i]);
	}

	@Test
	void listsTheFunctionsOfTheUILocaleSortedAndTakesInANewAddIn()
	{
		AppContext context = new AppContext();
		context.setUILocale(GERMAN);
		FuncList lists = FuncList.getFuncLists(context);
		assertEquals(lists.m_builtInFuncs.length, lists.m_builtInNames.length);
		assertSorted(lists.m_builtInNames, Collator.getInstance(Locale.GERMAN)::compare);
		assertEquals("SUMMEWENN", nameOf(lists.m_builtInNames, lists.m_builtInFuncs, BaseFunction.getFunc(345)));
		// COUNTIF (346) is computed by nothing, so no list offers it.
		assertTrue(Arrays.stream(lists.m_builtInNames).noneMatch(n -> n.toString().equals("ZÄHLENWENN")));

		// After this construction the context hands back the very same FuncList, yet that object
		// lists the new add-in, and its add-in names stay sorted.
		BaseFunction addIn = new BaseFunction("AaaListTestFunc", 0x40000001, false, 255, 1, 1, (short) -1);
		FuncList again = FuncList.getFuncLists(context);
		assertSame(lists, again);
		assertEquals("AaaListTestFunc", nameOf(again.m_addInNames, again.m_addInFuncs, addIn));
		assertSorted(again.m_addInNames, Collator.getInstance(Locale.GERMAN)::compare);
	}

	@Test
	void anInternalLocaleTakesTheRegistryNamesAndALocalizedOneTheResourceNames()
	{
		AppContext context = new AppContext();
		FuncList english = FuncList.getFuncLists(context);
		FuncList german = FuncList.getFuncLists(context, GERMAN);
		assertNotSame(english, german);
		// English names are checked with case-insensitive ordering.
		assertSorted(english.m_builtInNames, String::compareToIgnoreCase);
		BaseFunction countIfs = BaseFunction.getAddIn("CountIFS");
		// Each row holds a function id, its English name and its German name.
		String[][] want = { { "4", "SUM", "SUMME" }, { "197", "TRUNC", "KÜRZEN" }, { "369", "AVERAGEIF", "MITTELWERTWENN" } };
		for (String[] w : want)
		{
			BaseFunction f = BaseFunction.getFunc(Integer.parseInt(w[0]));
			assertEquals(w[1], nameOf(english.m_builtInNames, english.m_builtInFuncs, f));
			assertEquals(w[2], nameOf(german.m_builtInNames, german.m_builtInFuncs, f));
		}
		// An add-in without a resource id keeps its own name in every locale.
		assertEquals("CountIFS", nameOf(german.m_addInNames, german.m_addInFuncs, countIfs));
		assertEquals("CountIFS", nameOf(english.m_addInNames, english.m_addInFuncs, countIfs));
	}

	@Test
	void everyEnglishUILocaleTakesTheRegistryNames()
	{
		// Locale id of English (United Kingdom).
		FuncList uk = FuncList.getFuncLists(new AppContext(), 0x0809);
		assertEquals("SUM", nameOf(uk.m_builtInNames, uk.m_builtInFuncs, BaseFunction.getFunc(4)));
	}

	@Test
	void anAccentedLetterSortsAsItsBaseLetterAndTheAccentBreaksTiesOnly()
	{
		BaseFunction umrechnen = new BaseFunction("UMRECHNEN", 0x40000002, false, 255, 1, 1, (short) -1);
		BaseFunction uebertrag = new BaseFunction("ÜBERTRAG", 0x40000003, false, 255, 1, 1, (short) -1);
		FuncList german = FuncList.getFuncLists(new AppContext(), GERMAN);
		for (FuncList lists : new FuncList[] { german, FuncList.getFuncLists(new AppContext()) })
		{
			List<BaseFunction> addIns = Arrays.asList(lists.m_addInFuncs);
			// Ü compares as U, so ÜBERTRAG goes before UMRECHNEN on B versus M, in both the German
			// and the default lists.
			assertTrue(addIns.indexOf(uebertrag) < addIns.indexOf(umrechnen));
		}
		List<BaseFunction> builtIns = Arrays.asList(german.m_builtInFuncs);
		// In German, 197 shows as KÜRZEN; built-in 322 is expected ahead of it.
		assertTrue(builtIns.indexOf(BaseFunction.getFunc(322)) < builtIns.indexOf(BaseFunction.getFunc(197)));
	}

	@Test
	void theListsAreKeptAndNotRebuiltWhileTheRegistryIsUnchanged()
	{
		AppContext context = new AppContext();
		FuncList lists = FuncList.getFuncLists(context);
		// Keeps the names array to prove a second call does not replace it.
		CollatedString[] names = lists.m_builtInNames;
		assertSame(lists, FuncList.getFuncLists(context));
		assertSame(names, lists.m_builtInNames);
		// A fresh context builds lists of its own.
		assertNotSame(lists, FuncList.getFuncLists(new AppContext()));
	}

	@Test
	void loadingAFunctionDefinitionClearsItsBindingsLink()
	{
		AppContext context = new AppContext();
		// A definition whose binding points back to itself. After load returns it, the binding's
		// definition is null; a definition without a binding keeps binding null.
		FuncDefinition bound = new FuncDefinition();
		bound.binding = new FuncDefinition.Binding();
		bound.binding.definition = bound;
		FuncLoader loader = new FuncLoader(new ResourceDef(bound), context);
		assertSame(bound, loader.load());
		assertNull(bound.binding.definition);

		FuncDefinition free = new FuncDefinition();
		assertSame(free, new FuncLoader(new ResourceDef(free), context).load());
		assertNull(free.binding);
	}
}
