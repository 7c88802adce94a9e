/*
 * Evaluates a family of spreadsheet statistics and matrix functions, choosing the branch by the
 * opcode byte given at construction. The four-argument evaluate serves functions with a variable
 * argument count, and the three-argument one serves the rest. Many opcodes create a helper
 * evaluator on the CalcState at first use and forward to it. The inline branches cover
 * least-squares regression by singular value decomposition and prediction from it, rank, percent
 * rank, median, mode, range probability, trimmed mean, percentile, quartile, transpose,
 * determinant, inverse and matrix product. Results go back into argument[n], and the Gauss-Jordan
 * pivot scratch arrays are shared through the CalcState.
 */
package formula;

import core.CellItem;
import core.ValueArray;

public class ArrayFunctionEvaluator extends BaseFunction
{
	/**
	 * Selects the branch in both evaluate overloads, and one value means different work in each.
	 * For example, 2 is the exponential regression with four arguments but forwards to
	 * cs.linearForecastEvaluator with three. The prediction branch changes it for the length of
	 * one nested call.
	 */
	byte opcode;
	/**
	 * Builds one instance per function number through the public constructor, so super(nFunc) runs
	 * for each. The local af only serves to set the flags of the newest instance before the next
	 * line replaces it. Several function numbers share an opcode, as 49 and 311 both take 0. The
	 * entries given extraFlags 16 also take flags 4144 instead of 4128.
	 */
	ArrayFunctionEvaluator()
	{
		ArrayFunctionEvaluator af;
		af = new ArrayFunctionEvaluator((short)49,(byte)0);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)311,(byte)0);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)315,(byte)1);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)309,(byte)2);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)314,(byte)3);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)307,(byte)4);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)308,(byte)5);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)312,(byte)6);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)313,(byte)7);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)325,(byte)8);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)326,(byte)9);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)331,(byte)10);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)328,(byte)11);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)329,(byte)21);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)327,(byte)12);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)252,(byte)13);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)50,(byte)1);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)51,(byte)2);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)52,(byte)3);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)216,(byte)4);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)317,(byte)5);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)330,(byte)6);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)319,(byte)7);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)320,(byte)8);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)322,(byte)9);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)323,(byte)10);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)227,(byte)11);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)362,(byte)12);
		af.flags = 4144;
		af.extraFlags = 16;
		af = new ArrayFunctionEvaluator((short)363,(byte)13);
		af.flags = 4144;
		af.extraFlags = 16;
		af = new ArrayFunctionEvaluator((short)269,(byte)14);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)318,(byte)15);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)361,(byte)16);
		af.flags = 4144;
		af.extraFlags = 16;
		af = new ArrayFunctionEvaluator((short)364,(byte)17);
		af.flags = 4144;
		af.extraFlags = 16;
		af = new ArrayFunctionEvaluator((short)366,(byte)18);
		af.flags = 4144;
		af.extraFlags = 16;
		af = new ArrayFunctionEvaluator((short)365,(byte)19);
		af.flags = 4144;
		af.extraFlags = 16;
		af = new ArrayFunctionEvaluator((short)367,(byte)20);
		af.flags = 4144;
		af.extraFlags = 16;
		af = new ArrayFunctionEvaluator((short)83,(byte)14);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)163,(byte)15);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)164,(byte)16);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)165,(byte)17);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)303,(byte)20);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)304,(byte)19);
		af.flags = 4128;
		af = new ArrayFunctionEvaluator((short)305,(byte)18);
		af.flags = 4128;
	}
	/**
	 * nFunc goes to BaseFunction and op is kept as the branch selector. op is not checked, and an
	 * opcode with no case makes both evaluate methods return without writing anything.
	 */
	public ArrayFunctionEvaluator(short nFunc,byte op)
	{
		super(nFunc);
		opcode = op;
	}
	/**
	 * argument[n] holds the first argument and receives the result, argument[n + 1] onward hold
	 * the rest, and argCount tells how many were given.
	 */
	@Override
	public void evaluate(CalcState cs,EvalArgument[] argument,int n,int argCount)
	{
		// set for the exponential (logarithmic) variants of the regression functions
		boolean fLn = false;
		// Cases 2 and 3 set fLn and fall through into 0 and 1. The exponential variants therefore
		// run the same code as the linear ones, with the logarithm and exponential steps switched
		// on.
		switch (opcode)
		{
		case 2:
			fLn = true;
		case 0:
		{
			EvalArgument output = argument[n];
			EvalArgument knownX = argument[n + 1];
			EvalArgument constArg = argument[n + 2];
			EvalArgument statsArg = argument[n + 3];
			// Makes the known y values writable. Row 0 of this array later holds the y values laid
			// out in one row and finally the results, so output is both input and result.
			output.checkRWArray();
			// A constant or statistics argument that is given must pass one of the two logical
			// checks. Otherwise the branch writes no new result and returns at the end of the
			// case.
			if ((argCount < 3 || constArg.checkLogicalWithDefaultValue(cs,true,true) || constArg.checkLogicalWithDefaultValue(cs,false,false))
					&& (argCount < 4 || statsArg.checkLogicalWithDefaultValue(cs,true,true) || statsArg.checkLogicalWithDefaultValue(cs,false,false)))
			{
				ValueArray va = output.m_rwArray;
				int nRows = va.getRowCount();
				int nCols = va.getColCount();
				// The array gets three rows wide enough for all points. Row 0 takes the y values
				// that svbksub reads and that are then read back as coefficients, and row 2 takes
				// a kept copy of y for the statistics.
				va.setSize(3,nCols * nRows);
				int nPoints;
				// A y array with several rows is laid out along row 0 in row-major order, cell (r,
				// c) going to column c + r * nCols. For a 2×2 y of a, b / c, d, row 0 becomes a,
				// b, c, d. A single-row y is already in that form.
				if (nRows > 1)
				{
					nPoints = nRows;
					va.setSize(3,nCols * nPoints);
					CellItem[] destRow = va.getRow(0);
					for (int c = 0; c < nCols; c++)
					{
						for (int r = 0; r < nPoints; r++)
						{
							destRow[c + r * nCols].copy(va.getValue(r,c));
						}
					}
				}
				else
				{
					nPoints = nCols;
				}
				// row 2 keeps the known y values
				CellItem[] sourceRow = va.m_rows[0];
				CellItem[] yRow = va.m_rows[2];
				for (int k = nCols * nRows; k-- > 0; )
				{
					yRow[k].copy(sourceRow[k]);
				}
				ValueArray xArray;
				int nX;
				// Known x is checked against the shape of y: a matrix y needs the same cell count,
				// a column y the same row count, and a row y the same column count. A non-array x
				// gives error 3 and a mismatch gives error 4.
				if (argCount >= 2 && !knownX.isEmpty())
				{
					if (!knownX.checkRWArray())
					{
						setArgError(output,3);
						return;
					}
					xArray = knownX.m_rwArray;
					int xRows = xArray.getRowCount();
					nX = xArray.getColCount();
					if (nCols > 1 && nRows > 1 && nX * xRows != nCols * nRows
							|| nCols == 1 && nRows != xRows || nRows == 1 && nCols != nX)
					{
						setArgError(output,4);
						return;
					}
					// Here each x counts as one variable, so it is flattened into a single column
					// in row-major order; a row x0, x1, x2 becomes the column x0; x1; x2. The
					// loops run backwards because target row c + r * nX is never below r, so no
					// source cell is overwritten before it is read.
					if (nCols > 1 && nRows > 1 && nX > 1 || nCols > 1 && nRows == 1 && xRows == 1)
					{
						xArray.setSize(xRows * nX,1);
						for (int r = xRows - 1; r >= 0; r--)
						{
							for (int c = nX - 1; c >= 0; c--)
							{
								xArray.getValue(c + r * nX,0).copy(xArray.getValue(r,c));
							}
						}
						nX = 1;
					}
					else if (nRows == 1 && xRows > 1)
					{
						// A row of y takes one variable from each row of x: x is turned so that
						// each variable is a column.
						ValueArray turned = new ValueArray(nX,xRows);
						for (int r = 0; r < xRows; r++)
						{
							for (int c = 0; c < nX; c++)
							{
								turned.getValue(c,r).copy(xArray.getValue(r,c));
							}
						}
						xArray.copy(turned);
						nX = xRows;
					}
				}
				else
				{
					// Without known x, x is the sequence 1, 2, 3, … in a single column, one number
					// per y value in the row-major order used above.
					nX = 1;
					xArray = knownX.makeRWArray(nPoints * nCols,1);
					CellItem[][] xRows = xArray.m_rows;
					for (int k = nPoints * nCols; k > 0; k--)
					{
						xRows[k - 1][0].setValue(k);
					}
				}
				if (nRows > 1)
				{
					// nPoints now counts every y value for both layouts: a 3×2 y gives 6 and a 1×4
					// y gives 4.
					nPoints *= nCols;
				}
				// The constant is fitted unless a third argument is given whose number is not
				// exactly 1. The statistics block is produced only when a fourth argument equals
				// 1.
				boolean bIntercept = !(argCount >= 3 && constArg.m_nNumber != 1.0);
				boolean bStats = argCount >= 4 && statsArg.m_nNumber == 1.0;
				// A column of ones is appended as the last x column, so the constant's coefficient
				// comes last in the solution; nX now counts that column.
				if (bIntercept)
				{
					xArray.setSize(nPoints,nX + 1);
					for (int r = 0; r < nPoints; r++)
					{
						xArray.getValue(r,nX).setValue(1.0);
					}
					nX++;
				}
				// rows from copyStart on keep a copy of the x values for the fitted values
				int copyStart = nPoints + nX + 2;
				// Growing and then shrinking keeps rows reachable past the logical size nPoints.
				// After svd the code reads row nPoints as the weights and rows nPoints + 1 to
				// nPoints + nX as the matrix V, so the copies start after them with one row to
				// spare.
				xArray.setSize(copyStart + nPoints,nX);
				xArray.setSize(nPoints,nX);
				// Every y and every x must be a number, else error 3. The x rows are copied now
				// because rows 0 to nPoints - 1 go into svd and rows 0 to nX - 1 later hold the
				// covariance matrix.
				for (int r = 0; r < nPoints; r++)
				{
					CellItem ci = va.getValue(2,r);
					if (!ci.isNumber())
					{
						setArgError(output,3);
						return;
					}
					if (fLn)
					{
						if (ci.m_nNumber <= 0.0)
						{
							setArgError(output,6);
							return;
						}
						// The exponential fit regresses ln(y), so every y must be positive or
						// error 6 is returned. Row 0 takes ln(y) too, as svbksub reads y there.
						va.getValue(0,r).m_nNumber = ci.m_nNumber = Math.log(ci.m_nNumber);
					}
					CellItem[] row = xArray.getRow(r);
					CellItem[] copyRow = xArray.getRow(r + copyStart);
					for (int c = 0; c < nX; c++)
					{
						if (!row[c].isNumber())
						{
							setArgError(output,3);
							return;
						}
						copyRow[c].copy(row[c]);
					}
				}
				// A nonzero return from svd is reported as error 6 in a 1×1 result.
				if (MathUtil.LinearSolver.svd(xArray) != 0)
				{
					setArgError(output,6);
					return;
				}
				// Weights below 1e-12 of the largest are set to zero: with a largest weight of 5,
				// anything under 5e-12 is dropped. The zeroed row is passed to svbksub, and the
				// covariance loop below skips zero weights instead of dividing by them.
				double maxWeight = 0.0;
				CellItem[] weightRow = xArray.getRow(nPoints);
				for (int c = 0; c < nX; c++)
				{
					double abs = Math.abs(weightRow[c].m_nNumber);
					if (abs > maxWeight)
					{
						maxWeight = abs;
					}
				}
				double threshold = maxWeight * 1e-12;
				for (int c = 0; c < nX; c++)
				{
					if (Math.abs(weightRow[c].m_nNumber) < threshold)
					{
						weightRow[c].m_nNumber = 0.0;
					}
				}
				// Afterwards row 0 of va is read as the coefficients in x column order, with the
				// constant column's coefficient last.
				MathUtil.LinearSolver.svbksub(xArray,va);
				// Without statistics only the coefficient row is returned. A fit without the
				// constant gets a zero placeholder in the last slot, so the layout is the same
				// either way.
				if (!bStats)
				{
					if (!bIntercept)
					{
						nX++;
					}
					va.setSize(1,nX);
					if (!bIntercept)
					{
						va.getValue(0,nX - 1).setValue(0.0);
					}
					// Reverses every coefficient except the last, so the x coefficients run from
					// the last x column to the first, followed by the constant: b1, b2, a becomes
					// b2, b1, a. The prediction branch indexes them in that order.
					CellItem[] coefRow = va.getRow(0);
					for (int lo = 0,hi = nX - 2; lo < hi; hi--, lo++)
					{
						CellItem ci = coefRow[hi];
						coefRow[hi] = coefRow[lo];
						coefRow[lo] = ci;
					}
					// The exponential fit turns the coefficients back from logarithms. The zero
					// placeholder of a fit without constant becomes exp(0) = 1.
					if (fLn)
					{
						for (int c = 0; c < nX; c++)
						{
							CellItem ci = va.getValue(0,c);
							ci.m_nNumber = Math.exp(ci.m_nNumber);
						}
					}
					return;
				}
				double sumY = 0.0;
				double sumYY = 0.0;
				double sumResidual = 0.0;
				CellItem[] yVal = va.getRow(2);
				CellItem[] coefVal = va.getRow(0);
				// The mean of y comes first: with the constant, sumYY sums the squared deviations
				// from it, which keep the digits that raw squares lose on numbers of large magnitude.
				for (int r = 0; r < nPoints; r++)
				{
					sumY += yVal[r].m_nNumber;
				}
				double meanY = bIntercept ? sumY / nPoints : 0.0;
				// Each fitted value is the dot product of a saved x row with the coefficients in
				// solution order, constant column included.
				for (int r = 0; r < nPoints; r++)
				{
					double fit = 0.0;
					double y = yVal[r].m_nNumber;
					CellItem[] row = xArray.getRow(copyStart + r);
					for (int c = 0; c < nX; c++)
					{
						fit += row[c].m_nNumber * coefVal[c].m_nNumber;
					}
					sumYY += (y - meanY) * (y - meanY);
					double residual = y - fit;
					sumResidual += residual * residual;
				}
				// The result grows to five rows. xArray rows 0 to nX - 1 are overwritten with the
				// symmetric matrix V W^-2 V^T, built from the V rows at vStart and the weights.
				// When no weight was zeroed this is the inverse of X transposed times X, and its
				// diagonal scales each coefficient's standard error.
				va.setSize(5,nX);
				int vStart = nPoints + 1;
				for (int r = 0; r < nX; r++)
				{
					for (int c = 0; c <= r; c++)
					{
						double cov = 0.0;
						for (int k = 0; k < nX; k++)
						{
							if (weightRow[k].m_nNumber != 0.0)
							{
								cov += xArray.getValue(vStart + r,k).m_nNumber * xArray.getValue(vStart + c,k).m_nNumber
										/ (weightRow[k].m_nNumber * weightRow[k].m_nNumber);
							}
						}
						CellItem ci = xArray.getValue(r,c);
						xArray.getValue(c,r).m_nNumber = cov;
						ci.m_nNumber = cov;
					}
				}
				// With a single fitted column the statistics still need column 1 in rows 2 to 4,
				// so the result is widened to two columns.
				if (nX < 2)
				{
					va.setSize(5,2);
				}
				// The standard error of the estimate uses nPoints - nX degrees of freedom, where
				// nX includes the constant column; 5 points with one x and a constant give 3. When
				// nPoints equals nX the division is by zero and yields infinity or NaN.
				double stdError = Math.sqrt(sumResidual / (nPoints - nX));
				va.getValue(2,1).setValue(stdError);
				for (int c = 0; c < nX; c++)
				{
					va.getValue(1,c).setValue(Math.sqrt(xArray.getValue(c,c).m_nNumber) * stdError);
				}
				// Row 2 holds r squared and the standard error, row 3 the F value and the degrees
				// of freedom, and row 4 the regression and residual sums of squares, each pair in
				// columns 0 and 1.
				va.getValue(3,1).setValue(nPoints - nX);
				// This is the total sum of squares about the mean, or about zero for a fit without
				// the constant. Its split into regression and residual parts is written to row 4.
				double sumSquares = sumYY;
				va.getValue(4,0).setValue(sumSquares - sumResidual);
				va.getValue(4,1).setValue(sumResidual);
				// When the total sum of squares is zero, as with all y equal, the ratio is
				// infinite or NaN and r squared is taken as 1.
				double rSquared = 1.0 - sumResidual / sumSquares;
				if (Double.isInfinite(rSquared) || Double.isNaN(rSquared))
				{
					rSquared = 1.0;
				}
				va.getValue(2,0).setValue(rSquared);
				// F divides r squared per regression degree of freedom by the unexplained share
				// per residual degree. With r squared 0.9, a constant, one x and 5 points, F is
				// 0.9 / 1 / (0.1 / 3) = 27. An r squared within 1e-12 of 1 gives error 6 instead
				// of dividing by a near-zero value.
				if (Math.abs(1.0 - rSquared) > 1e-12)
				{
					va.getValue(3,0).setValue(rSquared / (nX - (bIntercept ? 1 : 0)) / ((1.0 - rSquared) / (nPoints - nX)));
				}
				else
				{
					va.getValue(3,0).setError((short)6);
				}
				// A fit without constant gets a zero constant slot whose standard error is error
				// 7.
				if (!bIntercept)
				{
					nX++;
					va.setSize(5,nX);
					va.getValue(0,nX - 1).setValue(0.0);
					va.getValue(1,nX - 1).setError((short)7);
				}
				CellItem[] coefRow = va.getRow(0);
				CellItem[] errorRow = va.getRow(1);
				// The standard errors are reversed together with the coefficients, so each one
				// stays under its coefficient.
				for (int lo = 0,hi = nX - 2; lo < hi; hi--, lo++)
				{
					CellItem ci = coefRow[hi];
					coefRow[hi] = coefRow[lo];
					coefRow[lo] = ci;
					CellItem ci2 = errorRow[hi];
					errorRow[hi] = errorRow[lo];
					errorRow[lo] = ci2;
				}
				// Only row 0 is exponentiated; the standard errors stay on the logarithmic scale.
				if (fLn)
				{
					for (int c = 0; c < nX; c++)
					{
						CellItem ci = va.getValue(0,c);
						ci.m_nNumber = Math.exp(ci.m_nNumber);
					}
				}
				// Columns past 1 in rows 2 to 4 hold no statistic and get error 7.
				for (int c = 2; c < nX; c++)
				{
					va.getValue(2,c).setError((short)7);
					va.getValue(3,c).setError((short)7);
					va.getValue(4,c).setError((short)7);
				}
			}
			return;
		}
		case 3:
			fLn = true;
		case 1:
		{
			EvalArgument output = argument[n];
			EvalArgument knownX = argument[n + 1];
			EvalArgument newX = argument[n + 2];
			EvalArgument constArg = argument[n + 3];
			// Prediction reuses the regression. It completes and checks the x arrays, rewrites the
			// argument slots into the form the regression case takes, runs it, and then evaluates
			// the fitted model at each new x.
			if (output.checkRWArray() && (argCount < 4 || constArg.checkLogicalWithDefaultValue(cs,true,true)
					|| constArg.checkLogicalWithDefaultValue(cs,false,false)))
			{
				ValueArray va = output.m_rwArray;
				int nRows = va.getRowCount();
				int nCols = va.getColCount();
				int xRows = 0;
				int xCols = 0;
				if (argCount >= 2 && !knownX.isEmpty())
				{
					if (!knownX.checkRWArray())
					{
						return;
					}
					xRows = knownX.m_rwArray.getRowCount();
					xCols = knownX.m_rwArray.getColCount();
				}
				ValueArray xArray = knownX.m_rwArray;
				// Without known x, the generated x has the shape of y and counts 1, 2, 3, … in
				// row-major order; a 2×3 y gets 1, 2, 3 in its first row and 4, 5, 6 in its
				// second.
				if (xRows == 0)
				{
					xArray = knownX.makeRWArray(nRows,nCols);
					for (int r = 0; r < nRows; r++)
					{
						CellItem[] row = xArray.getRow(r);
						for (int c = 0; c < nCols; c++)
						{
							row[c].setValue(r * nCols + c + 1);
						}
					}
					xRows = nRows;
					xCols = nCols;
				}
				int newRows = 0;
				int newCols = 0;
				if (argCount >= 3 && !newX.isEmpty())
				{
					if (!newX.checkRWArray())
					{
						return;
					}
					newRows = newX.m_rwArray.getRowCount();
					newCols = newX.m_rwArray.getColCount();
				}
				// Without new x, predictions are made at the known x values, so a copy of them
				// fills the new x slot.
				if (newRows == 0)
				{
					ValueArray copy = newX.makeRWArray(xRows,xCols);
					for (int r = 0; r < xRows; r++)
					{
						CellItem[] destRow = copy.getRow(r);
						CellItem[] sourceRow = xArray.getRow(r);
						for (int c = 0; c < xCols; c++)
						{
							destRow[c].copy(sourceRow[c]);
						}
					}
					newRows = xRows;
					newCols = xCols;
				}
				ValueArray newArray = newX.m_rwArray;
				// For a row y, the new x needs the known x's row count and the known x needs y's
				// column count. For a column y, the new x needs the known x's column count and the
				// known x needs y's row count. A matrix y needs the same cell count in the known
				// x. Any other shape gives error 4.
				if (nRows == 1 && (newRows != xRows || xCols != nCols)
						|| nCols == 1 && (newCols != xCols || xRows != nRows)
						|| nRows > 1 && nCols > 1 && nCols * nRows != xCols * xRows)
				{
					setArgError(output,4);
					return;
				}
				// Every new x must be a number, else error 6; this check runs before any slot is
				// rewritten.
				for (int r = 0; r < newRows; r++)
				{
					CellItem[] row = newArray.getRow(r);
					for (int c = 0; c < newCols; c++)
					{
						if (!row[c].isNumber())
						{
							setArgError(output,6);
							return;
						}
					}
				}
				// the new x argument slot is reused as the constant flag of the regression
				newX.m_rwArray = null;
				newX.clear();
				// With four arguments the flag goes into the emptied new x slot, where the
				// regression reads its constant argument, and argCount drops to 3. With three
				// arguments it drops to 2, so the slot is ignored. The statistics slot is never
				// reached, so only coefficients come back.
				if (argCount == 4)
				{
					newX.setValue(constArg.m_nNumber != 0.0);
					argCount = 3;
				}
				else if (argCount == 3)
				{
					argCount = 2;
				}
				// The opcode is switched to the regression case for the nested call and restored
				// afterwards, so this instance keeps its opcode for later calls.
				byte savedOpcode = opcode;
				opcode = (byte)(fLn ? 2 : 0);
				evaluate(cs,argument,n,argCount);
				opcode = savedOpcode;
				// The regression reports failure either as an error on output or, through
				// setArgError, as a 1×1 array whose first cell is an error. In both cases that
				// error stays as the result.
				if (!output.isError() && (!output.isEitherArray() || !output.getEitherArray().getValue(0,0).isError()))
				{
					// The coefficient array moves to knownX, and output takes knownX's array
					// object before makeRWArray sizes the result. A column y gives one result
					// column, a row y one result row, and a matrix y the shape of the new x.
					ValueArray coefArray = output.m_rwArray;
					output.m_rwArray = knownX.m_rwArray;
					knownX.m_rwArray = coefArray;
					int outRows = nRows != 1 ? newRows : 1;
					int outCols = nCols != 1 ? newCols : 1;
					ValueArray result = output.makeRWArray(outRows,outCols);
					// A matrix y was fitted as one flattened variable, so coef holds only slope
					// and constant. Otherwise the coefficients are in reverse x order with the
					// constant at index last, so coef[last - (k + 1)] pairs with the k-th x: with
					// b2, b1, a, x column 0 takes b1.
					boolean bMatrix = nRows > 1 && nCols > 1;
					CellItem[] coef = coefArray.getRow(0);
					int last = coefArray.getColCount() - 1;
					for (int r = 0; r < outRows; r++)
					{
						for (int c = 0; c < outCols; c++)
						{
							double sum = 0.0;
							double value;
							// The exponential model multiplies the powers coefficient ^ x and then
							// the constant; one coefficient 2 with x = 3 and constant 5 gives 40.
							// The linear model instead adds coefficient × x terms and the
							// constant.
							if (fLn)
							{
								double product = 1.0;
								if (bMatrix)
								{
									value = Math.pow(coef[0].m_nNumber,newArray.getValue(r,c).m_nNumber) * coef[1].m_nNumber;
								}
								else
								{
									if (nCols == 1)
									{
										for (int k = 0; k < last; k++)
										{
											product *= Math.pow(coef[last - (k + 1)].m_nNumber,newArray.getValue(r,k).m_nNumber);
										}
									}
									else
									{
										for (int k = 0; k < last; k++)
										{
											product *= Math.pow(coef[last - (k + 1)].m_nNumber,newArray.getValue(k,c).m_nNumber);
										}
									}
									value = product * coef[last].m_nNumber;
								}
							}
							else if (bMatrix)
							{
								value = coef[0].m_nNumber * newArray.getValue(r,c).m_nNumber + coef[1].m_nNumber;
							}
							else
							{
								if (nCols == 1)
								{
									for (int k = 0; k < last; k++)
									{
										sum += coef[last - (k + 1)].m_nNumber * newArray.getValue(r,k).m_nNumber;
									}
								}
								else
								{
									for (int k = 0; k < last; k++)
									{
										sum += coef[last - (k + 1)].m_nNumber * newArray.getValue(k,c).m_nNumber;
									}
								}
								value = sum + coef[last].m_nNumber;
							}
							result.getValue(r,c).setValue(value);
						}
					}
				}
			}
			return;
		}
		case 4:
		{
			// The range collector is created once per CalcState and shared by the rank, median,
			// percent-rank, trimmed-mean, percentile and quartile paths.
			if (cs.rangeEvaluator == null)
			{
				cs.rangeEvaluator = new RangeEvaluator();
			}
			EvalArgument ev = argument[n];
			EvalArgument ref = argument[n + 1];
			EvalArgument order = argument[n + 2];
			boolean bAscending = false;
			// A given order must be a number. A nonzero order sets bAscending, and sortRange
			// receives its negation.
			if (argCount == 3)
			{
				if (!order.checkNumber(cs))
				{
					cs.setArgsError(argCount);
					return;
				}
				bAscending = order.m_nNumber != 0.0;
			}
			ref.checkArrayRange();
			// A read-only array of values to rank is copied into a writable array, so the ranks
			// can be written over its cells. Every cell must be a number, else error 6.
			boolean bArray = ev.isROArray() || ev.isRWArray();
			ValueArray va = null;
			if (!bArray && !ev.checkNumber(cs))
			{
				if (!ev.checkNumber(cs))
				{
					cs.setArgsError(argCount);
					return;
				}
			}
			else if (bArray)
			{
				if (ev.isROArray())
				{
					if (ev.m_roArray == ev.m_rwArray || ev.m_rwArray == null)
					{
						ev.m_rwArray = new ValueArray();
					}
					ev.m_rwArray.copy(ev.m_roArray);
				}
				va = ev.m_rwArray;
				for (int r = 0; r < va.getRowCount(); r++)
				{
					for (int c = 0; c < va.getColCount(); c++)
					{
						if (!va.getValue(r,c).checkNumber(cs.m_sheet.getBook().getGroup()))
						{
							ev.setError((short)6);
							return;
						}
					}
				}
				ev.m_eType = 10;
			}
			else if (!ev.isNumber())
			{
				ev.setError((short)7);
				return;
			}
			((RangeEvaluator)cs.rangeEvaluator).evaluate(cs,argument,n + 1,1);
			// The collector has placed the reference's values in row 0 of ref's writable array,
			// with valueCount giving how many.
			if (ref.isError())
			{
				ev.setError((short)ref.m_nNumber);
				return;
			}
			// The rank is the 1-based position of the first sorted value exactly equal to x, so
			// equal values share the best rank: if sorting gives 9, 7, 7, 3, the value 7 gets 2. A
			// value that is not present gets error 7. A scalar returns after its single cell.
			int count = ((RangeEvaluator)cs.rangeEvaluator).valueCount;
			if (count > 0)
			{
				CellItem[] values = ref.m_rwArray.getRow(0);
				sortRange(values,count,!bAscending);
				int r = 0;
				while (!bArray || r < va.getRowCount())
				{
					for (int c = 0; !bArray || c < va.getColCount(); c++)
					{
						CellItem ci = bArray ? va.getValue(r,c) : ev;
						double x = ci.m_nNumber;
						int pos;
						for (pos = 0; pos < count && values[pos].m_nNumber != x; pos++)
						{
						}
						if (pos >= count)
						{
							ci.setError((short)7);
							if (!bArray)
							{
								return;
							}
						}
						else
						{
							ci.setValue(pos + 1);
							if (!bArray)
							{
								return;
							}
						}
					}
					r++;
				}
				return;
			}
			// When no values were collected, the reference's error is passed on, or else the
			// result is error 3.
			if (ref.isError())
			{
				ev.setError((short)ref.m_nNumber);
				return;
			}
			ev.setError((short)3);
			return;
		}
		case 5:
		{
			EvalArgument xRange = argument[n];
			EvalArgument probRange = argument[n + 1];
			EvalArgument lower = argument[n + 2];
			EvalArgument upper = argument[n + 3];
			// Both ranges are made writable and the lower limit must be a number. An upper limit
			// is read only with four arguments; without one the range is the single value lower.
			if (xRange.checkRWArray() && probRange.checkRWArray() && lower.checkNumber(cs)
					&& (argCount < 4 || upper.checkNumber(cs)))
			{
				ValueArray xs = xRange.m_rwArray;
				ValueArray ps = probRange.m_rwArray;
				int xRows = xs.getRowCount();
				int pRows = ps.getRowCount();
				int xCols = xs.getColCount();
				int pCols = ps.getColCount();
				// Only the cell counts must match, not the shapes. Both ranges are walked in
				// row-major order with separate indices, so a 1×3 and a 3×1 range pair cell by
				// cell. Unequal counts give error 7.
				if (xRows * xCols != pRows * pCols)
				{
					xRange.setError((short)7);
					return;
				}
				double low = lower.m_nNumber;
				double high = argCount != 4 ? lower.m_nNumber : upper.m_nNumber;
				int xr = 0;
				int xc = 0;
				int pr = 0;
				int pc = 0;
				double total = 0.0;
				double inRange = 0.0;
				while (true)
				{
					CellItem x = xs.getValue(xr,xc);
					CellItem p = ps.getValue(pr,pc);
					// A non-number in either range, or a probability outside (0, 1], ends the walk
					// with error 6.
					if (!x.isNumber() || !p.isNumber() || p.m_nNumber <= 0.0 || p.m_nNumber > 1.0)
					{
						break;
					}
					double prob = ps.getValue(pr,pc).m_nNumber;
					total += prob;
					double xValue = x.m_nNumber;
					// The probabilities of x values within [low, high] are summed: x values 1, 2,
					// 3 with probabilities 0.2, 0.5, 0.3 and limits 2 to 3 give 0.8.
					if (xValue >= low && xValue <= high)
					{
						inRange += prob;
					}
					if (++xc >= xCols)
					{
						xc = 0;
						if (++xr >= xRows)
						{
							// After the last x the probabilities must total 1 within 1e-14, else
							// error 6.
							if (!(total < 0.99999999999999) && !(total > 1.00000000000001))
							{
								xRange.setValue(inRange);
								return;
							}
							xRange.setError((short)6);
							return;
						}
					}
					if (++pc >= pCols)
					{
						pc = 0;
						pr++;
					}
				}
				xRange.setError((short)6);
				return;
			}
			// An argument that failed its check has its error passed on through propagateError.
			cs.propagateError(argCount,n);
			return;
		}
		case 6:
		{
			if (cs.modeRangeEvaluator == null)
			{
				cs.modeRangeEvaluator = new ModeRangeEvaluator();
			}
			EvalArgument ev = argument[n];
			EvalArgument sorted = argument[n + 1];
			((ModeRangeEvaluator)cs.modeRangeEvaluator).evaluate(cs,argument,n,argCount);
			// The collector left the numbers in row 0 of ev's array in input order. The next
			// argument slot takes a sorted copy, so that input order survives for breaking ties.
			if (ev.isError())
			{
				return;
			}
			int count = ev.m_rwArray.getColCount();
			if (count > 0)
			{
				sorted.makeRWArray().copy(ev.m_rwArray);
				CellItem[] values = sorted.m_rwArray.getRow(0);
				sortRange(values,count,false);
				// Walks the sorted values, counting runs of equal neighbours. maxRun starts at 1,
				// so a value seen once never counts, and ties counts how many values reach the
				// longest run; with 1, 2, 2, 3, 3 both 2 and 3 reach 2, so ties ends at 2.
				int ties = 0;
				int run = 0;
				int maxRun = 1;
				double mode = 0.0;
				for (int k = 0; k < count; k++)
				{
					if (k != 0 && values[k].m_nNumber == values[k - 1].m_nNumber)
					{
						if (++run == maxRun)
						{
							ties++;
						}
						else if (run > maxRun)
						{
							maxRun = run;
							ties = 1;
							mode = values[k].m_nNumber;
						}
					}
					else
					{
						run = 1;
					}
				}
				// If no value repeats, maxRun stays 1 and the result is error 7.
				if (maxRun > 1)
				{
					if (ties == 1)
					{
						ev.setValue(mode);
						return;
					}
					// several values share the longest run: take the one that comes first in the input
					CellItem[] original = ev.m_rwArray.getRow(0);
					// first starts at the last index and only moves lower. For input 3, 1, 3, 1
					// both values run to 2, and 3 wins with first index 0.
					int first = count - 1;
					for (int k = 0; k < count; k++)
					{
						if (k != 0 && values[k].m_nNumber == mode)
						{
							if (++run == maxRun)
							{
								for (int j = 0; j < count; j++)
								{
									if (original[j].m_nNumber == mode)
									{
										if (j < first)
										{
											first = j;
										}
										break;
									}
								}
							}
						}
						else
						{
							mode = values[k].m_nNumber;
							run = 1;
						}
					}
					ev.setValue(ev.m_rwArray.getValue(0,first).m_nNumber);
					return;
				}
			}
			ev.setError((short)7);
			return;
		}
		// Opcodes 7 to 10 and 12 to 20 each forward to a helper that is created on the CalcState
		// at first use and reused by later calls.
		case 7:
			if (cs.geoMeanEvaluator == null)
			{
				cs.geoMeanEvaluator = new GeoMeanEvaluator();
			}
			((GeoMeanEvaluator)cs.geoMeanEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 8:
			if (cs.harmonicMeanEvaluator == null)
			{
				cs.harmonicMeanEvaluator = new HarmonicMeanEvaluator();
			}
			((HarmonicMeanEvaluator)cs.harmonicMeanEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 9:
			if (cs.kurtosisEvaluator == null)
			{
				cs.kurtosisEvaluator = new KurtosisEvaluator();
			}
			((KurtosisEvaluator)cs.kurtosisEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 10:
			if (cs.skewnessEvaluator == null)
			{
				cs.skewnessEvaluator = new SkewnessEvaluator();
			}
			((SkewnessEvaluator)cs.skewnessEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 11:
		{
			if (cs.rangeEvaluator == null)
			{
				cs.rangeEvaluator = new RangeEvaluator();
			}
			EvalArgument ev = argument[n];
			((RangeEvaluator)cs.rangeEvaluator).evaluate(cs,argument,n,argCount);
			if (!ev.isError())
			{
				int count = ev.m_rwArray.getColCount();
				if (count > 0)
				{
					sortRange(ev.m_rwArray.getRow(0),count,false);
					// An odd count takes the middle sorted value, and an even count averages the
					// two middle ones, so 1, 3, 5, 9 gives (3 + 5) / 2 = 4. With nothing collected
					// the result is error 6.
					if ((count & 1) == 1)
					{
						ev.setValue(ev.m_rwArray.getValue(0,count / 2).m_nNumber);
						return;
					}
					int mid = count / 2;
					ev.setValue((ev.m_rwArray.getValue(0,mid).m_nNumber + ev.m_rwArray.getValue(0,mid - 1).m_nNumber) / 2.0);
					return;
				}
				if (!ev.isError())
				{
					ev.setError((short)6);
				}
			}
			return;
		}
		case 12:
			if (cs.maxAEvaluator == null)
			{
				cs.maxAEvaluator = new MaxAEvaluator();
			}
			((MaxAEvaluator)cs.maxAEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 13:
			if (cs.minAEvaluator == null)
			{
				cs.minAEvaluator = new MinAEvaluator();
			}
			((MinAEvaluator)cs.minAEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 14:
			if (cs.avgDevEvaluator == null)
			{
				cs.avgDevEvaluator = new AvgDevEvaluator();
			}
			((AvgDevEvaluator)cs.avgDevEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 15:
			if (cs.devSqEvaluator == null)
			{
				cs.devSqEvaluator = new DevSqEvaluator();
			}
			((DevSqEvaluator)cs.devSqEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 16:
			if (cs.averageAEvaluator == null)
			{
				cs.averageAEvaluator = new AverageAEvaluator();
			}
			((AverageAEvaluator)cs.averageAEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 17:
			if (cs.stdevPAEvaluator == null)
			{
				cs.stdevPAEvaluator = new StdevPAEvaluator();
			}
			((StdevPAEvaluator)cs.stdevPAEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 18:
			if (cs.stdevAEvaluator == null)
			{
				cs.stdevAEvaluator = new StdevAEvaluator();
			}
			((StdevAEvaluator)cs.stdevAEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 19:
			if (cs.varPAEvaluator == null)
			{
				cs.varPAEvaluator = new VarPAEvaluator();
			}
			((VarPAEvaluator)cs.varPAEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 20:
			if (cs.varAEvaluator == null)
			{
				cs.varAEvaluator = new VarAEvaluator();
			}
			((VarAEvaluator)cs.varAEvaluator).evaluate(cs,argument,n,argCount);
			return;
		case 21:
		{
			if (cs.rangeEvaluator == null)
			{
				cs.rangeEvaluator = new RangeEvaluator();
			}
			EvalArgument ev = argument[n];
			EvalArgument xArg = argument[n + 1];
			EvalArgument significance = argument[n + 2];
			// The digit count defaults to 3. A given, non-empty value must be a number, else error
			// 3, and is truncated to an int.
			int precision = 3;
			if (argCount == 3)
			{
				significance.checkValue(cs);
				if (!significance.isEmpty())
				{
					if (!significance.checkNumber(cs))
					{
						ev.setError((short)3);
						return;
					}
					precision = (int)significance.m_nNumber;
				}
			}
			ev.checkArrayRange();
			// A scalar x must be a number, else error 3. A read-only array x is copied to a
			// writable array so each cell can take its own result, and every cell must be a
			// number, else error 6.
			boolean bArray = xArg.isROArray() || xArg.isRWArray();
			if (!bArray && !xArg.checkNumber(cs))
			{
				ev.setError((short)3);
				return;
			}
			ValueArray va = null;
			if (bArray)
			{
				if (xArg.isROArray())
				{
					if (xArg.m_roArray == xArg.m_rwArray || xArg.m_rwArray == null)
					{
						xArg.m_rwArray = new ValueArray();
					}
					xArg.m_rwArray.copy(xArg.m_roArray);
				}
				va = xArg.m_rwArray;
				for (int r = 0; r < va.getRowCount(); r++)
				{
					for (int c = 0; c < va.getColCount(); c++)
					{
						if (!va.getValue(r,c).checkNumber(cs.m_sheet.getBook().getGroup()))
						{
							ev.setError((short)6);
							return;
						}
					}
				}
			}
			((RangeEvaluator)cs.rangeEvaluator).evaluate(cs,argument,n,1);
			// The data in ev are now in row 0 of its writable array; an error there ends the call.
			if (ev.isError())
			{
				return;
			}
			int colCount = ev.m_rwArray.getColCount();
			if (colCount > 0)
			{
				CellItem[] values = ev.m_rwArray.getRow(0);
				sortRange(values,colCount,false);
				int r = 0;
				while (!bArray || r < va.getRowCount())
				{
					int c = 0;
					while (true)
					{
						if (bArray && c >= va.getColCount())
						{
							r++;
							break;
						}
						CellItem ci = bArray ? va.getValue(r,c) : xArg;
						double x = ci.m_nNumber;
						int pos;
						// pos ends at the first sorted value not below x.
						for (pos = 0; pos < colCount && values[pos].m_nNumber < x; pos++)
						{
						}
						// The test passes only when x lies between the smallest and the largest
						// value inclusive; outside that range the result is error 7.
						if (pos < colCount && (pos != 0 || !(values[pos].m_nNumber > x)))
						{
							// interpolate between neighbouring values when x is not in the data
							double rank = pos;
							// With data 1, 2, 4, 5 and x = 3, pos is 2 and rank = 2 - (3 - 4) / (2
							// - 4) = 1.5, so the fraction below is 1.5 / 3 = 0.5. A single data
							// value gives the fraction 1.
							if (values[pos].m_nNumber != x)
							{
								rank = pos - (x - values[pos].m_nNumber) / (values[pos - 1].m_nNumber - values[pos].m_nNumber);
							}
							double fraction;
							if (colCount == 1)
							{
								fraction = 1.0;
							}
							else
							{
								fraction = rank / (colCount - 1);
							}
							// The digit count is checked for each value: 0 or less gives error 6,
							// 309 or more gives error 2, and anything above 15 is capped at 15.
							if (precision <= 0)
							{
								ev.setError((short)6);
								return;
							}
							if (precision >= 309)
							{
								ev.setError((short)2);
								return;
							}
							if (precision > 15)
							{
								precision = 15;
							}
							// The fraction is truncated to the digit count, not rounded. The 1e-9
							// keeps products a hair below an integer from losing a digit: 0.29 ×
							// 100 evaluates to 28.999999999999996 and would otherwise floor to 28.
							double scale = Math.pow(10.0,precision);
							double rounded = Math.floor(fraction * scale + 1e-9) / scale;
							if (bArray)
							{
								ci.setValue(rounded);
								c++;
								continue;
							}
							ev.setValue(rounded);
							return;
						}
						ev.setError((short)7);
						return;
					}
				}
				// An array x ends with ev holding a copy of the array of results.
				ev.makeRWArray();
				ev.m_rwArray.copy(va);
				return;
			}
			if (!ev.isError())
			{
				ev.setError((short)6);
			}
			return;
		}
		default:
			return;
		}
	}
	/**
	 * Fixed-argument functions: argument[n] again holds the first argument and receives the
	 * result. Opcodes 4 and 6 go to the same helper.
	 */
	@Override
	public void evaluate(CalcState cs,EvalArgument[] argument,int n)
	{
		switch (opcode)
		{
		case 0:
			if (cs.sumEvaluator == null)
			{
				cs.sumEvaluator = new SumEvaluator();
			}
			((SumEvaluator)cs.sumEvaluator).evaluate(cs,argument,n);
			return;
		case 1:
			if (cs.averageEvaluator == null)
			{
				cs.averageEvaluator = new AverageEvaluator();
			}
			((AverageEvaluator)cs.averageEvaluator).evaluate(cs,argument,n);
			return;
		case 2:
			if (cs.linearForecastEvaluator == null)
			{
				cs.linearForecastEvaluator = new LinearForecastEvaluator();
			}
			((LinearForecastEvaluator)cs.linearForecastEvaluator).evaluate(cs,argument,n);
			return;
		case 3:
			if (cs.standardErrorEvaluator == null)
			{
				cs.standardErrorEvaluator = new StandardErrorEvaluator();
			}
			((StandardErrorEvaluator)cs.standardErrorEvaluator).evaluate(cs,argument,n);
			return;
		case 4:
		case 6:
			if (cs.minMaxEvaluator == null)
			{
				cs.minMaxEvaluator = new MinMaxEvaluator();
			}
			((MinMaxEvaluator)cs.minMaxEvaluator).evaluate(cs,argument,n);
			return;
		case 5:
			if (cs.roundEvaluator == null)
			{
				cs.roundEvaluator = new RoundEvaluator();
			}
			((RoundEvaluator)cs.roundEvaluator).evaluate(cs,argument,n);
			return;
		case 7:
			if (cs.rSquaredEvaluator == null)
			{
				cs.rSquaredEvaluator = new RSquaredEvaluator();
			}
			((RSquaredEvaluator)cs.rSquaredEvaluator).evaluate(cs,argument,n);
			return;
		case 8:
			if (cs.stdDevEvaluator == null)
			{
				cs.stdDevEvaluator = new StdDevEvaluator();
			}
			((StdDevEvaluator)cs.stdDevEvaluator).evaluate(cs,argument,n);
			return;
		case 9:
			if (cs.convertEvaluator == null)
			{
				cs.convertEvaluator = new ConvertEvaluator();
			}
			((ConvertEvaluator)cs.convertEvaluator).evaluate(cs,argument,n);
			return;
		case 10:
		{
			if (cs.rangeEvaluator == null)
			{
				cs.rangeEvaluator = new RangeEvaluator();
			}
			// The values come from the range collector, and the fraction to trim must be a number
			// from 0 to 1, else error 6.
			EvalArgument ev = argument[n];
			EvalArgument percent = argument[n + 1];
			((RangeEvaluator)cs.rangeEvaluator).evaluate(cs,argument,n,1);
			if (ev.isError())
			{
				if (!ev.isError())
				{
					ev.setError((short)6);
				}
				return;
			}
			if (!percent.checkNumber(cs))
			{
				cs.propagateError(2,n);
				return;
			}
			double discardTails = percent.m_nNumber;
			int colCount = ev.m_rwArray.getColCount();
			if (discardTails < 0 || discardTails > 1.0)
			{
				ev.setError((short)6);
				return;
			}
			if (colCount > 0)
			{
				sortRange(ev.m_rwArray.getRow(0),colCount,false);
				// start values are dropped from each end of the sorted values, half the fraction
				// per side, rounded down. With 10 values and 0.25 the product is 1.25, so 1 value
				// goes from each end and the mean of the middle 8 remains. Keeping nothing, as
				// with 2 values and 1, gives error 2, and so does an empty range.
				int start = (int)(discardTails / 2.0 * colCount);
				int end = colCount - start;
				double sum = 0.0;
				CellItem[] row = ev.m_rwArray.getRow(0);
				for (int r = start; r < end; r++)
				{
					sum += row[r].m_nNumber;
				}
				int kept = end - start;
				if (kept <= 0)
				{
					ev.setError((short)2);
				}
				else
				{
					ev.setValue(sum / kept);
				}
			}
			else
			{
				ev.setError((short)2);
			}
			return;
		}
		case 11:
			if (cs.rangeEvaluator == null)
			{
				cs.rangeEvaluator = new RangeEvaluator();
			}
			// Percentile goes through evaluatePercentile, which relies on the range collector set
			// up just above.
			evaluatePercentile(cs,argument,n);
			return;
		case 12:
		{
			if (cs.rangeEvaluator == null)
			{
				cs.rangeEvaluator = new RangeEvaluator();
			}
			EvalArgument quart = argument[n + 1];
			// An array of quartile numbers, as in an array formula, is made writable for the array
			// branch of the percentile path.
			ValueArray va = quart.isEitherArray() ? quart.makeRWArray() : null;
			if (va == null && !quart.checkNumber(cs))
			{
				cs.propagateError(2,n);
				return;
			}
			// The quartile number, or each one of the array, is floored and multiplied by 0.25 so the
			// percentile path can be reused. For example, 3 becomes 0.75, and 2.9 becomes 2 and then 0.5.
			for (int i = 0; va != null && i < va.getRowCount(); i++)
			{
				for (int j = 0; j < va.getColCount(); j++)
				{
					CellItem ci = va.getValue(i,j);
					if (ci.checkNumber(cs.m_sheet.getBook().getGroup()))
					{
						ci.m_nNumber = MathUtil.floor(ci.m_nNumber) * 0.25;
					}
				}
			}
			// This also covers a scalar quartile. A number outside 0 to 4 after flooring maps
			// outside 0 to 1 and gets error 6 from the percentile path; 5, for example, becomes
			// 1.25.
			quart.m_nNumber = MathUtil.floor(quart.m_nNumber) * 0.25;
			evaluatePercentile(cs,argument,n);
			return;
		}
		case 13:
			if (cs.lookupEvaluator == null)
			{
				cs.lookupEvaluator = new LookupEvaluator();
			}
			((LookupEvaluator)cs.lookupEvaluator).evaluate(cs,argument,n);
			return;
		case 14:
		{
			EvalArgument ev = argument[n];
			if (!ev.checkRWArray())
			{
				return;
			}
			// Transposes in place by swapping CellItem references across the diagonal once the
			// size is nCols × nRows. For a 2×3 input the new size is 3×2, and the cell first at
			// (0, 2) is swapped into (2, 0).
			ValueArray va = ev.m_rwArray;
			int nRows = va.getRowCount();
			int nCols = va.getColCount();
			va.setSize(nCols,nRows);
			int nMax,nMin;
			if (nCols > nRows)
			{
				nMax = nCols;
				nMin = nRows;
			}
			else
			{
				nMax = nRows;
				nMin = nCols;
			}
			for (int i = 0; i < nMin; i++)
			{
				CellItem[] destRow = va.getRow(i);
				for (int j = i + 1; j < nMax; j++)
				{
					CellItem ci = destRow[j];
					CellItem[] sourceRow = va.getRow(j);
					destRow[j] = sourceRow[i];
					sourceRow[i] = ci;
				}
			}
			return;
		}
		case 15:
		{
			EvalArgument ev = argument[n];
			if (!ev.checkRWArray())
			{
				return;
			}
			int nCols,nRows;
			nCols = ev.m_rwArray.getColCount();
			nRows = ev.m_rwArray.getRowCount();
			// The matrix must be square and hold only numbers. A non-number cell passes on its own
			// error code, or error 3 if it is not an error.
			if (nRows != nCols)
			{
				ev.setError((short)3);
				return;
			}
			for (int r = 0; r < nRows; r++)
			{
				CellItem[] row = ev.m_rwArray.getRow(r);
				for (int c = 0; c < nCols; c++)
				{
					if (!row[c].isNumber())
					{
						if (row[c].isError())
						{
							ev.setError((short)row[c].m_nNumber);
							return;
						}
						else
						{
							ev.setError((short)3);
							return;
						}
					}
				}
			}
			// Mode -2 with a zero threshold yields only the determinant. The elimination still
			// runs in place on ev's array, whose value this number then replaces.
			ev.setValue(gaussJordanDeterminant(cs,ev.m_rwArray,null,0.0,-2));
			return;
		}
		case 16:
		{
			EvalArgument ev = argument[n];
			if (!ev.checkRWArray())
			{
				return;
			}
			int nCols,nRows;
			nCols = ev.m_rwArray.getColCount();
			nRows = ev.m_rwArray.getRowCount();
			if (nRows != nCols)
			{
				ev.setError((short)3);
				return;
			}
			for (int r = 0; r < nRows; r++)
			{
				CellItem[] row = ev.m_rwArray.getRow(r);
				for (int c = 0; c < nCols; c++)
				{
					if (!row[c].isNumber())
					{
						if (row[c].isError())
						{
							setArgError(ev,(short)row[c].m_nNumber);
							return;
						}
						else
						{
							setArgError(ev,3);
							return;
						}
					}
				}
			}
			// Mode -1 turns ev's array into its inverse in place. A pivot of magnitude 1e-307 or
			// less, or a determinant product that reaches 0, returns 0 and leaves error 6 as a 1×1
			// array.
			if (gaussJordanDeterminant(cs,ev.m_rwArray,null,1e-307,-1) == 0.0)
			{
				setArgError(ev,6);
			}
			return;
		}
		case 17:
		{
			EvalArgument ev1 = argument[n];
			EvalArgument ev2 = argument[n + 1];
			if (ev1.checkRWArray() && ev2.checkRWArray())
			{
				ValueArray va = ev1.m_rwArray;
				int nRows1 = va.getRowCount();
				int nCols1 = va.getColCount();
				ValueArray vb = ev2.m_rwArray;
				// The first matrix's column count must equal the second's row count, else error 3.
				// The product, nRows1 × nCols2, is written into the first matrix's own array.
				if (nCols1 != vb.getRowCount())
				{
					setArgError(ev1,3);
					return;
				}
				int nCols2 = vb.getColCount();
				va.setSize(nRows1 + 1,nCols2);
				va.setSize(nRows1,nCols2);
				// the spare row past the end holds the products of the current row
				CellItem[] totalRow = va.getRow(nRows1);
				for (int c = 0; c < nCols2; c++)
				{
					totalRow[c].setValue(0.0);
				}
				// All of the second matrix is checked before any product is written. The first
				// matrix is checked one row at a time, just before that row is replaced.
				for (int r = 0; r < nCols1; r++)
				{
					CellItem[] row = vb.getRow(r);
					for (int c = 0; c < nCols2; c++)
					{
						if (!row[c].isNumber())
						{
							if (row[c].isError())
							{
								setArgError(ev1,(short)row[c].m_nNumber);
								return;
							}
							else
							{
								setArgError(ev1,3);
								return;
							}
						}
					}
				}
				for (int r = 0; r < nRows1; r++)
				{
					CellItem[] row = va.getRow(r);
					for (int c = 0; c < nCols1; c++)
					{
						if (!row[c].isNumber())
						{
							if (row[c].isError())
							{
								setArgError(ev1,(short)row[c].m_nNumber);
								return;
							}
							else
							{
								setArgError(ev1,3);
								return;
							}
						}
					}
					// Row r's products go to the spare row first, because the sums read row[k] for
					// every k; writing row[c] at once would change the later sums of the same row.
					for (int c = 0; c < nCols2; c++)
					{
						double sum = 0.0;
						for (int k = 0; k < nCols1; k++)
						{
							sum += row[k].m_nNumber * vb.getValue(k,c).m_nNumber;
						}
						totalRow[c].m_nNumber = sum;
					}
					for (int c = 0; c < nCols2; c++)
					{
						row[c].setValue(totalRow[c].m_nNumber);
					}
				}
			}
			else
			{
				// An argument that is not an array passes its error on.
				cs.propagateError(2,n);
			}
			return;
		}
		case 18:
			if (cs.multiplyEvaluator == null)
			{
				cs.multiplyEvaluator = new SumSqSum();
			}
			((SumSqSum)cs.multiplyEvaluator).evaluate(cs,argument,n);
			return;
		case 19:
			if (cs.regressionEvaluator == null)
			{
				cs.regressionEvaluator = new SumSqDiff();
			}
			((SumSqDiff)cs.regressionEvaluator).evaluate(cs,argument,n);
			return;
		case 20:
			if (cs.forecastEvaluator == null)
			{
				cs.forecastEvaluator = new ForecastEvaluator();
			}
			((ForecastEvaluator)cs.forecastEvaluator).evaluate(cs,argument,n);
			return;
		default:
			return;
		}
	}
	/**
	 * Replaces the result with a 1×1 array whose only cell holds the error code, so the result
	 * keeps array form; the prediction branch checks that first cell.
	 */
	private static void setArgError(EvalArgument ev,int code)
	{
		ev.makeRWArray(1,1).getValue(0,0).setError(code);
	}
	/**
	 * Interpolates the k-th fraction of the sorted values from argument[n], for one k or for each
	 * cell of an array of ks. Each k must lie in 0 to 1, else error 6, and a k cell that fails the
	 * number check puts its own number on the result as an error code. x = k × (count - 1) splits
	 * into an index and an offset: with data 1, 2, 3, 4 and k = 0.4, x is 1.2 and the result is 2
	 * + 0.2 × (3 - 2) = 2.2. An empty range gives error 6.
	 */
	private static void evaluatePercentile(CalcState cs,EvalArgument[] argument,int n)
	{
		EvalArgument ev = argument[n];
		ev.checkArrayRange();
		EvalArgument k = argument[n + 1];
		boolean bArray = k.isROArray() || k.isRWArray();
		ValueArray va = null;
		if (!bArray && !k.checkNumber(cs))
		{
			cs.propagateError(2,n);
		}
		else
		{
			if (bArray)
			{
				if (k.isROArray())
				{
					if (k.m_roArray == k.m_rwArray || k.m_rwArray == null)
					{
						k.m_rwArray = new ValueArray();
					}
					k.m_rwArray.copy(k.m_roArray);
				}
				va = k.m_rwArray;
				for (int i = 0; i < va.getRowCount(); i++)
				{
					for (int j = 0; j < va.getColCount(); j++)
					{
						CellItem ci = va.getValue(i,j);
						if (!ci.checkNumber(cs.m_sheet.getBook().getGroup()))
						{
							ev.setError((short)ci.m_nNumber);
							return;
						}
						if (ci.m_nNumber < 0.0 || ci.m_nNumber > 1.0)
						{
							ev.setError((short)6);
							return;
						}
					}
				}
			}
			else
			{
				if (k.m_nNumber < 0.0 || k.m_nNumber > 1.0)
				{
					ev.setError((short)6);
					return;
				}
			}
			((RangeEvaluator)cs.rangeEvaluator).evaluate(cs,argument,n,1);
			if (ev.isError())
			{
				return;
			}
			int colCount = ev.m_rwArray.getColCount();
			if (colCount > 0)
			{
				CellItem[] values = ev.m_rwArray.getRow(0);
				sortRange(values,colCount,false);
				double x;
				CellItem ci;
				for (int i = 0; !bArray || i < va.getRowCount(); i++)
				{
					for (int j = 0; !bArray || j < va.getColCount(); j++)
					{
						ci = bArray ? va.getValue(i,j) : k;
						x = ci.m_nNumber * (colCount - 1);
						int rx = (int)x;
						double offset = x - rx;
						if (!bArray)
						{
							// An offset of 0, as with k = 1 where rx is count - 1, skips the term,
							// so values[rx + 1] is never read past the end.
							ev.setValue(values[rx].m_nNumber + (offset <= 0.0 ? 0.0 : offset * (values[rx + 1].m_nNumber - values[rx].m_nNumber)));
							return;
						}
						ci.setValue(values[rx].m_nNumber + (offset <= 0.0 ? 0.0 : offset * (values[rx + 1].m_nNumber - values[rx].m_nNumber)));
					}
				}
				// For an array of ks, ev ends with a copy of the array of results.
				ev.makeRWArray();
				ev.m_rwArray.copy(va);
			}
			else
			{
				ev.setError((short)6);
			}
		}
	}
	/**
	 * Gauss-Jordan elimination with full pivoting, done in place on A and returning the
	 * determinant. Mode 0 or above needs an n × (n + 1) augmented matrix and a negative mode a
	 * square one; any other shape returns 0. After elimination, mode 0 writes the solution into B,
	 * mode 1 into row 0 of A, and mode -1 leaves the inverse in A. A pivot with magnitude at or
	 * below notSingularEps, or a running product of 0, returns 0 early.
	 */
	private static double gaussJordanDeterminant(CalcState cs,ValueArray A,ValueArray B,double notSingularEps,int mode)
	{
		int n = A.getRowCount();
		int m = A.getColCount();
		if ((mode >= 0 && m != n + 1) || (mode < 0 && m != n))
		{
			return 0.0;
		}
		// The pivot index arrays live on the CalcState and are replaced only when a larger matrix
		// arrives, so calls share them and their size never shrinks.
		if (n > cs.pivotSize)
		{
			cs.pivotRow = new int[n];
			cs.pivotCol = new int[n];
			cs.pivotColOf = new int[n];
			cs.pivotSize = n;
		}
		if (mode == 0)
		{
			B.setSize(1,n);
		}
		CellItem[][] rows = A.m_rows;
		double det = 1.0;
		for (int i = 0; i < n; i++)
		{
			double pivot = 0.0;
			// The pivot is the largest-magnitude entry among rows and columns that have not yet
			// held a pivot, and ties keep the first one found. If every candidate is zero, pivot
			// stays 0 and the check below returns 0.
			for (int r = 0; r < n; r++)
			{
				CANDIDATE:
				for (int c = 0; c < n; c++)
				{
					// skip rows and columns that already held a pivot
					if (i != 0)
					{
						for (int pr = 0; pr < i; pr++)
						{
							for (int pc = 0; pc < i; pc++)
							{
								if (r == cs.pivotRow[pr] || c == cs.pivotCol[pc])
								{
									continue CANDIDATE;
								}
							}
						}
					}
					if (Math.abs(rows[r][c].m_nNumber) > Math.abs(pivot))
					{
						pivot = rows[r][c].m_nNumber;
						cs.pivotRow[i] = r;
						cs.pivotCol[i] = c;
					}
				}
			}
			det *= pivot;
			if (Math.abs(pivot) <= notSingularEps || det == 0.0)
			{
				return 0.0;
			}
			int irow = cs.pivotRow[i];
			int icol = cs.pivotCol[i];
			// The pivot row is divided by the pivot and its pivot cell replaced by 1 / pivot. In
			// every other row, the pivot-column cell becomes minus its value over the pivot and
			// the remaining cells are eliminated. Repeated over all pivots, this leaves the
			// inverse in A with rows and columns permuted by the pivot choices. A 1×1 A of 4
			// becomes 0.25.
			for (int c = 0; c < m; c++)
			{
				rows[irow][c].m_nNumber /= pivot;
			}
			rows[irow][icol].m_nNumber = 1.0 / pivot;
			for (int r = 0; r < n; r++)
			{
				double tempValue = rows[r][icol].m_nNumber;
				if (r != irow)
				{
					rows[r][icol].m_nNumber = -tempValue / pivot;
					for (int c = 0; c < m; c++)
					{
						if (c != icol)
						{
							rows[r][c].m_nNumber -= tempValue * rows[irow][c].m_nNumber;
						}
					}
				}
			}
		}
		for (int i = 0; i < n; i++)
		{
			// pivotColOf maps each pivot row to its pivot column. Modes 0 and 1 also place each
			// solution value under its pivot column.
			cs.pivotColOf[cs.pivotRow[i]] = cs.pivotCol[i];
			if (mode == 0)
			{
				B.getValue(0,cs.pivotCol[i]).m_nNumber = rows[cs.pivotRow[i]][m - 1].m_nNumber;
				continue;
			}
			if (mode == 1)
			{
				rows[0][cs.pivotCol[i]].m_nNumber = rows[cs.pivotRow[i]][m - 1].m_nNumber;
			}
		}
		// the parity of the pivot permutation gives the sign of the determinant
		int swaps = 0;
		// Each exchange is one transposition and the sort ends at the identity, so the parity of
		// swaps is the parity of the permutation. For [[0, 2], [3, 0]] the pivots are 3 at (1, 0)
		// and then 2 at (0, 1), so pivotColOf is 1, 0 and one swap turns det 6 into -6.
		for (int i = 0; i < n - 1; i++)
		{
			for (int j = i + 1; j < n; j++)
			{
				if (cs.pivotColOf[j] < cs.pivotColOf[i])
				{
					int temp = cs.pivotColOf[j];
					cs.pivotColOf[j] = cs.pivotColOf[i];
					cs.pivotColOf[i] = temp;
					swaps++;
				}
			}
		}
		if ((swaps & 1) == 1)
		{
			det *= -1.0;
		}
		// For the inverse, column n serves as scratch. The first pass moves each column's entries
		// from pivot rows to pivot-column rows, and the second moves each row's entries from pivot
		// columns to pivot-row columns. The scratch keeps a value from being overwritten before it
		// is read, and the size returns to n × n at the end.
		if (mode == 0 || mode == -1)
		{
			A.setSize(n,n + 1);
			for (int i = 0; i < n; i++)
			{
				for (int j = 0; j < n; j++)
				{
					rows[cs.pivotCol[j]][n].m_nNumber = rows[cs.pivotRow[j]][i].m_nNumber;
				}
				for (int j = 0; j < n; j++)
				{
					rows[j][i].m_nNumber = rows[j][n].m_nNumber;
				}
			}
			for (int i = 0; i < n; i++)
			{
				for (int j = 0; j < n; j++)
				{
					rows[cs.pivotRow[j]][n].m_nNumber = rows[i][cs.pivotCol[j]].m_nNumber;
				}
				for (int j = 0; j < n; j++)
				{
					rows[i][j].m_nNumber = rows[j][n].m_nNumber;
				}
			}
			A.setSize(n,n);
		}
		return det;
	}
}
