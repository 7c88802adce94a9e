/*
 * Builds, for one UI locale, two parallel pairs of arrays: the built-in and add-in function
 * definitions, each sorted by its collated display name. The lists are cached on the AppContext
 * under a shared locale key. getFuncLists reuses the cached object and rebuilds it when
 * BaseFunction.version has moved past the version it was loaded with.
 */
package formula;

import java.util.Arrays;

import core.AppContext;
import core.CollatedString;
import core.CollationTable;
import core.LocaleObject;
import core.LocaleUtil;

// -----------------------------------------------------------------------------------
// Class FuncList
// -----------------------------------------------------------------------------------

/**
 * Locale-dependent lists of the built-in and add-in functions, sorted by their names.
 */
public class FuncList extends LocaleObject
{
	public CollatedString[] m_addInNames;

	public BaseFunction[] m_addInFuncs;

	public CollatedString[] m_builtInNames;

	public BaseFunction[] m_builtInFuncs;

	/**
	 * Starts at -1 so that a list never loaded counts as older than any registry version.
	 */
	protected int loadedVersion = -1;

	private static int localeKey = allocateKey();

	protected FuncList(AppContext aContext, int aLCIDUI)
	{
		super(localeKey(), 0, aLCIDUI);

		refresh(aContext, true, true);
		aContext.addLocaleObj(this);
	}

	public static FuncList getFuncLists(AppContext aContext)
	{
		return getFuncLists(aContext, aContext.getUILocale());
	}

	public static FuncList getFuncLists(AppContext aContext, int aLCIDUI)
	{
		FuncList pRet = (FuncList) aContext.getLocaleObj(localeKey(), 0, aLCIDUI);

		if (pRet == null)
			pRet = new FuncList(aContext, aLCIDUI);
		else if (pRet.loadedVersion < BaseFunction.version)
			pRet.refresh(aContext, true, true);

		return pRet;
	}

	public void refresh(AppContext aContext, boolean bBuiltIn, boolean bAddIn)
	{
      // Holding the registry lock keeps the counted lengths and the linked lists they are walked
      // from consistent.
      synchronized (BaseFunction.registry) {
			CollationTable pTable = CollationTable.getWeightTable(aContext);
			boolean bIntern = LocaleUtil.isAnyInternalLocale(m_lcidUI);
			Utils pResources = bIntern ? null : Utils.getResources(aContext, m_lcidUI);
			BaseFunction pCur;
			int nCount = 0;
			CollatedString[] pToInit = null;
			BaseFunction[] pFuncs = null;

			// The built-in count is taken even when only add-ins are refreshed; the add-in branch
			// below then recounts.
			for (pCur = BaseFunction.registry.builtIns; pCur != null; pCur = pCur.next)
				nCount++;

			if (bBuiltIn)
			{
				pToInit = m_builtInNames = new CollatedString[nCount];
				pFuncs = m_builtInFuncs = new BaseFunction[nCount];
				pCur = BaseFunction.registry.builtIns;
			}

			for (int nType = 0; nType < 2; nType++)
			{
				if (nType != 0 ? bAddIn : bBuiltIn)
				{
					for (int i = 0; i < nCount; i++)
					{
						// Internal locales and functions with a negative resourceId use the raw
						// name; all others take the localized resource string.
						if (bIntern || pCur.resourceId < 0)
							pToInit[i] = new CollatedString(pTable, pCur.name);
						else
							pToInit[i] = pResources.getStringToken(pTable, pCur.resourceId);

						pFuncs[i] = pCur;
						pCur = pCur.next;
					}

					// Actual sorting (shell sort on the collation weights)
					if (nCount > 1)
					{
						// The gap halves until it reaches 1: for 10 names the passes use gaps 5, 2
						// and 1. Each name and its function move together, so both arrays stay
						// index-aligned.
						int nGapLen = nCount;
						do
						{
							nGapLen /= 2;
							for (int i = nGapLen; i < nCount; i++)
							{
								CollatedString pName = pToInit[i];
								BaseFunction pFunc = pFuncs[i];
								int j = i;

								// The names are compared weight by weight. The inner break stops
								// j from going below the gap.
								while (Arrays.compare(pToInit[j - nGapLen].m_weights, pName.m_weights) > 0)
								{
									pToInit[j] = pToInit[j - nGapLen];
									pFuncs[j] = pFuncs[j - nGapLen];
									j -= nGapLen;
									if (j < nGapLen)
										break;
								}

								pToInit[j] = pName;
								pFuncs[j] = pFunc;
							}
						}
						while (nGapLen > 1);
					}
				}

				// After the built-in pass, the arrays and the list head are switched to the
				// add-ins so that the second pass fills them.
				if (nType == 0 && bAddIn)
				{
					nCount = 0;

					for (pCur = BaseFunction.registry.addIns; pCur != null; pCur = pCur.next)
						nCount++;

					pFuncs = m_addInFuncs = new BaseFunction[nCount];
					pToInit = m_addInNames = new CollatedString[nCount];
					pCur = BaseFunction.registry.addIns;
				}
			}
			loadedVersion = BaseFunction.version;
		}
	}

	protected static int localeKey()
	{
		return localeKey;
	}
}
