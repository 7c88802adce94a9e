package formula;

import core.CellItem;
import core.ValueArray;

public class CountIfsFunc extends BaseFunction
{
	/*
	 * COUNTIFS:
	 * 
	 * Return type: number
	 * Argument types: variable number of range-criteria pairs
	 * 
	 * Number of values to scan depends upon number of criteria.
	 */
	byte typeCode;

	// Creates the COUNTIFS function definition
	CountIfsFunc()
	{
		// Builds a separate instance with 2 to 32 parameters; the instance under construction
		// stays without these settings.
		CountIfsFunc pFunc = new CountIfsFunc((byte) 0, "CountIFS", 0x4000015A, 2, 32);
		pFunc.setAllRefArgs();
		pFunc.flags = 0x3020;
	}

	public CountIfsFunc(byte typeCode, String funcName, int internCode, int minParameters, int maxParameter)
	{
		super(funcName, internCode, true, 255, minParameters, maxParameter, (short) -1);

		this.typeCode = typeCode;
	}

	/**
	 * @see BaseFunction#evaluate(CalcState, int)
	 */
	@Override
	public void evaluate(CalcState state, int parNo)
	{
		EvalArgument val = state.getCurVal();
		EvalArgument curRValue = val;
		EvalArgument firstCondParam;
		EvalArgument curCondParam = firstCondParam = val.getNext();
		boolean needRValueRNG = curCondParam.isEitherArray();

		// A read-only array criterion is copied into a private writable array, so that per-element
		// results can be written back into it.
		if (needRValueRNG && curCondParam.isROArray())
		{
			if (curCondParam.m_roArray == curCondParam.m_rwArray || curCondParam.m_rwArray == null)
			{
				curCondParam.m_rwArray = new ValueArray();
			}
			curCondParam.m_rwArray.copy(curCondParam.m_roArray);
		}

		curCondParam.checkValue(state);

		// Error 3 for a non-array criterion that is not a number, text or logical, or for a bad
		// range. With 3 or more parameters, the counted range must also stay within 1073741824
		// rows and 32768 columns.
		if ((!needRValueRNG)
				&& ((!curCondParam.isNumber()) && (!curCondParam.isText()) && (!curCondParam.isLogical()))
				|| ((!curRValue.checkRange()) || ((parNo < 3) ? false : (!val.checkRange() || val.getRow1()
						+ val.getRowCount() > 1073741824 || val.getCol1() + val.getColCount() > 32768))))
		{
			if (!curRValue.isError())
				curRValue.setError((short) 3);
			return;
		}
		else if (parNo < 3)
			val.copy(curRValue);

		CellItem curR;

		CriteriaMatcher criteriaMatcher = new CriteriaMatcher(state.getBook().getGroup());

		// For an array criterion, one count is made for each element; otherwise the loop runs
		// once.
		for (int i = 0; i < (!needRValueRNG ? 1 : curCondParam.m_rwArray.getRowCount()); ++i)
		{
			for (int j = 0; j < (!needRValueRNG ? 1 : curCondParam.m_rwArray.getColCount()); ++j)
			{
				if (needRValueRNG)
				{
					CellItem crossCell = curCondParam.m_rwArray.getValue(i, j);
					curCondParam.copy(crossCell);
					curR = crossCell;
				}
				else
				{
					curR = val;
				}

				curCondParam.checkValue(state);
				// Each result slot starts at 0 and is overwritten only when the count is non-zero.
				curR.setValue(0.0);
				int countIfs = 0;

				if (curCondParam.isNumber() || curCondParam.isText() || curCondParam.isLogical())
				{
					// everything checked and OK, now parms can be processed

					// setup iterator for rValueRange
					state.m_cellIterator.init(curRValue.m_sheet, curRValue.getRow1(), curRValue.getCol1(), curRValue.getRow2(), curRValue
							.getCol2());

					// process for all values in range
					if (state.m_cellIterator.getFirst())
					{
						state.m_criteria.setCriteria(curCondParam); // one cell for criteria

						do
						{
							// filter for current entry

							if (state.m_criteria.matches(state.m_cellIterator.m_cell, state.m_sheet.m_bLotusEvaluation) == false)
								continue; // does not even match first one

							// The offset within the first range picks the matching cell in every
							// other criteria range.
							int idxRow = state.m_cellIterator.m_nRow - curRValue.getRow1(); // get offset row
							int idxCol = state.m_cellIterator.m_nCol - curRValue.getCol1(); // get offset column
							boolean oneFailed = false;
							int criteriaPos = parNo - 2;
							EvalArgument condParam = firstCondParam;

							// Later range and criteria pairs are stepped two arguments at a time
							// by following next links.
							while (criteriaPos > 1) // loop through criteria (other then first crit.)
							{
								criteriaPos -= 2;
								EvalArgument critRange = condParam.getNext();

								condParam = critRange.getNext();

								criteriaMatcher.setCriteria(condParam); // Add criteria

								if (criteriaMatcher.matches(critRange.m_sheet.getCell(critRange.getRow1() + idxRow, critRange
										.getCol1()
										+ idxCol), state.m_sheet.m_bLotusEvaluation) == false)
								{
									oneFailed = true;
									break; // If criteria fails, then break for loop and goto outside for loop
								}
							}

							if (oneFailed != true)
								++countIfs;
						}
						while (state.m_cellIterator.getNext());
					}
				}
				// Each element's own count reaches its own result slot.
				if (countIfs != 0)
					curR.m_nNumber = countIfs;
			}
		}
		if (needRValueRNG)
		{
			// The result becomes an array of the same shape as the criteria array.
			curRValue.makeRWArray(curCondParam.m_rwArray.getRowCount(), curCondParam.m_rwArray.getColCount());
			curRValue.m_rwArray.copy(curCondParam.m_rwArray);
		}

	}
}
