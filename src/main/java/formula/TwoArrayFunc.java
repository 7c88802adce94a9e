/*
 * Pairs the elements of two arrays or ranges by their position in row-major order and hands each
 * pair where both are numbers to the subclass's init, enumerate and finish hooks. The result is
 * written into the first argument, arrayA.
 */
package formula;

import core.CellItem;
import core.FunctionEvaluator;
import core.ValueArray;

abstract class TwoArrayFunc extends FunctionEvaluator
{
	// enumerate two arrays and/or ranges
	int count;
	EvalArgument arrayA;
	EvalArgument arrayB;
	ValueArray rowsArrayA;
	ValueArray rowsArrayB;
	int rowsA;
	int rowsB;
	int colsA;
	int colsB;
	
	abstract void init();
	abstract void enumerate(double a, double b);
	abstract void finish(EvalArgument pRes);
	
	public void evaluate(CalcState aState, EvalArgument[] pvals, int i)
	{
		arrayA = pvals[i++];
		arrayB = pvals[i  ];
		
		if ((arrayA.isNumber() || arrayA.isRef() || arrayA.isEitherArray()) &&
			(arrayB.isNumber() || arrayB.isRef() || arrayB.isEitherArray()) &&
			arrayA.checkROArray() && arrayB.checkROArray())
		{
			rowsArrayA = arrayA.m_roArray;
			rowsArrayB = arrayB.m_roArray;
			rowsA = rowsArrayA.getRowCount();
			rowsB = rowsArrayB.getRowCount();
			colsA = rowsArrayA.getColCount();
			colsB = rowsArrayB.getColCount();
			// Only the element counts must match, so 2x3 against 3x2 is accepted and the elements
			// are paired by position.
			if (rowsA * colsA != rowsB * colsB)
			{
				arrayA.setError((short) 7);
				return;
			}
		}
		else
		{
			arrayA.setError((short) 3);
			return;
		}
		
		evaluateListArgs();
		
		// No numeric pair at all gives error 2.
		if (!arrayA.isError() && count <= 0)
			arrayA.setError((short) 2);
	}
	
	//Evaluate the list 
	public void evaluateListArgs()
	{
		count = 0;
		int j  = -1;
		// Column indices start at the last column, so the first increment moves to row 0, column 0
		// of each array.
		int i  = colsA - 1;
		int j2 = -1;
		int i2 = colsB - 1;
		CellItem[] cellListA = null;
		CellItem[] cellListB = null;
		init();
		for (;;)
		{
			if (++i >= colsA)
			{
				if (++j >= rowsA)
					break;
				i=0;
				cellListA = rowsArrayA.getRow(j);
			}
			if (++i2 >= colsB)
			{
				if (++j2 >= rowsB)
					break;
				i2=0;
				cellListB = rowsArrayB.getRow(j2);
			}
			CellItem cell = cellListA[i];
			// A pair is skipped, and not counted, unless both of its elements are numbers.
			if (cell.isNumber())
			{
				double a = cell.m_nNumber;
				cell = cellListB[i2];
				if (cell.isNumber())
				{
					enumerate(a, cell.m_nNumber);
					++count;
				}
			}
		}
		
		finish(arrayA);
	}
}
