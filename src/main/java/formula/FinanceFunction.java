/*
 * Evaluates built-in spreadsheet functions, choosing the calculation by the numeric function
 * number m_eFuncNum. The groups are counting and statistics, logical tests, lookups and
 * references, text formatting, date arithmetic and financial formulas. evaluate reads its
 * arguments from the calculation stack calc.m_vals, starting at nBase, writes the result into the
 * first argument's slot and leaves calc.m_val on that slot. Most branches convert arguments with
 * check* calls and hand any failure to calc.propagateError. The static financial helpers write
 * into the EvalArgument they are given, which lets them build on each other. matchLookup is the
 * shared search behind Lookup, Match, Hlookup and Vlookup, while Rate and irr iterate toward a
 * root.
 */
package formula;

import model.CellRow;
import model.ReferenceResolver;
import model.MultiArea;
import model.Environment;
import model.CellRange;
import model.RefFormatter;
import model.DefinedName;
import model.Sheet;
import model.Cell;

import core.CellItem;
import core.DateValue;
import core.ValueArray;
import data.TextBuffer;
import core.CollationTable;
import core.TextValue;
import data.StringParser;

/**
 * Function token whose evaluate switches on m_eFuncNum, so one class serves every function number
 * handled below.
 */
public class FinanceFunction extends FunctionBase
{
	/**
	 * Selects the branch of evaluate. It is copied from the BaseFunction in the constructor, so a
	 * clone built from the same m_func keeps it.
	 */
	public short m_eFuncNum;

	/*---------------------------------------------------
	 * Object functions
	 * ---------------------------------------------------+-----------------*/

	@Override
	public FormulaToken clone(Environment env)
		{ return new FinanceFunction(m_func, m_bArgCount, getToken(), getAttributes()); }
	/**
	 * clone rebuilds through this constructor from m_func, so the copy takes its function number
	 * from the same BaseFunction.
	 */
	public FinanceFunction(BaseFunction func, int nArgs, short nNextTokenID, int nAttrs)
	{
		super(func, nArgs, nNextTokenID, nAttrs);
		m_eFuncNum = func.m_eFuncNum;
	}

	/*---------------------------------------------------
	 * Operand functions
	 * ---------------------------------------------------+-----------------*/

	@Override
	public void evaluate(CalcState calc) throws InterruptedException
		{
		// Set first, because the Indirect branch can return without reaching the final stack
		// assignment.
		calc.m_calcToken = m_next;
		EvalArgument p1, vals[] = calc.m_vals;
		// calc.m_val.m_nVal is the stack index of the last argument, so nBase is the index of the
		// first. For example, a top of 7 with 3 arguments gives nBase = 7 - 2 = 5, with the
		// arguments at 5, 6 and 7.
		int nArgs = m_bArgCount, nBase = calc.m_val.m_nVal - (nArgs - 1);
		// p1 is both the first argument and the slot that receives the result.
		p1 = vals[nBase];

		switch (m_eFuncNum)
			{
			case 0: // Count
				calc.evaluateList( calc.m_calcEngine.m_count, nArgs, nBase, true);
				break;
			case 9: // Column
			case 8: // Row
				// With no argument, Column and Row report the position of the formula's own cell,
				// counted from 1.
				if (nArgs == 0)
					{
					if (!calc.isArrayFormula())
						{
						// Positions are zero-based, hence the added 1: a cell at column index 2
						// gives 3. Without a calculated cell, calc's relative offsets stand in for
						// the cell position.
						p1.setValue(1 + (( m_eFuncNum == 9 ) ?
							(calc.m_calcCell == null ? calc.m_iRelativeColOffset :  calc.m_calcCell.m_iCol) :
							(calc.m_calcCell == null ? calc.m_iRelativeRowOffset : calc.m_calcCell.m_iRow)));
						break;
						}
					else if (m_eFuncNum == 9)
						{
						// In an array formula the first token of the cell's formula is read as an
						// AreaToken, and a 1-by-n array of column numbers is built across it. For
						// example, column indexes 3..5 give {4,5,6}.
						AreaToken pTok = (AreaToken) calc.m_calcCell.m_formula.m_firstToken;
						short nFirst  = pTok.m_iCol1;
						int nCols = pTok.m_iCol2 - nFirst + 1;
						ValueArray rw = p1.makeRWArray( 1, nCols);
						for (int n = 0; n < nCols; n++)
							rw.getValue( 0, n).setValue( 1 + nFirst + n);
						}
					else
						{
						// The row case builds an n-by-1 array of row numbers over the rows of the
						// formula's area.
						AreaToken pTok = (AreaToken) calc.m_calcCell.m_formula.m_firstToken;
						int nFirst = pTok.m_iRow1;
						int nRows = pTok.m_iRow2 - nFirst + 1;
						ValueArray rw = p1.makeRWArray( nRows, 1);
						for (int n = 0; n < nRows; n++)
							rw.getValue( n, 0).setValue( 1 + nFirst + n);
						}
					break;
					}
				// A region with more than one area gives error 4. A single area is turned into an
				// ordinary range, so the cell and area tests below apply to it.
				if (p1.isRegion())
					{
					MultiArea pRegion = p1.m_region;
					if (pRegion.getAreaCount() != 1)
						{
						p1.setError( (short) 4);
						break;
						}
					p1.setRange( pRegion.m_sheet, pRegion.getArea( 0));
					}
				if (p1.isCell())
					p1.setValue( ( m_eFuncNum == 9) ? p1.getCol1() + 1 : p1.getRow1() + 1);
				else if (p1.isArea())
					{
					int nFirst, nCount;
					if (m_eFuncNum == 9)
						{
						nFirst  = p1.getCol1();
						nCount = p1.getCol2() - nFirst + 1;
						// The array is sized first and then compared with getColCount. If the two
						// counts differ, the result is error 4 instead of the array.
						p1.makeRWArray( 1, nCount);
						if (nCount != p1.getColCount())
							{
							p1.setError( (short) 4);
							break;
							}
						// Fills the single row with 1-based column numbers, e.g. columns 1..3 give
						// {2,3,4}.
						CellItem[] rowArray = p1.m_rwArray.getRow( 0);
						for (int n = 0; n < nCount; n++)
							rowArray[n].setValue( nFirst + n + 1);
						}
					else
						{
						nFirst = p1.getRow1();
						nCount = p1.getRow2() - nFirst + 1;
						p1.makeRWArray( nCount, 1);
						if (nCount != p1.getRowCount())
							{
							p1.setError( (short) 4);
							break;
							}
						for (int n = 0; n < nCount; n++)
							p1.m_rwArray.getValue( n, 0).setValue( nFirst + n + 1);
						}
					}
				else
					p1.setError( (short) 4);
				break;
			case 29: // Index
				index( calc, vals, nBase, nArgs);
				break;
			case 36: // And()
				calc.evaluateList( calc.m_calcEngine.m_and, nArgs, nBase, false);
				break;
			case 37: // Or()
				calc.evaluateList( calc.m_calcEngine.m_or, nArgs, nBase, false);
				break;
			// When the condition is true the value of vals[nBase + 1] is copied into p1, and when
			// false that of vals[nBase + 2]. A condition that cannot be read as a logical
			// propagates an error over three slots.
			case 1: // If()
				// Without a third argument a false condition gives FALSE.
				if (nArgs == 3 || !p1.checkLogical( calc, false) || p1.getLogical())
					{
					//	make sure that short circuit argument is TRUE/FALSE
					//	or results in an error
					if (p1.checkLogical( calc, false))
						p1.copy( vals[nBase + (( !p1.getLogical()) ? 2 : 1)]);
					else
						calc.propagateError( 3, nBase);
					}
				else
					p1.setValue( false);
				break;
			case 28: // Lookup()
				{
				// p2 is the lookup area. p3 is the result area, or the lookup area itself when
				// only two arguments are given.
				EvalArgument p3, p2 = vals[nBase + 1];
				if (nArgs < 3)
					p3 = p2;	// the lookup area is also the result area
				else
					p3 = vals[nBase + 2];
				// checkValue reduces the lookup value to a plain value. If that yields an error,
				// the whole call goes to propagateError.
				p1.checkValue( calc);
				// lookup and result areas must be arrays or ranges
				if (!p1.isError() && (p2.isEitherArray() || p2.checkRange())
					&& (p3.isEitherArray() || p3.checkRange()))
					{
					// Corners of the lookup area (names ending in 1) and the result area (ending
					// in 2). For arrays they are replaced below by zero-based bounds of the array.
					int nRow11 = p2.getRow1();		// top left
					int nRow21 = p2.getRow2();		// bottom right
					int nCol11 = p2.getCol1();
					int nCol21 = p2.getCol2();
					int nRow12 = p3.getRow1();
					int nRow22 = p3.getRow2();
					int nCol12 = p3.getCol1();
					int nCol22 = p3.getCol2();
					if (p2.isEitherArray())
						{
						ValueArray rw = p2.getEitherArray();
						nRow11 = 0;
						nRow21 = rw.getRowCount() - 1;
						nCol11 = 0;
						nCol21 = rw.getColCount() - 1;
						}
					if (p3.isEitherArray())
						{
						ValueArray rw = p3.getEitherArray();
						nRow12 = 0;
						nRow22 = rw.getRowCount() - 1;
						nCol12 = 0;
						nCol22 = rw.getColCount() - 1;
						}
					// In the vector form with a lookup area of more than one cell, a result area
					// with more than one row and more than one column gives error 7.
					if (((nRow21 + 1 - nRow11) * (nCol21 + 1 - nCol11) > 1)
						&& (nArgs == 3) && (nRow12 != nRow22) && (nCol12 != nCol22))
						p1.setError( (short) 7);
					else
						{
						// The vector form asks for the 1-based position of the nearest ascending
						// match. The two-argument form asks for the cell in the last row or column
						// of the lookup area at the matched position.
						matchLookup(
							calc,
							p2.m_sheet,		// lookup sheet
							p1,				// [Out]
							p1,				// lookup value
							p2,				// lookup area
							nRow11, nCol11,	// top left
							nRow21, nCol21,	// bottom right
							p2.m_sheet,		// result sheet
							p2,				// result area: the lookup area
							nRow11, nCol11, // top left of result area
							nRow21, nCol21, // bottom right of result area
							( short) 1,		// nearest match, ascending order
							( short) 2,		// orientation taken from the area's shape
							-1,				// offset: last row or column of the result area
							nArgs == 3);	// the vector form takes the position, the array form the cell
						// The vector form takes the value at that position of the result vector,
						// which may lie elsewhere and run across instead of down.
						if (nArgs == 3 && p1.isNumber())
							{
							// Maps the position onto the result vector. A single-row result moves
							// along its columns, any other along its rows. For example, result
							// rows 4..8 in one column with position 3 give row 4 + 3 - 1 = 6.
							int nRow = nRow12 == nRow22 ? nRow12 : nRow12 + (int) p1.m_nNumber - 1;
							int nCol = nRow12 == nRow22 ? nCol12 + (int) p1.m_nNumber - 1 : nCol12;
							// A range result becomes a cell reference in p1. An array result is
							// read directly, and a position past its last row or column gives
							// error 7.
							if (!p3.isEitherArray())
								p1.setCell( p3.m_sheet, nRow, nCol);
							else if (nRow <= nRow22 && nCol <= nCol22)
								p1.copy( p3.getEitherArray().getValue( nRow, nCol));
							else
								p1.setError( (short) 7);
							}
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
				}
			case 64: // Match()
				{
				EvalArgument p2 = vals[nBase + 1];
				EvalArgument p3 = vals[nBase + 2];
				p1.checkValue( calc);
				if (!p1.isError() && (p2.isEitherArray() || p2.checkRange())
					&& (nArgs < 3 || p3.checkIntWithDefaultValue( calc, 1)))
					{
					// The match type is reduced to its sign. Positive becomes 1 (nearest,
					// ascending) and negative becomes -1 (nearest, descending). Zero becomes 2
					// (wildcard) for text and stays 0 (exact) otherwise. For example, 5 becomes 1
					// and -3 becomes -1.
					short nType = nArgs < 3 ? (short) 1 : (short) p3.m_nNumber;
					if (nType > 0)
						nType = 1;
					else if (nType < 0)
						nType = -1;
					else if (p1.isText())
						nType = 2;
					int nRow1 = p2.getRow1();
					int nRow2 = p2.getRow2();
					int nCol1 = p2.getCol1();
					int nCol2 = p2.getCol2();
					if (p2.isEitherArray())
						{
						ValueArray rw = p2.getEitherArray();
						nRow1 = 0;
						nRow2 = rw.getRowCount() - 1;
						nCol1 = 0;
						nCol2 = rw.getColCount() - 1;
						}
					// Match searches only a single row or column, so a two-dimensional area gives
					// error 7. Otherwise matchLookup returns the 1-based position of the match.
					if (nRow1 != nRow2 && nCol1 != nCol2)
						p1.setError( (short) 7);
					else
						matchLookup( calc, p2.m_sheet, p1, p1, p2, nRow1, nCol1, nRow2, nCol2,
							p2.m_sheet, p2, nRow1, nCol1, nRow2, nCol2, nType, (short) 2, 0, true);
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
				}
			case 78: // Offset()
				{
				// Height and width default to the size of the starting reference, 1x1 for a single
				// cell. Anything other than a cell or area is error 3.
				int nHeight = 1, nWidth = 1, nRowOffset, nColOffset;
				if (p1.isArea())
					{
					nHeight = p1.getRowCount();
					nWidth = p1.getColCount();
					}
				else if (!p1.isCell())
					{
					p1.setError( (short) 3);
					break;
					}
				Sheet pSheet = p1.m_sheet;
				int nRow1 = p1.getRow1();
				int nCol = p1.getCol1();

				// check the row and column offsets and the optional height and width
				if (!vals[nBase + 1].checkInt( calc) || !vals[nBase + 2].checkInt( calc)
						|| ((nArgs >= 4) && !vals[nBase + 3].checkWordWithDefaultValue( calc, nHeight))
						|| ((nArgs >= 5) && !vals[nBase + 4].checkWordWithDefaultValue( calc, nWidth)))
					{
					calc.propagateError( nArgs, nBase);
					break;
					}
				nRowOffset = (int) vals[nBase + 1].m_nNumber;
				nColOffset = (int) vals[nBase + 2].m_nNumber;

				if (nArgs >= 4)
					{
					nHeight = (int) vals[nBase + 3].m_nNumber;
					if (nArgs >= 5)
						nWidth = (int) vals[nBase + 4].m_nNumber;
					}
				// Bounds check: width and height must be at least 1, the new top-left must not be
				// negative, and the bottom-right must stay within the row and column limits tested
				// here. For example, row index 2 with row offset -3 gives -1 and error 4.
				nCol += nColOffset;
				if (nWidth <1 || nHeight <1 || (nCol < 0) || (nCol + (nWidth - 1)
					> 32767) || (nRow1 + nRowOffset<0) ||
					(nRow1 + nRowOffset) + (nHeight-1) > 1073741823)
					{
					p1.setError( (short) 4);
					break;
					}
				else
					{
					// Drops the arguments by moving the stack top to the slot before p1, so the
					// new reference is pushed in their place.
					calc.m_val = p1.m_prev;

					if (nWidth == 1 && nHeight == 1)	// 1x1
						calc.pushRef(pSheet, nRow1 + nRowOffset, nCol);
					else
						calc.pushArea(
							pSheet, nRow1 + nRowOffset, nCol, nRow1 + nRowOffset + nHeight - 1,
							nCol + nWidth - 1);
					}
				break;
				}
			case 100: // Choose()
				// The index must be an integer from 1 to nArgs - 1 and picks vals[nBase + index].
				// For example, index 2 with three choices copies the value at nBase + 2. Other
				// indexes give error 3 unless p1 already holds an error.
				if (p1.checkInt( calc) && p1.m_nNumber > 0.0 && p1.m_nNumber < nArgs)
					p1.copy(vals[nBase + (int)p1.m_nNumber]);
				else if (!p1.isError())
					p1.setError( (short) 3);
				break;
			case 116: // Right()
			case 115: // Left()
				{
				if (p1.checkText( calc)
					&& ((nArgs == 1) || vals[nBase + 1].checkWordWithDefaultValue( calc, 1)))
					{
					// The character count defaults to 1 when only the text is given. The text in
					// p1 is cut in place.
					if ( m_eFuncNum == 115 ) p1.m_text.left( (nArgs < 2) ? 1 : (int) vals[nBase + 1].m_nNumber);
					else p1.m_text.right( ((nArgs < 2) ? 1 : ((int)vals[nBase + 1].m_nNumber)));
					}
				else
					calc.propagateError(nArgs, nBase);
				break;
				}
			case 70: // Weekday()
				// With a second argument both values are taken as numbers, otherwise only the
				// first. A null result ends the branch without changing the result further.
				if (nArgs != 1)
					p1 = calc.get2Nums();
				else
					p1 = calc.getNumber();

				if (p1 == null)
					break;

				// Check that argument is valid date or double
				if (DateValue.isValidDate(p1.m_nNumber))
					{
					// The return type is read from the slot after p1. For serial s, type 1 is
					// (floor(s)+6) mod 7 + 1, type 2 is (floor(s)+5) mod 7 + 1 and type 3 is
					// (floor(s)+5) mod 7. For example, s = 8 gives 1, 7 and 6. Any other type is
					// error 6.
					switch (( nArgs != 1) ? (int) p1.m_next.m_nNumber : 1)
						{
						case 1 : p1.setValue((MathUtil.floor(p1.m_nNumber) + 6.0) % 7.0 + 1.0);
									break;
						case 2 : p1.setValue((MathUtil.floor(p1.m_nNumber) + 5.0) % 7.0 + 1.0);
									break;
						case 3 : p1.setValue((MathUtil.floor(p1.m_nNumber) + 5.0) % 7.0);
									break;
						default:
							p1.setError( (short) 6);
							break;
						}
					}
				else
					p1.setError( (short) 6);
				break;
			case 193 : // Stdevp
				// m_statMode is set to 1 for the duration of most statistics calls and reset to 0
				// afterwards. Sumsq is evaluated without changing it.
				calc.m_statMode = 1;
				calc.evaluateStat(calc.m_calcEngine.m_stdevP , nArgs, nBase);
				calc.m_statMode = 0;
				break;
			case 194 : // Varp
				calc.m_statMode = 1;
				calc.evaluateStat(calc.m_calcEngine.m_varP, nArgs, nBase);
				calc.m_statMode = 0;
				break;
			case 12 : // Stdev
				calc.m_statMode = 1;
				calc.evaluateStat(calc.m_calcEngine.m_stdev, nArgs, nBase);
				calc.m_statMode = 0;
				break;

			case 321 : // Sumsq
				calc.evaluateStat(calc.m_calcEngine.m_sumSq,
					nArgs, nBase);
				break;
			case 183 : // Product
				calc.m_statMode = 1;
				calc.evaluateStat(calc.m_calcEngine.m_product, nArgs, nBase);
				calc.m_statMode = 0;
				break;
			case 5 : // Avg
				calc.m_statMode = 1;
				calc.evaluateStat(calc.m_calcEngine.m_average, nArgs, nBase);
				calc.m_statMode = 0;
				break;
			case 6 : // Min
				calc.m_statMode = 1;
				calc.evaluateStat(calc.m_calcEngine.m_min, nArgs, nBase);
				calc.m_statMode = 0;
				break;
			case 7 : // Max
				calc.m_statMode = 1;
				calc.evaluateStat(calc.m_calcEngine.m_max, nArgs, nBase);
				calc.m_statMode = 0;
				break;
			case 169 : // CountA
				calc.evaluateList(calc.m_calcEngine.m_countA,
					nArgs, nBase, true);
				break;
			case 46 : // Var
				calc.m_statMode = 1;
				calc.evaluateStat(calc.m_calcEngine.m_var, nArgs, nBase);
				calc.m_statMode = 0;
				break;
			case 11 : // Npv
				npv( calc, vals, nBase, nArgs);
				break;
			case 109 : // Log
				{
				if (!calc.checkNumbers(nArgs, nBase))
					break;
				EvalArgument p2 = vals[nBase + 1];
				// Needs a positive number and, when a base is given, a positive base other than 1.
				// One argument gives log10, two use the ratio ln(x)/ln(base), e.g. 8 in base 2
				// gives 3. A base of exactly 1 gives error 2, any other bad input error 6.
				if (p1.m_nNumber > 0.0 && (nArgs == 1 || p2.m_nNumber > 0.0 && p2.m_nNumber != 1.0))
					{
					if (nArgs == 1)
						p1.m_nNumber = MathUtil.log10( p1.m_nNumber);
					else
						p1.m_nNumber = (Math.log(p1.m_nNumber)/Math.log(p2.m_nNumber));
					}
				else
					p1.setError( nArgs == 2 && p2.m_nNumber == 1.0 ? 2 : 6);
				break;
				}
			case 13: // Dollar
				// check that args are doubles and convert atoms
				// from strings and date to doubles or set error
				if (calc.checkNumbers(nArgs, nBase)
					&& (nArgs < 2 || vals[nBase + 1].checkIntWithDefaultValue( calc, calc.m_locale.m_nCurrencyDecimalPlaces)))
					{
					// More than 127 decimals is error 3. A negative count first rounds the number
					// with that count through MathUtil.round and then formats it with 0 decimals.
					int nFDigs = ( nArgs < 2) ? 2 : (int) vals[nBase + 1].m_nNumber;
					if (nFDigs > 127)
						{
						p1.setError( (short) 3);
						break;
						}
					if (nFDigs < 0)
						{
						p1.m_nNumber = MathUtil.round(p1.m_nNumber, nFDigs);
						nFDigs = 0;
						}
					calc.m_textBuffer.clear();
					// A negative number is formatted by its magnitude between the locale's
					// negative prefix and suffix. Any other number goes between the currency
					// prefix and suffix.
					if (p1.m_nNumber < 0)
						{
						calc.m_locale.appendNegPrefix( calc.m_textBuffer, true);
						calc.m_textBuffer.append( -p1.m_nNumber, true, nFDigs, calc.m_calcEngine.m_group);
						calc.m_locale.appendNegSuffix( calc.m_textBuffer, true);
						}
					else
						{
						calc.m_locale.appendCurrencyPrefix( calc.m_textBuffer, 0);
						calc.m_textBuffer.append(
							p1.m_nNumber, true, nFDigs, calc.m_calcEngine.m_group);
						calc.m_locale.appendCurrencySuffix( calc.m_textBuffer, 0);
						}
					// The text is cut to at most 32767 characters before it becomes the result.
					calc.m_textBuffer.left( 32767);
					p1.setValue( calc.m_textBuffer);
					}
				else
					calc.propagateError(nArgs, nBase);
				break;
			case 14: // Fixed
				if (calc.checkNumbers(nArgs, nBase)
					&& (nArgs < 2 || vals[nBase + 1].checkIntWithDefaultValue( calc, 2))
					&& (nArgs < 3 || vals[nBase + 2].checkLogicalWithDefaultValue( calc, false, false)))
					{
					int nFDigs = 2;
					boolean bNoCommas = false;
					if (nArgs >= 2)
						nFDigs = (int) vals[nBase + 1].m_nNumber;
					if (nArgs >= 3)
						bNoCommas = vals[nBase + 2].getLogical();
					if (nFDigs > 127)
						{
						p1.setError( (short) 3);
						break;
						}
					if (nFDigs < 0)
						{
						p1.m_nNumber = MathUtil.round(p1.m_nNumber, nFDigs);
						nFDigs = 0;
						}
					calc.m_textBuffer.clear();
					// bNoCommas true passes false as the grouping flag. The decimals rules match
					// those of the Dollar branch.
					calc.m_textBuffer.append( p1.m_nNumber, !bNoCommas, nFDigs, calc.m_calcEngine.m_group);
					calc.m_textBuffer.left( 32767);
					p1.setValue( calc.m_textBuffer);
					}
				else
					calc.propagateError(nArgs, nBase);
				break;
			case 204 : // Dollar with a fixed '$' sign
				// check that args are doubles and convert atoms
				// from strings and date to doubles or set error
				if (calc.checkNumbers(nArgs, nBase))
					{
					EvalArgument p2 = vals[nBase + 1];
					if ((nArgs < 2) || vals[nBase + 1].checkIntWithDefaultValue( calc,  2))
						{
						int nFDigs = ( nArgs < 2) ? 2 : (int) p2.m_nNumber;
						if (nFDigs > 127)
							{
							p1.setError( (short) 3);
							break;
							}
						if (nFDigs < 0)
							{
							p1.m_nNumber = MathUtil.round( p1.m_nNumber, nFDigs);
							nFDigs = 0;
							}
						calc.m_textBuffer.clear();
						// The sign is fixed regardless of the locale: a negative amount is written
						// as its magnitude inside "($" and ")", any other amount gets a leading
						// '$'.
						if (p1.m_nNumber < 0)
							{
							calc.m_textBuffer.append( "($");
							calc.m_textBuffer.append( -p1.m_nNumber, true, nFDigs, calc.m_calcEngine.m_group);
							calc.m_textBuffer.append( ')');
							}
						else
							{
							calc.m_textBuffer.append( '$');
							calc.m_textBuffer.append( p1.m_nNumber,	true, nFDigs, calc.m_calcEngine.m_group);
							}
						calc.m_textBuffer.left( 32767);
						p1.setValue( calc.m_textBuffer);
						}
					else
						calc.propagateError(nArgs, nBase);
					}
				else
					calc.propagateError(nArgs, nBase);
				break;
			case 56: // Pv
				// With five arguments only the first four are checked as numbers, because the
				// fifth (payment at period start) is checked as a logical. The optional fourth
				// argument is passed on as an EvalArgument, or null when absent.
				if (calc.checkNumbers(( nArgs != 5) ? nArgs : 4, nBase))
					{
					boolean bValType = false;
					if (nArgs >= 5 && !vals[nBase + 4].checkLogicalWithDefaultValue( calc, bValType, false))
						calc.propagateError(nArgs, nBase);
					else
						{
						bValType = ( nArgs < 5) ? false : vals[nBase + 4].getLogical();
						EvalArgument pFv = (nArgs < 4) ? null : vals[nBase + 3];
						pv( p1, p1.m_nNumber, vals[nBase + 1].m_nNumber, vals[nBase + 2].m_nNumber, pFv, bValType);
						}
					}
				else
					calc.propagateError(nArgs, nBase);
				break;
			case 57: // Fv
				if (calc.checkNumbers(( nArgs != 5) ? nArgs : 4, nBase))
					{
					boolean bValType = false;
					if (nArgs >= 5 && !vals[nBase + 4].checkLogicalWithDefaultValue( calc, bValType, false))
						calc.propagateError(nArgs, nBase);
					else
						{
						// Same argument layout as Pv, with the fourth argument passed as the
						// present value.
						bValType = ( nArgs < 5) ? false : vals[nBase + 4].getLogical();
						EvalArgument pPv = (nArgs < 4) ? null : vals[nBase + 3];
						fv( p1, p1.m_nNumber, vals[nBase + 1].m_nNumber, vals[nBase + 2].m_nNumber, pPv, bValType);
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
			case 58: // Nper
				if (calc.checkNumbers(( nArgs != 5) ? nArgs : 4, nBase))
					{
					boolean bValType = false;
					if (nArgs >= 5 && !vals[nBase + 4].checkLogicalWithDefaultValue( calc, bValType, false))
						calc.propagateError(nArgs, nBase);
					else
						{
						// Same argument layout as Pv, with the fourth argument as the future
						// value.
						bValType = ( nArgs >= 5) ? vals[nBase + 4].getLogical() : false;
						EvalArgument pFv = (nArgs < 4) ? null : vals[nBase + 3];
						nPer( p1, p1.m_nNumber, vals[nBase + 1].m_nNumber, vals[nBase + 2].m_nNumber, pFv, bValType);
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
			case 59: // Pmt
				if (calc.checkNumbers(( nArgs != 5) ? nArgs : 4, nBase))
					{
					boolean bValType = false;
					if (nArgs >= 5 && !vals[nBase + 4].checkLogicalWithDefaultValue( calc, bValType, false))
						calc.propagateError( nArgs, nBase);
					else
						{
						// Same argument layout as Pv. The payment comes from pmt.
						bValType = (nArgs < 5) ? false : vals[nBase + 4].getLogical();
						EvalArgument pFv = (nArgs < 4) ? null : vals[nBase + 3];
						pmt( p1, p1.m_nNumber, vals[nBase + 1].m_nNumber, vals[nBase + 2].m_nNumber, pFv, bValType);
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
			case 60: // Rate
				{
				// At most four arguments are checked as numbers. The fifth is checked as a logical
				// (payment at period start) and the sixth as a number (the starting guess).
				if (calc.checkNumbers(( nArgs <= 4) ? nArgs : 4, nBase))
					{
					boolean bValType = false;
					if (nArgs >= 5 && !vals[nBase + 4].checkLogicalWithDefaultValue( calc, bValType, false))
						calc.propagateError(nArgs, nBase);
					else if (nArgs >= 6 && !vals[nBase + 5].checkNumber( calc))
						calc.propagateError(nArgs, nBase);
					else
						{
						try
							{
							bValType = ( nArgs < 5) ? false : vals[nBase + 4].getLogical();
							EvalArgument pFv = ( nArgs < 4) ? null : vals[nBase + 3];
							double dNper = p1.m_nNumber;
							double dPmt = vals[nBase + 1].m_nNumber;
							double dPv = vals[nBase + 2].m_nNumber;
							int n, nmax = 200;

							// Secant iteration on the annuity equation, each step limited to +-0.1.
							double dRate = ((nArgs < 6) ? 0.1 : (vals[nBase + 5].m_nNumber != 0 ? vals[nBase + 5].m_nNumber : 1E-3));
							double dRateTest = dRate * 0.99;
							double dResult = annuity(dRate, dNper, dPmt, dPv, pFv, bValType);
							double dTestResult = annuity(dRateTest, dNper, dPmt, dPv, pFv, bValType);
							boolean bSameDirection = true;
							double dFirstStep = 0;
							// Keeps in dRateTest the point with the smaller residual, since the
							// secant step starts from it.
							if (MathUtil.fabs(dResult) < MathUtil.fabs( dTestResult))
								{
								double dSwap = dRate;
								dRate = dRateTest;
								dRateTest = dSwap;
								dSwap = dResult;
								dResult = dTestResult;
								dTestResult = dSwap;
								}
							for (n = 0; n < nmax; n++)
								{
								// Secant step toward the root of annuity(rate) = 0, taken through
								// the last two points.
								double dStep = (dRate - dRateTest) * dTestResult / (dTestResult - dResult);
								if (dFirstStep != 0) // a step against the first direction marks a failed search
									{
									if ((dStep * dFirstStep) < 0.)
										bSameDirection = false;
									}
								else
									dFirstStep = dStep;
								// The step is clamped to ±0.1, so a computed step of 0.35 moves
								// the rate by only 0.1.
								if (dStep > 0.1)
									dStep = 0.1;
								else if (dStep < (-0.1))
									dStep = (-0.1);
								dRate = dRateTest;
								dResult = dTestResult;
								dRateTest += dStep;
								dTestResult = annuity(dRateTest, dNper, dPmt, dPv, pFv, bValType);
								// Stops when the step falls below 1e-13, the residual is exactly
								// zero, or the residual stops changing.
								if (MathUtil.fabs( dStep) < 1.e-13 || dTestResult == 0 ||	dTestResult == dResult)
									{
									p1.m_nNumber = dRateTest;
									break;
									}
								}
							// After 200 steps without convergence, the last rate is kept only if
							// every step went the same way as the first. Otherwise the result is
							// error 6.
							if (n == nmax)
								{
								if (bSameDirection)
									p1.m_nNumber = dRateTest;
								else
									p1.setError( (short) 6);
								}
							}
						catch (ArithmeticException e)
							{
							p1.setError( (short) 6);
							}
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
				}
			case 62: // Irr
				irr( calc, vals, nBase, nArgs);
				break;
			case 167: // Ipmt
				if (calc.checkNumbers(( nArgs != 6) ? nArgs : 5, nBase))
					{
					boolean bValType = false;
					if (nArgs >= 6 && !vals[nBase + 5].checkLogicalWithDefaultValue( calc, bValType, false))
						calc.propagateError(nArgs, nBase);
					else
						{
						bValType = ( nArgs < 6) ? false : vals[nBase + 5].getLogical();
						EvalArgument pFv = (nArgs < 5) ? null : vals[nBase + 4];
						// Arguments are rate, period, number of periods and present value, then an
						// optional future value and payment-type flag.
						iPmt( p1, p1.m_nNumber, vals[nBase + 1].m_nNumber, vals[nBase + 2].m_nNumber,
							vals[nBase + 3].m_nNumber, pFv, bValType);
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
			case 168: // Ppmt
				if (calc.checkNumbers(( nArgs != 6) ? nArgs : 5, nBase))
					{
					boolean bValType = false;
					if (nArgs >= 6 && !vals[nBase + 5].checkLogicalWithDefaultValue( calc, bValType, false))
						calc.propagateError( nArgs, nBase);
					else
						{
						bValType = ( nArgs < 6) ? false : vals[nBase + 5].getLogical();
						EvalArgument pFv = (nArgs < 5) ? null : vals[nBase + 4];
						pPmt( p1, p1.m_nNumber, vals[nBase + 1].m_nNumber, vals[nBase + 2].m_nNumber,
							vals[nBase + 3].m_nNumber, pFv, bValType);
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
			case 144: // Ddb
				if (calc.checkNumbers(  nArgs, nBase))
					{
					// The rate is evaluated as a declining-balance charge for the single period
					// from per - 1 to per. The factor defaults to 2 and the switch to straight
					// line is turned off.
					double dFactor = (nArgs == 5) ? vals[nBase + 4].m_nNumber : 2;
					vdb( p1, p1.m_nNumber, vals[nBase + 1].m_nNumber, vals[nBase + 2].m_nNumber,
						vals[nBase + 3].m_nNumber-1, vals[nBase + 3].m_nNumber, dFactor, true);
					}
				break;
			case 222: // Vdb
				if (calc.checkNumbers( (nArgs != 7) ? nArgs : 6, nBase))
					{
					boolean bNoSwitch = false;
					if (nArgs >= 7 && !vals[nBase + 6].checkLogicalWithDefaultValue( calc, bNoSwitch, false))
						calc.propagateError( nArgs, nBase);
					else
						{
						// A seventh argument, when given, turns the switch to straight line off.
						// The factor defaults to 2.
						bNoSwitch = (nArgs == 7) ? vals[nBase + 6].getLogical() : false;
						double dFactor = (nArgs < 6) ? 2 : vals[nBase + 5].m_nNumber;
						vdb( p1, p1.m_nNumber, vals[nBase + 1].m_nNumber, vals[nBase + 2].m_nNumber,
							vals[nBase + 3].m_nNumber, vals[nBase + 4].m_nNumber, dFactor, bNoSwitch);
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
			case 148 : // Indirect
				{
				EvalArgument p2 = vals[nBase + 1];
				// The optional second argument selects A1 style and defaults to true. The first
				// argument must be text.
				if (nArgs != 1 && !p2.checkLogicalWithDefaultValue( calc, true, false) || !p1.checkText( calc))
					{
					calc.propagateError( nArgs, nBase);
					break;
					}
				boolean bA1 = nArgs == 1 || p2.getLogical();
				Sheet sheet = calc.m_sheet;
				// Without a current sheet no reference can be resolved, which gives error 4.
				if (sheet == null)
					{
					p1.setError( (short) 4);
					break;
					}
				StringParser in = calc.m_parser;
				in.init(p1.m_text);
				// The reference must lie on one sheet (m_sheet1 equals m_sheet2). R1C1 parsing is
				// tried only when A1 parsing fails and A1 style is off.
				ReferenceResolver ref = calc.m_refResolver;

				// try A1 style first, then R1C1 style if A1 style is off
				if ((ref.getReference( in, sheet, false) && ref.m_sheet1 == ref.m_sheet2)
					|| (!bA1 && ref.getR1C1Reference( in, sheet, false) && ref.m_sheet1 == ref.m_sheet2))
					{
					// Trailing whitespace is skipped. Any other text left after the reference
					// gives error 4.
					in.clipWhiteSpace();
					// A sheet named in the text replaces the current sheet. A book reference
					// without a sheet uses the book's first sheet.
					if (ref.m_sheet1 != null)
						sheet = ref.m_sheet1;
					else if (ref.m_book != null)
						sheet = ref.m_book.getSheetImpl( 0);
					if (in.atEnd())
						{
						DefinedName name = ref.m_definedName;
						// Drops the arguments so that the resolved reference or name value takes
						// their place on the stack.
						calc.m_val = p1.m_prev;
						if (name != null)
							{
							// A defined name with a formula that is not already being evaluated is
							// evaluated in place, and the method returns at once. The isEvaluating
							// test keeps a name from being evaluated inside its own evaluation.
							// Otherwise evaluate((short) 5) is called.
							if (name.getFormula() != null && !calc.isEvaluating( name))
								{
								calc.evaluateName( name, sheet, false);
								return;
								}
							calc.evaluate( (short) 5);
							break;
							}
						CellRange range = ref.m_range;
						int nRow1 = range.getRow1();
						int nCol1 = range.getCol1();
						int nRow2 = range.getRow2();
						int nCol2 = range.getCol2();
						// A single cell is pushed as a reference and an area as an area, with
						// zero-based corners taken from the parsed range.
						if (!ref.m_rangeParser.isArea())
							calc.pushRef( sheet, nRow1, nCol1);
						else
							calc.pushArea( sheet, nRow1, nCol1, nRow2, nCol2);
						break;
						}
					}
				p1.setError( (short) 4);
				break;
				}
			case 150: // Call
				// Any argument error is first propagated and then overwritten, so the result is
				// always error 7.
				calc.propagateError( nArgs, nBase);
				vals[nBase].setError( (short) 7);
				break;
			case 247 : // Db
				{
				EvalArgument p2 = vals[nBase + 1];
				EvalArgument p3 = vals[nBase + 2];
				EvalArgument p4 = vals[nBase + 3];
				EvalArgument p5 = vals[nBase + 4];
				// Cost, salvage and life must be numbers and the period a whole number. The month
				// count, default 12, must be a whole number as well.
				if (calc.checkNumbers( 3, nBase) && p4.checkWord( calc)
					&& (nArgs == 4 || p5.checkWordWithDefaultValue( calc, 12)))
					{
					int nPeriod = (int) p4.m_nNumber;
					int nMonths = (nArgs <= 4) ? 12 : (int) p5.m_nNumber;
					// Rejects a negative cost or salvage, a life not above zero, months outside
					// 1..12 and a period past the life. With fewer than 12 months one extra period
					// is allowed, e.g. life 5 with 6 months allows periods 1..6.
					if (p1.isNeg() ||
						p2.isNeg() ||
						p3.m_nNumber <= 0.0 ||
						nPeriod < 1 ||
						nPeriod > p3.m_nNumber + (nMonths >= 12 ? 0 : 1) ||
						nMonths < 1 || nMonths > 12)
						{
						p1.setError( (short) 6);
						break;
						}
					// A zero cost, or a salvage equal to cost, depreciates nothing.
					if (p1.isZero() || p1.m_nNumber == p2.m_nNumber)
						{
						p1.setZero();
						break;
						}
					// Rate is 1 - (salvage/cost)^(1/life), rounded to 3 decimals. For example,
					// cost 1000, salvage 100 and life 3 give 1 - 0.4642 ≈ 0.536.
					double dRate = MathUtil.round( 1.0 - Math.pow( p2.m_nNumber / p1.m_nNumber, 1.0 / p3.m_nNumber), 3);
					// The first period covers only nMonths of 12 months, e.g. 1000 * 0.536 * 6 /
					// 12 = 268.
					double dCharge = p1.m_nNumber * dRate * nMonths / 12.0;
					double dCumulation = dCharge;
					// Each later charge applies the rate to cost minus every earlier charge, which
					// dCumulation keeps as a running total.
					for (int n = 2; n <= nPeriod; n++)
						{
						// the period after the life only covers the remaining months
						if (n > p3.m_nNumber)
							dCharge = (p1.m_nNumber - dCumulation) * dRate * (12 - nMonths) / 12.0;
						else
							dCharge = (p1.m_nNumber - dCumulation) * dRate;
						dCumulation += dCharge;
						}
					p1.m_nNumber = dCharge;
					}
				else
					calc.propagateError(nArgs, nBase);
				break;
				}
			case 197: // Trunc
				// The digit count defaults to 0.
				if (p1.checkNumber( calc)
					&& (nArgs == 1 || vals[nBase + 1].checkIntWithDefaultValue( calc, 0)))
					p1.m_nNumber = MathUtil.roundUpDown( p1.m_nNumber, (nArgs < 2) ? 0 : (int) vals[nBase + 1].m_nNumber, false);
				else
					calc.propagateError(nArgs, nBase);
				break;
			case 219: // Address
				if (vals[nBase].checkInt( calc) && vals[nBase + 1].checkInt( calc)
					&& (nArgs < 3 || vals[nBase + 2].checkWordWithDefaultValue( calc, 1))
					&& (nArgs < 4 || vals[nBase + 3].checkLogicalWithDefaultValue( calc, true, false))
					&& (nArgs < 5 || vals[nBase + 4].checkTextWithDefaultValue( calc, "")))
					{
					int nRow = (int) vals[nBase].m_nNumber;
					int nCol = (int) vals[nBase + 1].m_nNumber;
					// Abs type 1..4 becomes 0..3. Bit 1 set makes the row relative and bit 0 set
					// makes the column relative. R1C1 style (false) puts a relative part in brackets.
					int nFlags = (nArgs < 3) ? 0 : (int) vals[nBase + 2].m_nNumber - 1;
					boolean bRelA1 = (nArgs < 4) ? true : vals[nBase + 3].getLogical();
					TextBuffer tb = calc.m_textBuffer; tb.clear();
					if (nArgs >= 5)
						{
						// A sheet name is wrapped in single quotes when the parser's word table
						// reports that it needs them, then followed by '!'.
						boolean bQuote = calc.m_parser.m_wt.needsQuotes( vals[nBase + 4].m_text);
						if (bQuote) tb.append( '\'');
						tb.concat3dPart(
							CollationTable.getWeightTable( calc.m_calcEngine.m_group),
							vals[nBase + 4].m_text, bQuote);
						if (bQuote) tb.append( '\'');
						tb.append( '!');
						}

					// A row, column or abs type out of range gives error 3 in the result slot. For
					// example, abs type 5 gives nFlags 4.
					if ((nRow < 1) || (nRow > 1073741824) || (nCol < 1) || (nCol > 32768) ||
						(nFlags < 0) || (nFlags > 3))
						vals[nBase].setError( (short) 3);
					else if (!bRelA1)
						{
						// For example, row 3, column 4 and abs type 4 (nFlags 3) give R[3]C[4],
						// while abs type 1 gives R3C4.
						tb.append( (nFlags & 2) == 0 ? "R" + nRow : "R[" + nRow + "]");
						tb.append( (nFlags & 1) == 0 ? "C" + nCol : "C[" + nCol + "]");
						vals[nBase].setValue( tb);
						}
					else
						{
						// formatRCNr takes zero based row and column
						RefFormatter.formatRCNr(
							nRow - 1, nCol - 1, ( nFlags & 2) == 0, ( nFlags & 1) == 0, tb);
						vals[nBase].setValue( tb);
						}
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
			case 220: // Days360
				if (calc.checkNumbers( nArgs, nBase)
					&& (nArgs < 3 || vals[nBase + 2].checkLogicalWithDefaultValue( calc, false, false)))
					{
					boolean bEuropean = (nArgs >= 3) ? vals[nBase + 2].getLogical() : false;
					// The two DateValue objects are calc's shared scratch dates. numberToDate
					// fills them, and days360 restores only their day fields afterwards.
					DateValue dtStart = calc.m_date1;
					DateValue dtEnd = calc.m_date2;
					if (dtStart.numberToDate( p1.m_nNumber, 0) && dtEnd.numberToDate( vals[nBase + 1].m_nNumber, 0))
						p1.setValue( days360( dtStart, dtEnd, bEuropean));
					else
						p1.setError( (short) 6);
					}
				break;
			case 82: // Search(), wildcards allowed
			case 124: // Find()
				{
				// The start position defaults to 1. The pre-decrement below makes it zero-based,
				// so a start of 0 or one past the text matches nothing.
				int nOffset = 1;
				int nPos = -1;
				if (nArgs == 3)
					{
					if (!vals[nBase + 2].checkIntWithDefaultValue( calc, 1))
						{
						calc.propagateError(3, nBase);
						break;
						}
					nOffset = (int) vals[nBase + 2].m_nNumber;
					}
				if (calc.checkTexts( 2, nBase))
					{
					TextValue tvFind = p1.m_text;
					TextValue tvWithin = vals[nBase + 1].m_text;
					// For example, start 3 searches from index 2, and a match found at index 4
					// gives 5. No match, or a start outside the text, gives error 3.
					if (--nOffset >= 0 && nOffset < tvWithin.getLength())
						{
						if (m_eFuncNum == 82)
							nPos = tvWithin.findWildcard(
								CollationTable.getWeightTable( calc.m_calcEngine.m_group), nOffset, tvFind, 0, true, true, null);
						else
							nPos = tvWithin.find( nOffset, tvFind);
						}
					if (nPos >= 0)
						p1.setValue( nPos + 1);
					else
						p1.setError( (short) 3);
					}
				break;
				}
			case 120: // Substitute()
				if (calc.checkTexts( 3, nBase) && (nArgs == 3 || vals[nBase + 3].checkWordWithDefaultValue( calc, 0)))
					{
					// nInstance is 0 when no instance is given. An explicit 0 propagates any
					// argument error and then sets error 3.
					int nInstance = (nArgs != 4) ? 0 : (int) vals[nBase + 3].m_nNumber;
					if (nArgs == 4 && nInstance == 0)
						{
						calc.propagateError( 4, nBase);
						p1.setError( (short) 3);
						break;
						}
					// An empty search text leaves p1's text unchanged after any argument error is
					// propagated.
					if (vals[nBase + 1].m_text.m_nLength == 0)
						{
						calc.propagateError( 4, nBase);
						break;
						}
					p1.m_text.substitute( vals[nBase + 1].m_text, vals[nBase + 2].m_text, nInstance);
					p1.m_text.left( 32767);
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
			case 101: // Hlookup()
			case 102: // Vlookup()
				{
				EvalArgument p2 = vals[nBase + 1];
				p1.checkValue( calc);
				if (!p1.isError() && (p2.isEitherArray() || p2.checkRange()) && vals[nBase + 2].checkInt( calc)
					&& (nArgs < 4 || vals[nBase + 3].checkLogicalWithDefaultValue( calc, true, false)))
					{
					int nIndex = (int) vals[nBase + 2].m_nNumber;
					int nRow1 = p2.getRow1();
					int nRow2 = p2.getRow2();
					int nCol1 = p2.getCol1();
					int nCol2 = p2.getCol2();
					if (p2.isEitherArray())
						{
						ValueArray rw = p2.getEitherArray();
						nRow1 = 0;
						nRow2 = rw.getRowCount() - 1;
						nCol1 = 0;
						nCol2 = rw.getColCount() - 1;
						}
					// Range lookup defaults to true, which uses nearest matching (type 1). Exact
					// lookup uses type 2 (wildcard) for text and 0 otherwise.
					boolean bNearest = !(nArgs >= 4 && !vals[nBase + 3].getLogical());
					// The index must lie within the table's width for Vlookup or its height for
					// Hlookup. Below 1 is error 3 and past the edge is error 4. For example, a
					// three-column table with index 3 returns from its last column.
					if (nIndex >= 1 && nIndex <= (m_eFuncNum != 101 ? nCol2 + 1 - nCol1 : nRow2 + 1 - nRow1))
						matchLookup( calc, p2.m_sheet, p1, p1, p2, nRow1, nCol1, nRow2, nCol2,
							p2.m_sheet, p2, nRow1, nCol1, nRow2, nCol2, bNearest ? (short) 1 : p1.isText() ? (short) 2 : (short) 0,
							m_eFuncNum != 101 ? (short) 0 : (short) 1,
							nIndex - 1, nIndex == 1 && p1.isText() && calc.m_sheet.m_bLotusEvaluation);
					else if (nIndex < 1)
						p1.setError( (short) 3);
					else
						p1.setError( (short) 4);
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
				}
			case 255: // user defined function, the first argument is the function
				{
				// A first argument that is not a function leaves the result slot as it is.
				if (!p1.isFunc())
					break;
				BaseFunction pFunc = p1.m_func;
				// The function itself is not an argument, so 4 stack values give 3 arguments. Too
				// many arguments give error 3, too few give error 7.
				nArgs--;
				if (nArgs >= pFunc.m_nMinArgs && nArgs <= pFunc.m_nMaxArgs)
					{
					// The stack top moves to the first real argument, the function evaluates
					// there, and its result is copied back into p1.
					calc.m_val = p1.m_next;
					pFunc.evaluate( calc, nArgs);
					p1.copy( p1.m_next);
					}
				else if (nArgs >= pFunc.m_nMinArgs)
					p1.setError( 3);
				else
					p1.setError( 7);
				break;
				}
			case 336: // Concatenate()
				{
				TextBuffer tb = calc.m_textBuffer; tb.clear();
				int n;
				// Stops at the first argument that cannot be read as text, so n < nArgs means an
				// error to propagate.
				for (n = 0; n < nArgs; n++)
					{
					if (!vals[nBase + n].checkText( calc))
						break;
					tb.append( vals[nBase + n].m_text);
					}
				if (n == nArgs)
					{
					tb.left( 32767);
					vals[nBase].setValue( tb);
					}
				else
					calc.propagateError( nArgs, nBase);
				break;
				}
			case 345: // SumIf()
				{
				EvalArgument p2 = vals[nBase + 1];
				EvalArgument p3 = vals[nBase + 2];
				// The criterion may be an array, in which case one sum is built per element.
				boolean bArray = p2.isEitherArray();
				// A read-only criterion array is copied into a writable one, made new when it
				// would share storage with the read-only array, because each element is
				// overwritten with its result.
				if (bArray && p2.isROArray())
					{
					if (p2.m_roArray == p2.m_rwArray || p2.m_rwArray == null)
						p2.m_rwArray = new ValueArray();
					p2.m_rwArray.copy( p2.m_roArray);
					}
				p2.checkValue( calc);
				// Fails when a single criterion is not a number, text or logical, when the first
				// argument is not a range, or when the sum range's extent passes the row or column
				// limit. Without a sum range the criteria range is summed.
				if (!bArray && !p2.isNumber() && !p2.isText() && !p2.isLogical() || !p1.checkRange()
					|| nArgs >= 3 && (!p3.checkRange() || p3.getRow1() + p3.getRowCount() > 1073741824
					|| p3.getCol1() + p3.getColCount() > 32768))
					{
					calc.propagateError( nArgs, nBase);
					if (!p1.isError())
						p1.setError( (short) 3);
					break;
					}
				else if (nArgs < 3)
					p3.copy( p1);
				// one result per criterion, summing the matching cells of the sum area
				for (int nRow = 0; nRow < (bArray ? p2.m_rwArray.getRowCount() : 1); nRow++)
					for (int nCol = 0; nCol < (bArray ? p2.m_rwArray.getColCount() : 1); nCol++)
						{
						// pResult is the array element for an array criterion, otherwise p1. The
						// element is copied into p2 first, so that it serves as the criterion
						// before being overwritten with 0.
						CellItem pResult;
						if (bArray)
							p2.copy( pResult = p2.m_rwArray.getValue( nRow, nCol));
						else
							pResult = p1;
						p2.checkValue( calc);
						pResult.setValue( 0.0);
						if (p2.isNumber() || p2.isText() || p2.isLogical())
							{
							// Each matching cell of the criteria range maps to the cell at the
							// same offset in the sum range. For example, the third cell down the
							// criteria range maps to the third cell down from the sum range's
							// top-left.
							calc.m_cellIterator.init( p1.m_sheet, p1.getRow1(), p1.getCol1(), p1.getRow2(), p1.getCol2());
							if (calc.m_cellIterator.getFirst())
								{
								calc.m_criteria.setCriteria( p2);
								do
									{
									if (calc.m_criteria.matches( calc.m_cellIterator.m_cell, calc.m_sheet.m_bLotusEvaluation))
										{
										Cell cell = p3.m_sheet.getCell( p3.getRow1() + (calc.m_cellIterator.m_nRow - p1.getRow1()),
											p3.getCol1() + (calc.m_cellIterator.m_nCol - p1.getCol1()));
										if (cell != null)
											{
											// Only numbers are added. An error cell becomes the
											// result and ends the scan for this criterion.
											if (cell.isNumber())
												pResult.m_nNumber += cell.m_nNumber;
											else if (cell.isError())
												{
												pResult.setError( cell.getError());
												break;
												}
											}
										}
									}
								while (calc.m_cellIterator.getNext());
								}
							}
						}
				if (bArray)
					{
					// The per-criterion results are copied into p1 as its array value.
					p1.makeRWArray( p2.m_rwArray.getRowCount(), p2.m_rwArray.getColCount());
					p1.m_rwArray.copy( p2.m_rwArray);
					}
				break;
				}
			case 369: // average of the cells matching a criterion
				{
				EvalArgument p2 = vals[nBase + 1];
				EvalArgument p3 = vals[nBase + 2];
				boolean bArray = p2.isEitherArray();
				if (bArray && p2.isROArray())
					{
					if (p2.m_roArray == p2.m_rwArray || p2.m_rwArray == null)
						p2.m_rwArray = new ValueArray();
					p2.m_rwArray.copy( p2.m_roArray);
					}
				p2.checkValue( calc);
				if (!bArray && !p2.isNumber() && !p2.isText() && !p2.isLogical() || !p1.checkRange()
					|| nArgs >= 3 && (!p3.checkRange() || p3.getRow1() + p3.getRowCount() > 1073741824
					|| p3.getCol1() + p3.getColCount() > 32768))
					{
					calc.propagateError( nArgs, nBase);
					if (!p1.isError())
						p1.setError( (short) 3);
					break;
					}
				else if (nArgs < 3)
					p3.copy( p1);
				CellItem pResult = p1;
				for (int nRow = 0; nRow < (bArray ? p2.m_rwArray.getRowCount() : 1); nRow++)
					for (int nCol = 0; nCol < (bArray ? p2.m_rwArray.getColCount() : 1); nCol++)
						{
						if (bArray)
							p2.copy( pResult = p2.m_rwArray.getValue( nRow, nCol));
						else
							pResult = p1;
						p2.checkValue( calc);
						pResult.setValue( 0.0);
						// nCount counts matched numeric cells. For example, matches 4, 6 and a
						// text cell give sum 10 over 2, an average of 5.
						int nCount = 0;
						if (p2.isNumber() || p2.isText() || p2.isLogical())
							{
							calc.m_cellIterator.init( p1.m_sheet, p1.getRow1(), p1.getCol1(), p1.getRow2(), p1.getCol2());
							if (calc.m_cellIterator.getFirst())
								{
								calc.m_criteria.setCriteria( p2);
								do
									{
									if (calc.m_criteria.matches( calc.m_cellIterator.m_cell, calc.m_sheet.m_bLotusEvaluation))
										{
										Cell cell = p3.m_sheet.getCell( p3.getRow1() + (calc.m_cellIterator.m_nRow - p1.getRow1()),
											p3.getCol1() + (calc.m_cellIterator.m_nCol - p1.getCol1()));
										if (cell != null)
											{
											if (cell.isNumber())
												{
												pResult.m_nNumber += cell.m_nNumber;
												nCount++;
												}
											else if (cell.isError())
												{
												pResult.setError( cell.getError());
												break;
												}
											}
										}
									}
								while (calc.m_cellIterator.getNext());
								}
							}
						// Each result is divided by its own count; an error stays as it is, and
						// no matching number gives #DIV/0!.
						if (!pResult.isError())
							{
							if (nCount != 0)
								pResult.m_nNumber /= nCount;
							else
								pResult.setError( (short) 2);
							}
						}
				// As in SumIf, the per-criterion averages become p1's array value.
				if (bArray)
					{
					p1.makeRWArray( p2.m_rwArray.getRowCount(), p2.m_rwArray.getColCount());
					p1.m_rwArray.copy( p2.m_rwArray);
					}
				break;
				}
			default:
				// An unhandled function number gives error 8.
				calc.m_vals[nBase].setError( (short) 8);
				break;
		}
	// Every branch that does not return ends here, with the first argument's slot as the new stack
	// top.
	calc.m_val = calc.m_vals[nBase];
}

	/**
	 * Future value. With rate 0 it is -(nper*pmt + pv). Otherwise it is -(pv*(1+r)^n +
	 * pmt*((1+r)^n - 1)/r), with pmt scaled by 1+r for payments at period start. For example, r
	 * 0.1, n 2, pmt -100 and no pv give -(-100*2.1) = 210.
	 */
	public static void fv(
		EvalArgument p0, double dRate, double dNper, double dPmt, EvalArgument pPv, boolean bValType)
		{
		double dFv;
		try
			{
			if (dRate == 0)
				{
				dFv = dNper * dPmt;
				if (pPv != null)
					dFv += pPv.m_nNumber;
				p0.setValue( -dFv);
				}
			else
				{
				double dRateTerm = (dRate + 1.0);
				double dPow = Math.pow( dRateTerm, dNper);
				dFv = (pPv == null) ? 0 : (pPv.m_nNumber * dPow);
				if (bValType)
					dPmt *= dRateTerm;
				dFv += dPmt * ((dPow - 1.0) / dRate);
				p0.setValue( -dFv);
				}
			}
		catch (ArithmeticException e)
			{ p0.setError( (short) 6); }
		}

	/**
	 * Interest part of one payment: rate times the balance after per - 1 periods. A
	 * start-of-period payment in the first period has no interest, so it gives 0. A period outside
	 * 1..nper, or nper not above zero, gives error 6.
	 */
	public static void iPmt(
		EvalArgument p0, double dRate, double dPer, double dNper, double dPv, EvalArgument pFv, boolean bValType)
		{
		double dFrom = dPer - 1;
		if (((dPer < 1) || (dNper <= 0) || (dPer > dNper)))
			p0.setError( (short) 6);
		else if (bValType && dPer < 2)
			p0.setValue( 0.0);
		else
			{
			// For example, r 0.1, nper 2 and pv 1000 give pmt -576.19. Period 1 gives fv over 0
			// periods = -1000, so the interest is -100.
			pmt( p0, dRate, dNper, dPv, pFv, bValType);
			if (p0.isNumber())
				{
				double dPmt = p0.m_nNumber;
				// p0 is reused as the present-value argument of fv, so its number is set to pv
				// just before the call.
				p0.m_nNumber = dPv;
				fv( p0, dRate, dFrom, dPmt, p0, bValType);
				if (p0.isNumber())
					{
					if (bValType)
						p0.m_nNumber /= (dRate + 1.0);
					p0.m_nNumber *= dRate;
					}
				}
			}
		}

	/**
	 * Finds a rate at which npvAt gives zero. It first widens the search around the guess in both
	 * directions until the sign changes, then bisects inside that bracket. Without a bracket it
	 * takes secant steps. It fails with error 6 after 50 tries or when a secant step leaves (-1,
	 * 100].
	 */
	public void irr(
		CalcState calc, EvalArgument[] vals, int nBase, int nArgs)
		{
		boolean bBracketed = false;
		EvalArgument p1 = vals[nBase];
		EvalArgument pGuess = vals[nBase + 1];
		double dGuess = 0.1;

		if (nArgs == 2)
			{
			if (!pGuess.checkNumber( calc))
				{
				calc.propagateError(2, nBase);
				return;
				}
			dGuess = pGuess.m_nNumber;
			}

		// A zero guess becomes 0.1. A guess at or below -1 is error 6, since the rates tried must
		// stay above -1.
		if (dGuess == 0)
			dGuess = 0.1;
		else if (dGuess <= -1)
			{
			p1.setError( (short) 6);
			return;
			}
		double dRate = dGuess;
		double dNPV = calc.m_calcEngine.m_npv.npvAt( calc, vals, nBase, 1, dRate);
		// An error among the cash flows is already the result.
		if (Double.isNaN( dNPV))
			return;
		if (Math.abs( dNPV) == 0)
			{
			p1.setValue( dRate);
			return;
			}
		double dRate1 = 0.;
		double dNPV1 = 0.;
		double dRateUp = dGuess;
		double dRateDown = dGuess;
		// The step starts at |guess|/100 + 0.001 and grows by 1.25 each round. For example, guess
		// 0.1 gives steps 0.002, 0.0025 and 0.003125.
		double dStep = Math.abs( dGuess) / 100. + 0.001;
		boolean bLowerClamped = false;

		// Widen the search in both directions until the value changes sign.
		for (int n = 1; n <= 25; n++)
			{
			dRateUp += dStep;
			if (dRateUp <= 100.)
				{
				dNPV1 = calc.m_calcEngine.m_npv.npvAt( calc, vals, nBase, 1, dRateUp);
				if (Math.abs( dNPV1) == 0)
					{
					p1.setValue( dRateUp);
					return;
					}
				// Both values are nonzero here, so this test is true exactly when their signs
				// differ.
				if ((dNPV < 0) == (dNPV1 > 0))
					{
					bBracketed = true;
					dRate1 = dRateUp;
					break;
					}
				}
			dRateDown -= dStep;
			// The downward side is clamped once to just above -1. After that, further steps fall
			// to -1 or below and are no longer evaluated.
			if (dRateDown <= -1 && !bLowerClamped)
				{
				dRateDown = -0.99999999999999;
				bLowerClamped = true;
				}
			if (dRateDown > -1)
				{
				dNPV1 = calc.m_calcEngine.m_npv.npvAt( calc, vals, nBase, 1, dRateDown);
				if (Math.abs( dNPV1) == 0)
					{
					p1.setValue( dRateDown);
					return;
					}
				if ((dNPV < 0) == (dNPV1 > 0))
					{
					bBracketed = true;
					dRate1 = dRateDown;
					break;
					}
				}
			dStep *= 1.25;
			}
		// Without a bracket the secant search starts from the guess paired with itself. The loop
		// below nudges the second point apart.
		if (!bBracketed)
			{
			dRate1 = dRate;
			dNPV1 = dNPV;
			}
		long nTry = 0;
		while (true)
			{
			double dRate2;
			if (bBracketed)
				{
				// binary search between the two rates
				dRate2 = (dRate + dRate1) / 2;
				// Bisection ends when the half interval is at most 1e-14.
				if (Math.abs( dRate2 - dRate) <= 1e-14)
					{
					p1.setValue( dRate2);
					return;
					}
				}
			else
				{
				// secant step
				while (dNPV1 == dNPV && ++nTry <= 50)
					{
					dRate1 += 1e-14;
					dNPV1 = calc.m_calcEngine.m_npv.npvAt( calc, vals, nBase, 1, dRate1);
					}
				dRate2 = dRate1 - (dRate - dRate1) * dNPV1 / (dNPV - dNPV1);
				if (dRate2 <= -1.00 || dRate2 > 100.0)
					break;
				}
			// nTry is shared with the nudging loop, so both together allow at most 50 tries.
			if (++nTry > 50)	break;

			double dNPV2 = calc.m_calcEngine.m_npv.npvAt( calc, vals, nBase, 1, dRate2);
			if (Math.abs( dNPV2) == 0)
				{
				p1.setValue( dRate2);
				return;
				}
			// Drops the endpoint whose value has the same sign as the new point, so a bracketing
			// pair keeps bracketing.
			if ((dNPV2 < 0) == (dNPV < 0))
				{
				dRate = dRate1;
				dNPV = dNPV1;
				}
			// Once the new value's sign is opposite to the kept value's, the search switches to
			// bisection.
			if ((dNPV2 < 0) == (dNPV > 0))
				bBracketed = true;
			dRate1 = dRate2;
			dNPV1 = dNPV2;
			}
		p1.setError( (short) 6);
		}

	/**
	 * Number of periods. With rate 0 it is -(pv + fv)/pmt, and a zero payment gives error 2.
	 * Otherwise it is ln((P - fv)/(pv + P)) / ln(1+r), where P is pmt/r, with pmt scaled by 1+r
	 * for payments at period start. For example, r 0.1, pmt -100 and pv 173.55 give P -1000 and
	 * ln(1.21)/ln(1.1) = 2.
	 */
	public static void nPer(
		EvalArgument p0, double dRate, double dPmt, double dPv, EvalArgument pFv, boolean bValType)
		{
		if (dRate == 0)
			{
			if (dPmt == 0)
				{
				p0.setError( (short) 2);
				return;
				}
			double dTotal = dPv;
			if (pFv != null)
				dTotal += pFv.m_nNumber;
			p0.setValue( (-dTotal) / dPmt);
			}
		else
			try
				{
				double dPmtOverRate = dPmt;
				double dRateTerm = dRate + 1.;
				if (bValType)
					dPmtOverRate *= dRateTerm;
				dPmtOverRate /= dRate;
				double dNumerator = (pFv == null) ? dPmtOverRate : (dPmtOverRate - pFv.m_nNumber);
				p0.setValue( Math.log( dNumerator / (dPv + dPmtOverRate)) / Math.log( dRateTerm));
				}
			catch (ArithmeticException e)
				{ p0.setError( (short) 6); }
		}

	public void npv(
		CalcState calc, EvalArgument[] vals, int nBase, int nArgs)
		{
		EvalArgument p0 = vals[nBase];
		if (p0.checkNumber( calc))
			{
			// m_rateFactor is state on the shared engine object, so it must be set before
			// evaluateStat runs the accumulator over the cash flows after the rate.
			calc.m_calcEngine.m_npv.m_rateFactor = 1.0 + p0.m_nNumber;
			calc.evaluateStat( calc.m_calcEngine.m_npv, nArgs - 1, nBase+1);
			// The result lands in the first cash-flow slot and is copied down into the rate's
			// slot, which is the function's result slot.
			vals[nBase].copy( vals[nBase+1]);
			}
		else    // not a number
			calc.propagateError(nArgs, nBase);
		}

	/**
	 * Payment. Zero periods give error 2. With a rate, fv is discounted by (1+r)^n and added to
	 * pv, then multiplied by -r/(1-(1+r)^-n) and divided by 1+r for payments at period start.
	 * Without a rate it is -(pv+fv)/n. For example, pv 1000, r 0.1 and n 2 give -576.19.
	 */
	public static void pmt(
		EvalArgument p0, double dRate, double dNper, double dPv, EvalArgument pFv, boolean bValType)
		{
		if (dNper == 0)
			{
			p0.setError( (short) 2);
			return;
			}
		try
			{
			double dPvTotal = dPv;
			double dPmt;
			if (dRate != 0)
				{
				double dRateTerm = dRate + 1.0;
				if (pFv != null)
					dPvTotal += (pFv.m_nNumber / Math.pow( dRateTerm, dNper));
				dPmt = dPvTotal * (-dRate / (1.0 - Math.pow( dRateTerm, -dNper)));
				if (bValType)
					dPmt /= dRateTerm;
				}
			else
				{
				if (pFv != null)
					dPvTotal += pFv.m_nNumber;
				dPmt = dPvTotal / -dNper;
				}
			p0.setValue( dPmt);
			}
		catch (ArithmeticException e)
			{ p0.setError( (short) 6); }
		}

	/**
	 * Principal part of a payment: the whole payment from pmt minus the interest from iPmt. An
	 * error from either call stays as the result. For example, payment -576.19 and interest -100
	 * give -476.19.
	 */
	public static void pPmt(
		EvalArgument p0, double dRate, double dPer, double dNper, double dPv, EvalArgument pFV,
		boolean bValType)
		{
		iPmt( p0, dRate, dPer, dNper, dPv, pFV, bValType);
		if (p0.isNumber())
			{
			double dIPmt = p0.m_nNumber;
			pmt( p0, dRate, dNper, dPv, pFV, bValType);
			if (p0.isNumber())
				p0.m_nNumber -= dIPmt;
			}
		}

	/**
	 * Present value. With rate 0 it is -(pmt*n + fv). Otherwise it is -(pmt*((1+r)^n - 1)/r +
	 * fv)/(1+r)^n, with pmt scaled by 1+r for payments at period start, and a power of exactly 0
	 * gives error 2. For example, pmt -100, r 0.1 and n 2 give 210/1.21 = 173.55.
	 */
	public static void pv(
		EvalArgument p0, double dRate, double dNper, double dPmt, EvalArgument pFv, boolean bValType)
		{
		if (dRate == 0)
			{
			p0.setValue(-(pFv == null ? (dPmt * dNper) : (dPmt * dNper + pFv.m_nNumber)));
			return;
			}
		double dRateTerm = dRate + 1.;
		double dPow = Math.pow(dRateTerm,  dNper);
		if (dPow == 0)
			{
			p0.setError( (short) 2);
			return;
			}
		try
			{
			if (bValType)
				dPmt *= dRateTerm;
			double dPv = dPmt * ( dPow - 1) / dRate;
			if (pFv != null)
				dPv = ( dPv + pFv.m_nNumber);
			dPv /= dPow;
			p0.setValue( -dPv);
			}
		catch (ArithmeticException e)
			{ p0.setError( (short) 6); }
		}

	/**
	 * Declining-balance depreciation between two periods, which may be fractional, optionally
	 * ending in straight-line depreciation. A negative cost, salvage or start, a factor or life
	 * not above zero, a start after the end, or an end past the life gives error 6.
	 */
	public static void vdb(
		EvalArgument p0, double dCost, double dSalvage, double dLife, double dStart, double dEnd,
		double dFactor, boolean bNoSwitch)
		{
		if (!(dCost < 0.0) && !(dSalvage < 0.0) && !(dFactor <= 0.0) && !(dLife <= 0.0) && !(dStart < 0.0)
			&& !(dStart > dEnd) && !(dEnd > dLife))
			{
			try
				{
				// For example, factor 2 and life 5 give a rate of 0.4 per period.
				double dRate = dFactor / dLife;
				double dSwitch = 0.0;
				double dSwitchEnd = 0.0;
				// The first switch period is estimated as floor(life - life/factor) + 1, e.g. life
				// 5 and factor 2 give 3. With a salvage value the loop moves it later while the
				// rate exceeds 1/(life - switch) * (1 - ratio*growth^switch). Reaching dEnd means
				// no switch.
				if (!bNoSwitch)
					{
					// find the period where straight line depreciation becomes larger
					if ((dSwitch = dFactor > 1.0 ? MathUtil.floor(dLife - dLife / dFactor) + 1.0 : 0.0) < dEnd)
						{
						if (dSalvage > 0.0)
							{
							double dRatio = dSalvage / dCost;
							double dGrowth = 1.0 + dFactor / (dLife - dFactor);
							for (double dPow = Math.pow(dGrowth, dSwitch);
								!(dRate <= 1.0 / (dLife - dSwitch) * (1.0 - dRatio * dPow)); dPow *= dGrowth)
								{
								if ((dSwitch += 1.0) >= dEnd)
									{
									bNoSwitch = true;
									break;
									}
								}
							}
						// With a switch, the declining part runs to the switch period. The
						// straight-line part runs from the later of start and switch up to the
						// original end, which is kept in dSwitchEnd.
						if (!bNoSwitch)
							{
							dSwitchEnd = dEnd;
							dEnd = dSwitch;
							if (dStart > dSwitch)
								dSwitch = dStart;
							}
						}
					else
						bNoSwitch = true;
					}
				// Declining depreciation accumulated up to dEnd is cost*(1-(1-rate)^floor(end)),
				// interpolated linearly within a fractional period. For example, cost 1000, rate
				// 0.4 and end 2 give 1000*(1-0.36) = 640.
				double dFloor = MathUtil.floor(dEnd);
				double dDeprEnd = dCost * (1.0 - Math.pow(1.0 - dRate, dFloor));
				if (dFloor != dEnd)
					dDeprEnd += (dCost * (1.0 - Math.pow(1.0 - dRate, dFloor + 1.0)) - dDeprEnd) * (dEnd - dFloor);
				if (dEnd > dStart)
					{
					double dFloorStart = MathUtil.floor(dStart);
					double dDeprStart = dCost * (1.0 - Math.pow(1.0 - dRate, dFloorStart));
					if (dFloorStart != dStart)
						dDeprStart += (dCost * (1.0 - Math.pow(1.0 - dRate, dFloorStart + 1.0)) - dDeprStart)
							* (dStart - dFloorStart);
					// Both accumulated amounts are capped at cost minus salvage, so the
					// depreciation never takes the book value below salvage.
					dCost -= dSalvage;
					if (dDeprStart > dCost)
						dDeprStart = dCost;
					if (dDeprEnd > dCost)
						dDeprEnd = dCost;
					p0.m_nNumber = dDeprEnd - dDeprStart;
					}
				else
					p0.m_nNumber = 0.0;
				// The straight-line part spreads the value left after dDeprEnd evenly over the
				// periods from dEnd to life, times the span from dSwitch to dSwitchEnd. It is
				// added only when positive.
				if (!bNoSwitch)
					{
					// dCost is already net of salvage when the declining part ended after the start.
					double dLinear = (dSwitchEnd - dSwitch) / (dLife - dEnd)
						* (dCost - dDeprEnd - (dEnd > dStart ? 0.0 : dSalvage));
					if (dLinear > 0.0)
						p0.m_nNumber += dLinear;
					}
				return;
				}
			catch (ArithmeticException e)
				{
				p0.setError( (short) 6);
				return;
				}
			}
		p0.setError( (short) 6);
		}

	/**
	 * Narrows a reference, multi-area region or array. The optional area number picks one area.
	 * Row and column numbers, counted from 1 with 0 meaning a whole row or column, then narrow it
	 * to a cell, row or column. References become narrowed references in p1, and arrays are
	 * rearranged in place.
	 */
	void index(
		CalcState calc, EvalArgument[] vals, int nBase, int nArgs)
		{
		EvalArgument p1 = vals[nBase];
		int nRow = -1;
		int nCol = -1;
		int nArea = 1;
		boolean bAreaGiven = false;
		if (nArgs == 4)
			{
			if (!vals[nBase + 3].checkIntWithDefaultValue( calc, 1))
				{
				calc.propagateError( nArgs, nBase);
				return;
				}
			nArea = (int) vals[nBase + 3].m_nNumber;
			// Area numbers below 1 are error 3, and area numbers past the region's area count are
			// error 4.
			if (nArea < 1)
				{
				if (!p1.isError())
					p1.setError( (short) 3);
				calc.propagateError( nArgs, nBase);
				return;
				}
			bAreaGiven = true;
			}
		if (p1.isRegion())
			{
			MultiArea pRegion = p1.m_region;
			Sheet pSheet = pRegion.m_sheet;
			if (nArea > pRegion.getAreaCount())
				{
				if (!p1.isError())
					p1.setError( (short) 4);
				calc.propagateError( nArgs, nBase);
				return;
				}
			p1.setRange( pSheet, pRegion.getArea( nArea - 1));
			}
		else if (nArea > 1)
			{
			if (!p1.isError())
				p1.setError( (short) 4);
			calc.propagateError( nArgs, nBase);
			return;
			}
		boolean bArea = p1.isArea();
		// Besides references only arrays are accepted, and an array cannot take an area number.
		if (!p1.isRef() && (bAreaGiven || !p1.isEitherArray()))
			{
			if (!p1.isError())
				p1.setError( (short) 3);
			calc.propagateError( nArgs, nBase);
			return;
			}
		int nRow1 = 0;
		int nCol1 = 0;
		ValueArray rw = null;
		if (p1.isEitherArray())
			{
			// The array is taken in its writable form because the branches below swap and resize
			// it.
			p1.checkRWArray();
			rw = p1.getRWArray();
			}
		int nRow2;
		int nCol2;
		if (p1.isRef())
			{
			nRow1 = p1.getRow1();
			nCol1 = p1.getCol1();
			if (bArea)
				{
				nRow2 = p1.getRow2();
				nCol2 = p1.getCol2();
				}
			else
				{
				nRow2 = nRow1;
				nCol2 = nCol1;
				}
			}
		else
			{
			nRow2 = rw.getRowCount() - 1;
			nCol2 = rw.getColCount() - 1;
			}
		if (nArgs >= 2)
			{
			EvalArgument p2 = vals[nBase + 1];
			// a single row with one index: the index is the column
			if (nArgs == 2 && nRow2 == nRow1)
				{
				// The single index is moved into the third argument's slot (p2.m_next) and the row
				// slot is emptied, as if called with an empty row.
				p2.m_next.copy( p2);
				p2.setEmpty();
				nArgs = 3;
				}
			// A negative row number is error 3. An omitted row in a single-row area means row 1.
			if (!p2.isEmpty())
				{
				if (!p2.checkInt( calc))
					{
					calc.propagateError( nArgs, nBase);
					return;
					}
				nRow = (int) p2.m_nNumber;
				if (nRow < 0)
					{
					p1.setError( (short) 3);
					calc.propagateError( nArgs, nBase);
					return;
					}
				}
			else if (nRow2 == nRow1)
				nRow = 1;
			if (nArgs >= 3)
				{
				EvalArgument p3 = vals[nBase + 2];
				if (!p3.isEmpty())
					{
					if (!p3.checkInt( calc))
						{
						calc.propagateError( nArgs, nBase);
						return;
						}
					nCol = (int) p3.m_nNumber;
					if (nCol < 0)
						{
						p1.setError( (short) 3);
						calc.propagateError( nArgs, nBase);
						return;
						}
					if (nCol > nCol2 + 1 - nCol1)
						{
						p1.setError( (short) 4);
						calc.propagateError( nArgs, nBase);
						return;
						}
					}
				else if (nCol2 == nCol1)
					nCol = 1;
				}
			// A row past the height is error 4, e.g. row 6 in a 5-row area.
			if (nRow > nRow2 + 1 - nRow1)
				{
				p1.setError( (short) 4);
				calc.propagateError( nArgs, nBase);
				return;
				}
			// In an array formula evaluating a value operand, 0 is read as 1, so a single value
			// results instead of a whole row or column.
			if (calc.isArrayFormula() && isValueOperand())
				{
				if (nRow == 0)
					nRow = 1;
				if (nCol == 0)
					nCol = 1;
				}
			if (!p1.isEitherArray())
				{
				// Row and column give a cell, a row alone gives a full row, and a column alone
				// gives a full column. For example, B2:D5 with row 2 and column 3 gives D3.
				if (nRow > 0)
					{
					if (nCol > 0)
						p1.setCell( p1.m_sheet, nRow1 + nRow - 1, nCol1 + nCol - 1);
					else
						p1.setRange( p1.m_sheet, nRow1 + nRow - 1, nCol1, nRow1 + nRow - 1, nCol2);
					}
				else if (nCol > 0)
					p1.setRange( p1.m_sheet, nRow1, nCol1 + nCol - 1, nRow2, nCol1 + nCol - 1);
				}
			else if (nRow > 0)
				{
				if (nCol <= 0)
					{
					// move the requested row to the top and cut the array to it
					CellItem[] pFirst = rw.m_rows[0];
					// Row nRow - 1 is swapped with row 0 item by item, then the array is shrunk to
					// one row, which stays p1's value.
					CellItem[] pRow = rw.m_rows[nRow - 1];
					int n = rw.getColCount();
					while (n-- > 0)
						{
						CellItem pSwap = pFirst[n];
						pFirst[n] = pRow[n];
						pRow[n] = pSwap;
						}
					rw.setSize( 1, rw.getColCount());
					return;
					}
				// With both numbers given, the single element is copied into p1.
				p1.copy( rw.getValue( nRow - 1, nCol - 1));
				}
			else if (nCol > 0)
				{
				// move the requested column to the left and cut the array to it
				int n = rw.getRowCount();
				// Column nCol - 1 is swapped into column 0 in every row, then the array is shrunk
				// to one column.
				while (n-- > 0)
					{
					CellItem pSwap = rw.m_rows[n][0];
					rw.m_rows[n][0] = rw.m_rows[n][nCol - 1];
					rw.m_rows[n][nCol - 1] = pSwap;
					}
				rw.setSize( rw.getRowCount(), 1);
				return;
				}
			}
		}

	/*---------------------------------------------------
	 * Local functions
	 * ---------------------------------------------------+-----------------*/
	public static double annuity(
		double dRate, double dNper, double dPmt, double dPv, EvalArgument pFv,
		boolean bValType)
		throws ArithmeticException
		{
		// Residual of the annuity equation used by Rate: pv*(1+r)^n + pmt*((1+r)^n - 1)/r + fv,
		// with pmt scaled by 1+r for payments at period start. It is zero at the sought rate, and
		// with r = 0 it reduces to pmt*n + pv + fv. For example, r 0.1, n 2, pmt -576.19 and pv
		// 1000 give about 0.
		if (dRate == 0.)
			return dPmt * dNper + dPv + (pFv != null ? pFv.m_nNumber : 0.0);
		double dRateTerm = dRate + 1.;
		if (bValType)
			dPmt *= dRateTerm;
		double dPow = Math.pow( dRateTerm, dNper);
		double dResult = dPv * dPow + dPmt * ((dPow - 1.) / dRate);
		if (pFv != null)
			dResult += pFv.m_nNumber;
		return dResult;
		}

	/**
	 * Counts days on a calendar of twelve 30-day months after adjusting the day of month by the
	 * European or US rule. For example, under the US rule, start day 31 of month 1 and end day 31
	 * of month 3 of one year become 30 and 30, giving 60.
	 */
	public static double days360(
		DateValue dtStart, DateValue dtEnd, boolean bEuropean)
		{
		short nStartDay = dtStart.m_nDay;
		short nEndDay = dtEnd.m_nDay;
		if (bEuropean)
			{
			if (dtEnd.m_nDay == 31)
				dtEnd.m_nDay = 30;
			if (dtStart.m_nDay == 31)
				dtStart.m_nDay = 30;
			}
		else
			{
			// US method: the start day on the last day of its month, including February, becomes
			// the 30th. An end day of 31 rolls to the 1st of the next month when the start is
			// before the 30th, and becomes the 30th otherwise.
			if (dtStart.m_nDay == (dtStart.m_nMonth == 2 ? DateValue.isLeapYear( dtStart.m_nYear) ? 29 : 28 : 31))
				dtStart.m_nDay = 30;
			if (dtEnd.m_nDay == 31 && dtStart.m_nDay < 30)
				{
				dtEnd.m_nDay = 1;
				if (++dtEnd.m_nMonth > 12)
					{
					dtEnd.m_nMonth = 1;
					dtEnd.m_nYear++;
					}
				}
			else if (dtEnd.m_nDay == 31)
				dtEnd.m_nDay = 30;
			}
		// Each date maps to zero-based year*360 + month*30 + day from a 1900 base, and the result
		// is the difference. Only the day fields are restored afterwards.
		int nStart = (dtStart.m_nYear - 1900) * 360 + (dtStart.m_nMonth - 1) * 30 + (dtStart.m_nDay - 1);
		int nEnd = (dtEnd.m_nYear - 1900) * 360 + (dtEnd.m_nMonth - 1) * 30 + (dtEnd.m_nDay - 1);
		dtStart.m_nDay = nStartDay;
		dtEnd.m_nDay = nEndDay;
		return nEnd - nStart;
		}

	private static void matchLookup(
		CalcState calc, Sheet pLookSheet, EvalArgument pDest, EvalArgument pLookUp,
		EvalArgument pLookArea, int nLookRow1, int nLookCol1, int nLookRow2,
		int nLookCol2, Sheet pRetSheet, EvalArgument pRetArea, int nRetRow1,
		int nRetCol1, int nRetRow2, int nRetCol2, short nNearest,
		short eOrient, int nOffset, boolean bReturnIndex)
		{

		// Scans the lookup area, a sheet range or an array, along one row or column for pLookUp.
		// The match is exact, by wildcard pattern, or by binary search for the nearest value. It
		// then writes into pDest the 1-based position, an array value or a cell reference nOffset
		// into the result area. With no match it sets error 3 when m_bLotusEvaluation is set and
		// error 7 otherwise.
		boolean bWasArray = pLookArea.isEitherArray();
		boolean bVert;
		switch (eOrient)
			{
			case 0 : // search down the rows
				bVert = true;
				break;
			case 1 : // search along the columns
				bVert = false;
				break;
			default: // taken from the area's shape
				bVert = nLookCol2 - nLookCol1 <= nLookRow2 - nLookRow1;
				break;
			}

		boolean bWild = nNearest == 2;
		boolean bLotus = calc.m_sheet.m_bLotusEvaluation;
		int nErr = bLotus ? 3 : 7;
		int nPos1 = nLookRow1, nPos2 = nLookCol1;
		// nSign flips each comparison, so a descending search (nNearest -1) uses the same binary
		// search as an ascending one.
		int nSign = (nNearest != -1) ? 1 : -1;
		CellItem cell;
		StringParser pPattern = null, pText = null;

		if (nNearest == 2)
			{
			// Both parsers are taken from the group's pool and must be released after the search.
			// They are released together below, whenever pPattern is set.
			pPattern = calc.m_calcEngine.m_group.getStringParser();
			pText = calc.m_calcEngine.m_group.getStringParser();
			}

		CellRow pRow = null;
		ValueArray pRowArr = null;
		CellItem[] pRowArray = null;

		if (bWasArray)
			{
			pRowArr = pLookArea.getEitherArray();
			if (!bVert)
				pRowArray = pRowArr.getRow( nPos1);
			}
		else
			{
			// For a sheet range the last row is clipped to the rows that exist. For a row search
			// the last column is clipped to that row's cells, and a missing row leaves an empty
			// span.
			if (nLookRow2 >= pLookSheet.getRowCount())
				nLookRow2 = pLookSheet.getRowCount() - 1;
			if (!bVert)
				{
				pRow = pLookSheet.getRow( nPos1);
				if (pRow == null)
					nLookCol2 = -1;
				else if (nLookCol2 >= pRow.getColCount())
					nLookCol2 = pRow.getColCount() - 1;
				}
			}
		int nMatch1 = -1, nMatch2 = -1;

		short nLookType = pLookUp.m_eType;
		// Exact matching applies to nNearest 0, and also to a lookup value of type 2 when
		// m_bLotusEvaluation is set.
		boolean bExact = nNearest == 0 || (nLookType == 2 && bLotus);
		boolean bNearest = !bExact && (nNearest == -1 || nNearest == 1);

		// An empty lookup value, or a logical one when m_bLotusEvaluation is set, is treated as
		// type 1 from here on, and pLookUp itself is retyped.
		if (pLookUp.isEmpty() || (bLotus && pLookUp.isLogical()))
			{
			nLookType = 1;
			pLookUp.setType( (short) 1);
			}

		if (nLookRow1 <= nLookRow2 && nLookCol1 <= nLookCol2)
			{
			// nearest match uses a binary search
			if (bNearest)
				if (bVert) nPos1 = (nLookRow1 + nLookRow2) /	2;
				else nPos2 = (nLookCol1 + nLookCol2) / 2;
			while (true)
				{
				cell = null;
				if (!bWasArray)
					{
					if (bNearest)
						{
						// skip to the nearest cell of the lookup value's type
						if (bVert)
							{
							// For the binary search the probe moves forward to the next nonempty
							// cell of the lookup value's type. If none lies ahead, it moves
							// backward from where it started. Finding no such cell leaves cell
							// null and ends the search.
							int n = nPos1;
							while (nPos1 <= nLookRow2 && cell == null)
								{
								pRow = pLookSheet.getUncheckedRow(nPos1);
								if (pRow == null ||	nPos2 >= pRow.getColCount()
									|| (cell = pRow.m_cells[nPos2]) == null
									|| cell.isEmpty() || pLookUp.getType() != cell.getType())
									{
									cell = null; nPos1++;
									}
								}
							if (nPos1 >= nLookRow2 && cell == null)
								{
								nPos1 = n;
								while (nPos1 >= nLookRow1 && cell == null)
									{
									pRow = pLookSheet.getUncheckedRow(nPos1);
									if (pRow == null	|| nPos2 >= pRow.getColCount()
										|| (cell = pRow.m_cells[nPos2]) == null
										|| cell.isEmpty() || pLookUp.getType() != cell.getType())
										{
										cell = null; nPos1--;
										}
									}
								}
							}
						else
							{
							int n = nPos2;
							while (nPos2 <= nLookCol2 && cell == null)
								{
								cell = pRow.m_cells[nPos2];
								if (cell == null || cell.isEmpty()
									|| pLookUp.getType() != cell.getType())
									{
									cell = null; nPos2++; }
								}
							if (nPos2 >= nLookCol2 && cell == null)
								{
								nPos2 = n;
								while (nPos2 >= nLookCol1 && cell == null)
									{
									cell = pRow.m_cells[nPos2];
									if (cell == null || cell.isEmpty()
										|| pLookUp.getType() != cell.getType())
										{
										cell = null; nPos2--;
										}
									}
								}
							}
						}
					else if (bVert)
						{
						pRow = pLookSheet.getUncheckedRow(nPos1);
						if (pRow == null || nPos2 >= pRow.getColCount() || (cell = pRow.m_cells[nPos2]) == null)
							cell = calc.m_empty;
						}
					else if ((cell = pRow.m_cells[nPos2]) == null)
						cell = calc.m_empty;
					}
				else
					{
					if (bVert)
						pRowArray = pRowArr.getRow(nPos1);
					// For arrays the probe reads the array element directly, with no skipping of
					// empty or differently typed items.
					cell = pRowArray[nPos2];
					}
				if (cell == null)
					break;
				if (bWild)
					{
					// A wildcard search matches only text cells, comparing through the pooled
					// pattern and text parsers.
					if (cell.isText() && strMatch(
						pPattern.init(pLookUp.m_text), pText.init(cell.m_text)))
						{
						nMatch1 = nPos1;
						nMatch2 = nPos2;
						break;
						}
					}
				else
					{
					short nItemType = cell.getType();
					if (!bExact)
						{
						assert bNearest;
						assert !cell.isEmpty();
						// A result at or above zero records a candidate, if the types fit, and
						// moves the low end past the probe. A result below zero moves the high end
						// before it. For example, searching 25 in 10,20,30 probes 20, keeps it,
						// then probes 30 and stops at 20.
						int nResult = ((bLotus && nLookType == 1 && nItemType == 2) ? 1
							: pLookUp.compare( cell, calc)) * nSign;
						if (nResult >= 0)
							{
							if (nResult != 0 ? nLookType == nItemType || nLookType == 1 && nItemType == 2
								: (nLookType == 2) == (nItemType == 2))
								{
								nMatch1 = nPos1;
								nMatch2 = nPos2;
								}
							if (bVert)
								nLookRow1 = nPos1 + 1;
							else
								nLookCol1 = nPos2 + 1;
							}
						else if (bVert)
							nLookRow2 = nPos1 - 1;
						else
							nLookCol2 = nPos2 - 1;
						if (bVert)
							{
							if (nLookRow1 > nLookRow2)
								break;
							nPos1 = (nLookRow1 + nLookRow2) / 2;
							continue;
							}
						if (nLookCol1 > nLookCol2)
							break;
						nPos2 = (nLookCol1 + nLookCol2) / 2;
						continue;
						}
					// An exact match needs the same type and an equal value. Type 2 values are
					// compared as plain text when m_bLotusEvaluation is set.
					if ((nLookType == nItemType)	 &&
						( bLotus && (nLookType == 2) ? pLookUp.m_text.equals(	cell.m_text)	: pLookUp.compare(cell, calc) == 0))
						{
						nMatch1 = nPos1;
						nMatch2 = nPos2;
						break;
						}
					}

				if (bVert ? ++nPos1 > nLookRow2 : ++nPos2 > nLookCol2)
					break;
				}
			}
		// The pooled parsers are released here, after the loop, since every exit of the search
		// passes through this point.
		if (pPattern != null)
			{
			calc.m_calcEngine.m_group.release( pText);
			calc.m_calcEngine.m_group.release( pPattern);
			}
		if (nMatch1 >= 0)
			{
			int nIndex;
			// A vertical search keeps the matched row and takes column nRetCol1 + nOffset, where a
			// negative offset means the last column. A horizontal search does the reverse. nIndex
			// counts the match from the start of the result area.
			if (bVert)
				{
				if (nOffset < 0)
					nOffset = nRetCol2 - nRetCol1;
				nMatch2 = nRetCol1 + nOffset;
				nIndex = nMatch1 - nRetRow1;
				}
			else
				{
				if (nOffset < 0)
					nOffset = nRetRow2 - nRetRow1;
				nMatch1 = nRetRow1 + nOffset;
				nIndex = nMatch2 - nRetCol1;
				}
			// A target outside the row and column limits keeps nErr, so the result becomes that
			// error.
			if (nMatch2 >= 0 && nMatch2 <= 32767 && nMatch1 >= 0
				&& nMatch1 <= 1073741823)
				{
				if (pRetArea.isEitherArray() && !bReturnIndex)
					pDest.copy( pRetArea.getEitherArray().getValue( nMatch1, nMatch2));
				else if (bReturnIndex)
					pDest.setValue( nIndex + 1);
				else
					pDest.setCell( pRetSheet, nMatch1, nMatch2);
				nErr = 0;
				}
			}
		if (nErr != 0)
			pDest.setError( ( short)nErr);
		}
	}
