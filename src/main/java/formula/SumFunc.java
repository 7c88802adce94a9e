/*
 * Sums the arguments on the calc stack in one pass. A single loop walks the linked arguments from
 * the first one and branches on each argument's type: plain numbers, values converted by
 * checkNumber, single cells, ranges, arrays, ranges spanning several sheets and multi-area
 * regions. Ranges go through sumRange, which reads the sheet's row storage directly. The first
 * error stops the loop, and the result, either the sum or the error, replaces the first argument's
 * slot.
 */
package formula;

import model.Cell;
import model.CellRange;
import model.CellRow;
import model.Environment;
import model.MultiArea;
import model.Sheet;

import core.CellItem;
import core.ValueArray;

public class SumFunc extends FunctionBase
{

	public SumFunc(int nArgCount, int nAtts)
	{
		super(BaseFunction.getFunc(4), nArgCount, (short) 66, nAtts);

	}

	@Override
	public FormulaToken clone(Environment aEnv)
	{
		return new SumFunc(m_bArgCount, getAttributes());
	}

	@Override
	public void evaluate(CalcState aState)
	{
		aState.m_calcToken = m_next;
		aState.errorCode = 0;

		int nArgCount = m_bArgCount;
		double nSum = 0;

		// The first argument sits nArgCount - 1 slots below the top of the stack: with 3 arguments
		// and top index 7, it is slot 5, and the result is written there.
		EvalArgument pArg = aState.m_val = aState.m_vals[aState.m_val.m_nVal - (nArgCount - 1)];

		for (;;)
		{
			switch (pArg.m_eType)
			{
			default:
				// Any other type must convert to a number; if it doesn't, its own error is used,
				// or 3 when it carries none.
				if (pArg.checkNumber(aState))
					nSum += pArg.m_nNumber;
				else
					aState.errorCode = pArg.isError() ? pArg.getError() : 3;
				break;

			case 1:
				nSum += pArg.m_nNumber;
				break;

			case 5:
				{
					Sheet pSheet = pArg.m_sheet;
					if (pSheet == null)
					{
						aState.errorCode = 4;
						break;
					}
					Cell pCur = pSheet.getCell(pArg.getRow1(), pArg.getCol1());
					if (pCur == null)
						break;

					// Text in a referenced cell is skipped; logical values are added only under
					// Lotus evaluation.
					if (pCur.isNumber())
						nSum += pCur.m_nNumber;
					else if (pCur.isError())
						aState.errorCode = pCur.getError();
					else if (aState.m_sheet.m_bLotusEvaluation && pCur.isLogical())
						nSum += pCur.m_nNumber;
				}
				break;

			case 6:
				{
					Sheet pSheet = pArg.m_sheet;
					if (pSheet == null)
					{
						aState.errorCode = 4;
						break;
					}
					nSum += sumRange(aState, pSheet, pArg.getRow1(), pArg.getCol1(), pArg.getRow2(), pArg.getCol2());
				}
				break;

			case 9:
			case 10:
				{
					// ARRAY loop
					ValueArray pArray = pArg.getEitherArray();
					int nRows = pArray.getRowCount();
					int nCols = pArray.getColCount();
					rows:
					for (int i = 0; i < nRows; ++i)
					{
						CellItem[] pRow = pArray.getRow(i);
						for (int j = 0; j < nCols; j++)
						{
							// Array elements that are neither numbers nor errors, including
							// logical values, are skipped whatever the Lotus setting.
							CellItem pCur = pRow[j];
							if (pCur.isNumber())
								nSum += pCur.m_nNumber;
							else if (pCur.isError())
							{
								aState.errorCode = pCur.getError(); // Args invalid -> break direct
								break rows;
							}
						}
					}
				}
				break;

			case 8:
				{
					// Sums the same rectangle on every sheet from m_nSheet1 to m_nSheet2
					// inclusive.
					for (int i = pArg.m_nSheet1; i <= pArg.m_nSheet2; i++)
					{
						nSum += sumRange(aState, pArg.m_book.getSheetImpl(i), pArg.getRow1(), pArg.getCol1(), pArg
								.getRow2(), pArg.getCol2());
					}
				}
				break;

			// Iterate over everything
			case 7:
				{
					MultiArea pRegion = pArg.m_region;
					for (int i = 0; i < pRegion.getAreaCount(); i++)
					{
						CellRange pCellRange = pRegion.getArea(i);
						nSum += sumRange(aState, pRegion.m_sheet, pCellRange.getRow1(), pCellRange.getCol1(),
								pCellRange.getRow2(), pCellRange.getCol2());
					}
				}
				break;

			}

			// The check follows the decrement, so an error leaves nArgCount above zero: an error
			// on the 2nd of 3 arguments stops with nArgCount 2.
			if (aState.errorCode != 0)
				break;

			if (--nArgCount == 0)
				break;

			pArg = pArg.m_next;
		}

		// Rut roh, got an error...
		if (nArgCount > 0)
		{
			// Only on the error path are the unprocessed arguments popped, by the remaining count.
			aState.m_val.setError(aState.errorCode);
			aState.popArgs(nArgCount);
		}
		else
		{
			aState.m_val.setValue(nSum);
		}
	}

	@Override
	public void write(TokenWriter aContext)
	{
		aContext.putOperandToken(getToken());
		aContext.putByte(m_bArgCount);
		// Function number 4, the same one the constructor looks up.
		aContext.putWord(4);
	}

	/**
	 * Dedicated loop for summing up all cells in a range.
	 */
	private final double sumRange(CalcState aState, Sheet pSheet, int r0, int c0, int r1, int c1)
	{
		double nSum = 0;
		// Rows past the sheet's last row are cut off, so a range that runs to the last possible
		// row only walks rows that exist.
		if (r1 > pSheet.getRow2())
			r1 = pSheet.getRow2();
		// When c1 <= c0 only column c0 is read, so a reversed column range sums just its first
		// column.
		if (c1 <= c0)
		{
			while (r0 <= r1)
			{
				CellRow pRow = pSheet.getUncheckedRow(r0++);
				if (pRow == null || c0 > pRow.getCell2())
					continue;

				Cell pCur = pRow.m_cells[c0];
				if (pCur == null)
					continue;

				if (pCur.isNumber())
				{
					nSum += pCur.m_nNumber;
				}
				else
				{
					if (pCur.isError())
					{
						// Only the first error is kept, but summing continues, and the caller
						// stops after the whole range.
						if (aState.errorCode == 0)
							aState.errorCode = pCur.getError(); // Args invalid -> break direct
					}
					else if (aState.m_sheet.m_bLotusEvaluation && pCur.isLogical())
					{
						nSum += pCur.m_nNumber;
					}
				}
			}
		}
		else
			while (r0 <= r1)
			{
				CellRow pRow = pSheet.getUncheckedRow(r0++);
				if (pRow == null)
					continue;

				// The scan runs from the lower of the row's last cell and c1 down to c0: for
				// columns 2..10 and a last cell of 5, it reads 5, 4, 3, 2.
				int nLastCol = pRow.getCell2();
				if (nLastCol > c1)
					nLastCol = c1;

				Cell[] pCells = pRow.m_cells;
				for (int i = nLastCol; i >= c0; --i)
				{
					Cell pCur = pCells[i];
					if (pCur == null)
						continue;

					if (pCur.isNumber())
					{
						nSum += pCur.m_nNumber;
					}
					else
					{
						if (pCur.isError())
						{
							if (aState.errorCode == 0)
								aState.errorCode = pCur.getError(); // Args invalid -> break direct
						}
						else if (aState.m_sheet.m_bLotusEvaluation && pCur.isLogical())
						{
							nSum += pCur.m_nNumber;
						}
					}
				}

			}
		return nSum;
	}

}
