/*
 * Evaluates a group of spreadsheet worksheet functions: angle conversions, text slicing and
 * searching, date differences, Roman numerals, cell and environment queries, subtotal-style
 * aggregation and pivot-table lookups. Each instance pairs a function code, handed to the base
 * class, with a small id. Both evaluate overloads switch on that id, so one id means different
 * functions depending on which overload the engine calls. Arguments sit in the calculation state's
 * value array, and each result is written back into the first argument's slot. The aggregation
 * helpers keep running totals in fields of the calculation state, so these are reset before a pass
 * and read only after it.
 */
package formula;

import model.Cell;
import model.CellFormat;
import model.CellRange;
import model.CellRow;
import model.RefFormatter;
import model.Sheet;
import model.Workbook;

import pivot.PivotRange;

import core.CellItem;
import core.CharStream;
import core.CollationTable;
import core.DateValue;
import core.TextValue;
import core.ValueArray;

/**
 * Behaviour is chosen entirely by functionId: the overload without an argument count and the
 * overload that also receives the count k each give the same ids their own meanings.
 */
class FunctionEvaluator extends BaseFunction {
    /**
     * Selects the case in both evaluate methods; several instances built by the no-argument
     * constructor share an id, so they run the same code under different function codes.
     */
    byte functionId;

    /**
     * Keys accepted by the cell-information case, matched case-insensitively by linear search. The
     * index found is the case number in that switch, and a miss leaves the index at the array
     * length, 42, which the switch answers with error 3. Inserting or reordering a key shifts
     * every later case, so the switch must change with it.
     */
    private static final TextValue[] cellInfoKeys = {
        new TextValue("across"),            //  0
        new TextValue("address"),           //  1
        new TextValue("backgroundcolor"),   //  2
        new TextValue("bold"),              //  3
        new TextValue("bottomborder"),      //  4
        new TextValue("bottombordercolor"), //  5
        new TextValue("col"),               //  6
        new TextValue("color"),             //  7
        new TextValue("contents"),          //  8
        new TextValue("coord"),             //  9
        new TextValue("datatype"),          // 10
        new TextValue("filedate"),          // 11
        new TextValue("filename"),          // 12
        new TextValue("fontface"),          // 13
        new TextValue("fontsize"),          // 14
        new TextValue("format"),            // 15
        new TextValue("formulatype"),       // 16
        new TextValue("halign"),            // 17
        new TextValue("height"),            // 18
        new TextValue("italic"),            // 19
        new TextValue("leftborder"),        // 20
        new TextValue("leftbordercolor"),   // 21
        new TextValue("orientation"),       // 22
        new TextValue("parentheses"),       // 23
        new TextValue("pattern"),           // 24
        new TextValue("patterncolor"),      // 25
        new TextValue("prefix"),            // 26
        new TextValue("protect"),           // 27
        new TextValue("rightborder"),       // 28
        new TextValue("rightbordercolor"),  // 29
        new TextValue("rotation"),          // 30
        new TextValue("row"),               // 31
        new TextValue("sheet"),             // 32
        new TextValue("sheetname"),         // 33
        new TextValue("textcolor"),         // 34
        new TextValue("topborder"),         // 35
        new TextValue("topbordercolor"),    // 36
        new TextValue("type"),              // 37
        new TextValue("underLine"),         // 38
        new TextValue("valign"),            // 39
        new TextValue("width"),             // 40
        new TextValue("wrap"),              // 41
    };

    /**
     * Keys for the environment-information case of the first evaluate. The matched index picks the
     * case there, and a miss leaves index 31, which is answered with error 3. Recognised keys that
     * have no case of their own fall to the default and get error 7.
     */
    private static final TextValue[] infoKeys = {
        new TextValue("author"),            //  0
        new TextValue("creation-date"),     //  1
        new TextValue("editing-time"),      //  2
        new TextValue("dbreturncode"),      //  3
        new TextValue("dbdrivermessage"),   //  4
        new TextValue("dbrecordcount"),     //  5
        new TextValue("directory"),         //  6
        new TextValue("last-revision-by"),  //  7
        new TextValue("last-revision-date"),//  8
        new TextValue("macro-step"),        //  9
        new TextValue("macro-trace"),       // 10
        new TextValue("memavail"),          // 11
        new TextValue("memused"),           // 12
        new TextValue("mode"),              // 13
        new TextValue("numfile"),           // 14
        new TextValue("origin"),            // 15
        new TextValue("osreturncode"),      // 16
        new TextValue("osversion"),         // 17
        new TextValue("recalc"),            // 18
        new TextValue("release"),           // 19
        new TextValue("setup-user-name"),   // 20
        new TextValue("screen-height"),     // 21
        new TextValue("screen-width"),      // 22
        new TextValue("selection"),         // 23
        new TextValue("selection-part"),    // 24
        new TextValue("selection-type"),    // 25
        new TextValue("system"),            // 26
        new TextValue("totmem"),            // 27
        new TextValue("windir"),            // 28
        new TextValue("worksheet-number"),  // 29
        new TextValue("worksheet-size"),    // 30
    };

    /**
     * Units for the date-difference case of the first evaluate, matched case-insensitively; the
     * index is the case number there, and a miss gives 6, which returns error 6.
     */
    private static final TextValue[] dateUnitKeys = {
        new TextValue("Y"),   // 0
        new TextValue("M"),   // 1
        new TextValue("D"),   // 2
        new TextValue("MD"),  // 3
        new TextValue("YM"),  // 4
        new TextValue("YD"),  // 5
    };

    // indexed by the horizontal alignment of the cell format
    private static final String[] alignmentPrefixes = {
        "'",
        "'",
        "^",
        "\"",
        "\\",
        "'",
        "^",
    };

    /**
     * Values of I, V, X, L, C, D and M, in the same order as the "IVXLCDM" string that toRoman
     * indexes with iSymbol.
     */
    private static final short[]   romanValues  = {   1,   5,  10,  50, 100,  500, 1000  };
    /**
     * One row per ROMAN form, 0 to 4. Entry i is both the smallest remainder at which
     * romanSymbols[form][i] may be written and the amount subtracted when it is written. A 0 ends
     * the scan of a row. For example, row 1 entry 0 is 45, so remainders 45 to 49 begin with "VL".
     */
    private static final short[][] romanLowers  = { { 4,   9,  40,  90, 400,  900,    0 },
                                                    {45,  95, 450, 950,   0             },
                                                    {49,  99, 490, 990,   0             },
                                                    {495, 995,   0                      },
                                                    {499, 999,   0                      }
                                                  };
    /**
     * Upper bound for each romanLowers entry; a pair is used only while the remainder lies in
     * [lower, upper]. Form 0 therefore writes "XL" for any remainder from 40 to 49, and the
     * remaining units are then written as plain symbols.
     */
    private static final short[][] romanUppers  = { { 4,   9,  49,  99, 499,  999       },
                                                    {49,  99, 499, 999                   },
                                                    {49,  99, 499, 999                   },
                                                    {499, 999                            },
                                                    {499, 999                            }
                                                  };
    /**
     * Subtractive pairs that stand for the matching romanLowers value. Higher forms add more
     * compressed pairs, such as "IM" for 999 in form 4.
     */
    private static final String[][] romanSymbols = { { "IV", "IX", "XL", "XC", "CD", "CM" },
                                                     { "VL", "VC", "LD", "LM"             },
                                                     { "IL", "IC", "XD", "XM"             },
                                                     { "VD", "VM"                         },
                                                     { "ID", "IM"                         },
                                                   };

    /**
     * Builds one instance per supported function code, with its id and flags value; codes 358 and
     * 359 also get extraFlags 16. The local is overwritten for every instance and is not read
     * afterwards, so this method itself keeps none of them.
     */
    FunctionEvaluator() {
        FunctionEvaluator fn;

        ((fn= new FunctionEvaluator((short) 337,  (byte) 0   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 342,  (byte) 1   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 343,  (byte) 2   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short)  75,  (byte) 3   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 358,  (byte) 10  ))).flags= 4144;fn.extraFlags= 16;
        ((fn= new FunctionEvaluator((short) 125,  (byte) 5   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 347,  (byte) 4   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 244,  (byte) 5   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 344,  (byte) 0   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 354,  (byte) 1   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 359,  (byte) 2   ))).flags= 4144;fn.extraFlags= 16;
        ((fn= new FunctionEvaluator((short) 228,  (byte) 3   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 267,  (byte) 4   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 351,  (byte) 6   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 205,  (byte) 6   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 206,  (byte) 7   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 207,  (byte) 7   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 208,  (byte) 8   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 209,  (byte) 9   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 210,  (byte) 8   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 211,  (byte) 9   ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 214,  (byte) 10  ))).flags= 4128;
        ((fn= new FunctionEvaluator((short) 215,  (byte) 11  ))).flags= 4128;
    }

    /**
     * Passes the function code to the base class and records which evaluate case handles it.
     */
    FunctionEvaluator(short fc, byte fid) {
        super(fc);
        functionId= fid;
    }

    /**
     * Overload without an argument count. a[l] is the first argument and usually receives the
     * result. The REPLACE and MID cases read their arguments by stepping down the state's value
     * stack instead.
     */
    @Override
    public void evaluate(CalcState cs, EvalArgument[] a, int l) {
        EvalArgument arg;

        switch (functionId) {
            // POWER is computed entirely by the calculation state on its own stack values.
            case 0:  cs.power();                                 break;  //POWER
            // Converts in place only when the argument passes the number check; otherwise the
            // argument keeps whatever the check left in it.
            case 1:  if ((arg= a[l]).checkNumber(cs)) arg.m_nNumber= degreesToRadians(arg.m_nNumber); break;
            case 2:  if ((arg= a[l]).checkNumber(cs)) arg.m_nNumber= radiansToDegrees(arg.m_nNumber); break;
            // Returns the number of areas in a region argument. A region with no areas gives error
            // 1. A non-region argument gives error 3 unless it already holds an error, which is
            // then kept.
            case 3:  if ((arg= a[l]).getRegion(cs.tempRegion)) {
                         if (cs.tempRegion.getAreaCount() > 0) arg.setValue(cs.tempRegion.getAreaCount());
                         else arg.setError((short) 1);
                     } else if (!arg.isError()) arg.setError((short) 3); break;
            // Returns the cell count of a range minus the engine's count function evaluated over
            // the same argument. The cell count is taken first because the call replaces a[l] with
            // the count. Example: a 3-by-4 range with 5 counted cells gives 12 - 5 = 7.
            case 4:  if (a[l].checkRange()) {
                         double dCellCount= a[l].getColCount() * a[l].getRowCount();
                         cs.callFunction(cs.m_calcEngine.countFunction, 1, l, true);
                         if (a[l].isNumber()) a[l].m_nNumber= dCellCount - a[l].m_nNumber;
                     }                                          break;
            // Answers environment queries by key. Only the directory, os return code, os version,
            // recalc, release and system keys produce values.
            case 5:  if ((arg= a[l]).checkText(cs)) {
                         TextValue tv= arg.m_text;
                         int       iOption;

                         for (iOption= 0; iOption < infoKeys.length && !infoKeys[iOption].equalsIgnoreCase(tv); iOption++);

                         switch (iOption) {
                           // The directory key reports the process working directory from the
                           // "user.dir" property.
                           case  6: loadSystemProperty(arg, "user.dir");
                                    break;
                           // The os return code is always reported as 0.
                           case 16: arg.setValue(0.0); break;
                           case 17: loadSystemProperty(arg, "os.version"); break;
                           // The recalc key reports the workbook's recalculation mode as
                           // "Automatic" or "Manual".
                           case 18: arg.setValueWithoutException(cs.m_book.isAutoRecalc() ? "Automatic" : "Manual"); break;
                           case 19: arg.setValueWithoutException("2.2.8"); break;
                           case 26: loadSystemProperty(arg, "os.name"); break;
                           // Index 31 means the key was not found, because infoKeys has 31 entries
                           // (0 to 30).
                           case 31: arg.setError((short) 3); break;
                           default: arg.setError((short) 7); break;
                       }
                     } else arg.setError((short) 3);
                                                                  break;
            // Date difference between two serial numbers, in a unit named by the third argument.
            // If the two numbers or the unit text fail their checks, an argument error is set
            // across the three arguments.
            case 6:  if (!cs.checkTwoNumbers(l) || !a[l+2].checkText(cs)) {
                         cs.setArgsError(3);
                     } else {
                         arg= a[l];
                         int         iStart= (int) arg.m_nNumber;
                         int         iEnd  = (int) a[l+1].m_nNumber;
                         TextValue   tvComparisonUnit=  a[l+2].m_text;
                         // Both DateValue objects are scratch fields of the calculation state and
                         // are overwritten here on every call.
                         DateValue   dvStart= cs.m_date1;
                         DateValue   dvEnd  = cs.m_date2;

                         // Both serial numbers must convert to dates, and the end must not precede
                         // the start; otherwise the result is error 6.
                         if (dvStart.numberToDate(iStart, 0) &&
                             dvEnd  .numberToDate(iEnd  , 0) && iEnd >= iStart) {
                             int iOption;

                             for (iOption= 0; iOption < dateUnitKeys.length && !dateUnitKeys[iOption].equalsIgnoreCase(tvComparisonUnit); iOption++);

                             switch (iOption) {
                                 // "Y" gives whole years, subtracting one when the end's month and
                                 // day fall before the start's. Example: 2019-05-20 to 2021-05-19
                                 // gives 2 - 1 = 1.
                                 case 0:  arg.setValue(dvEnd.m_nYear      -
                                                       dvStart.m_nYear    -
                                                       ((dvEnd.m_nMonth  >= dvStart.m_nMonth &&
                                                        (dvEnd.m_nMonth  != dvStart.m_nMonth ||
                                                         dvEnd.m_nDay    >= dvStart.m_nDay)) ? 0 : 1)); break;
                                 // "M" gives whole months, subtracting one when the end day is
                                 // before the start day. Example: 2020-01-31 to 2020-03-15 gives
                                 // (3 - 1) - 1 = 1.
                                 case 1:  arg.setValue  (dvEnd.m_nYear * 12      +
                                                         dvEnd.m_nMonth          -
                                                         dvStart.m_nYear * 12    -
                                                         dvStart.m_nMonth        -
                                                        ((dvEnd.m_nDay >= dvStart.m_nDay) ? 0 : 1)); break;
                                 // "D" is the plain difference of the serial numbers.
                                 case 2:  arg.setValue  (iEnd - iStart); break;
                                 // "MD" gives days while ignoring months and years. When the end
                                 // day is smaller, the length of the month before the end month is
                                 // borrowed. Example: Jan 31 to Mar 15 in 2020 borrows February's
                                 // 29 days, giving 15 + 29 - 31 = 13.
                                 case 3:  {
                                              short nStartDay= dvStart.m_nDay;
                                              short nEndDay  = dvEnd.  m_nDay;
                                              if (nEndDay >= nStartDay) arg.setValue(nEndDay - nStartDay);
                                              else {
                                                  int n= dvEnd.m_nMonth - 1;
                                                  // A January end borrows December, still measured in
                                                  // the end date's year.
                                                  if (n == 0) n= 12;
                                                  arg.setValue(nEndDay + DateValue.getDaysInMonth(n, dvEnd.m_nYear) - nStartDay);
                                              }
                                          }
                                          break;
                                 // "YM" gives months while ignoring years, wrapping through 12 and
                                 // taking one off when the end day is earlier. Example: Jan 31 to
                                 // Mar 15 gives 3 - 1 + 0 - 1 = 1.
                                 case 4:  {
                                              int  nRes= dvEnd.m_nMonth  -
                                                         dvStart.m_nMonth +
                                                        (dvEnd.m_nMonth > dvStart.m_nMonth ? 0 : 12) -
                                                        (dvEnd.m_nDay   >= dvStart.m_nDay ? 0 : 1);
                                              // Equal months with a later or equal end day produce
                                              // 12 above, and this line reduces that to 0. With an
                                              // earlier end day the same months give 11.
                                              if (nRes == 12) nRes= 0;
                                              arg.setValue(nRes);
                                          }
                                          break;
                                 // "YD" gives days while ignoring years. When the end's month and
                                 // day are not earlier, leap-year shifts align the day-of-year
                                 // numbers. A leap start year after day 59 (Feb 28) loses a day,
                                 // and a leap end year from March onward loses a day, so the same
                                 // calendar date compares equal across years.
                                 case 5:  {
                                              int  nDaysOfYearStart= dvStart.getDayOfYear();
                                              int  nDaysOfYearEnd  = dvEnd.  getDayOfYear();
                                              if (dvEnd.m_nMonth > dvStart.m_nMonth ||
                                                  dvEnd.m_nMonth == dvStart.m_nMonth && dvEnd.m_nDay >= dvStart.m_nDay) {
                                                  if (DateValue.isLeapYear(dvStart.m_nYear) &&
                                                      !DateValue.isLeapYear(dvEnd.m_nYear) &&
                                                      nDaysOfYearStart > 59) nDaysOfYearStart--;
                                                  if (!DateValue.isLeapYear(dvStart.m_nYear) &&
                                                      DateValue.isLeapYear(dvEnd.m_nYear) &&
                                                      dvEnd.m_nMonth >= 3) nDaysOfYearEnd--;
                                                  arg.setValue(nDaysOfYearEnd - nDaysOfYearStart);
                                              } else {
                                                  // When the end's month and day are earlier, the result
                                                  // wraps through the start year's length of 365 or
                                                  // 366.
                                                  int n= 365;
                                                  if (DateValue.isLeapYear(dvStart.m_nYear)) n= 366;
                                                  arg.setValue(nDaysOfYearEnd + n - nDaysOfYearStart);
                                              }
                                          }
                                          break;
                                 // Index 6 means the unit matched none of dateUnitKeys.
                                 case 6:  arg.setError((short) 6);
                                          break;
                             }
                         } else arg.setError((short) 6);
                     }
                                                                  break;
            // REPLACE takes its four arguments from the top of the stack downward: replacement,
            // delete count, position, text. The result is left in the text slot, the lowest of the
            // four. Position is one-based, so 0 gives error 3.
            case 7:  {
                        EvalArgument argReplacement= cs.getCurVal();
                        EvalArgument argDeleteChars= cs.getPreDecVal();
                        EvalArgument argPosition   = cs.getPreDecVal();
                        EvalArgument argText       = cs.getPreDecVal();
                        if (argText.       checkText(cs) &&
                            argPosition.   checkWord(cs) &&
                            argDeleteChars.checkWord(cs) &&
                            argReplacement.checkText(cs)) {
                            int iPosition   = (int) argPosition.   m_nNumber;
                            int iDeleteChars= (int) argDeleteChars.m_nNumber;

                            // A position of 0 gives error 3. Otherwise replace is called with the
                            // zero-based offset (position - 1), the delete count and the
                            // replacement text.
                            if (iPosition == 0) argText.setError((short) 3);
                            else argText.m_text.replace(iPosition - 1, iDeleteChars, argReplacement.m_text);
                        } else cs.setArgsError(4);
                     }
                                                                 break;  // REPLACE
            // MID pops length, position and text in the same top-down way and edits the text slot
            // in place. The one-based position is turned into an offset, so MID(text, 3, 4) calls
            // mid(2, 4).
            case 8:  {
                        EvalArgument argLength  = cs.getCurVal();
                        EvalArgument argPosition= cs.getPreDecVal();
                        EvalArgument argText    = cs.getPreDecVal();
                        if (argText.checkText(cs) && argPosition.checkWord(cs) && argLength.checkWord(cs)) {
                            int iPosition= (int) argPosition.m_nNumber - 1;
                            int iLength  = (int) argLength.  m_nNumber;

                            if (iPosition < 0) argText.setError((short) 3);
                            else argText.m_text.mid(iPosition, iLength);
                        } else cs.setArgsError(3);
                     }
                                                                 break; // MID
            // LEN: cs.getText yields null when no text argument is available, and then nothing is
            // written.
            case 9:  if ((arg= cs.getText()) != null) arg.setValue(arg.m_text.getLength());
                                                                 break;  // LEN
            // Rebuilds the text from the characters a CharStream in mode 1 produces. Copying stops
            // at the first 0 character, and the stream is cleared once the loop ends.
            case 10: if ((arg= cs.getText()) != null) {
                          TextValue textOut= new TextValue();
                          CharStream cs_= new CharStream(arg.getText(), (short) 1);
                          char ch_;
                          while ((ch_= cs_.getNextChar()) != 0) textOut.append(ch_);
                          arg.setValue(textOut);
                          cs_.clear();
                     }
                                                                 break;
            // Same as the case above, but the CharStream is created in mode 2.
            case 11: if ((arg= cs.getText()) != null) {
                          TextValue textOut= new TextValue();
                          CharStream cs_= new CharStream(arg.getText(), (short) 2);
                          char ch_;
                          while ((ch_= cs_.getNextChar()) != 0) textOut.append(ch_);
                          arg.setValue(textOut);
                          cs_.clear();
                     }
                                                                 break;
        }
    }

    /**
     * Overload that also receives the argument count k. Some cases address arguments from l and
     * others from base; both point at the first argument.
     */
    @Override
    public void evaluate(CalcState cs, EvalArgument[] a, int l, int k) {
       int          base, result;
       EvalArgument arg;
       EvalArgument arg2;
       EvalArgument arg3;
       ValueArray   rwa;
       int          ia;
       // base is the stack index of the first of the k arguments, counted down from the top.
       // Example: top index 10 with k = 3 gives 8.
       base= cs.m_val.m_nVal - (k - 1);

       switch (functionId) {
           case 0:  {
                        // Subtotal: the first argument selects a statistic from 1 to 11, and the
                        // other k - 1 arguments, chained from arg.getNext(), are aggregated into
                        // that next slot. The result is then copied back into the first argument.
                        if ((arg= a[l]).checkNumber(cs)) {
                            int iFunction= (int) arg.m_nNumber;
                            if (iFunction < 1 || iFunction > 11) arg.setError((short) 3);
                            else {
                                arg2= arg.getNext();
                                aggregateArea(cs, iFunction, k - 1, arg2);
                                arg.copy(arg2);
                            }
                        }
                    }
                                                                 break;
           case 1:  {
                        // The form defaults to 0. A logical second argument gives form 4 for FALSE
                        // and keeps 0 for TRUE. A numeric second argument must lie in 0..4, or the
                        // result is error 3.
                        int form= 0;
                        if ((arg= a[l]).checkInt(cs)) {
                            int iNumber= (int) arg.m_nNumber;
                            if (k == 2) {
                                arg2= a[l+1];
                                if (arg2.isLogical()) {
                                    if (arg2.m_nNumber == 0.0) form= 4;
                                } else if (!arg2.checkNumber(cs)) {
                                    arg.setError((short) 3);
                                    break;
                                } else {
                                    form= (int) arg2.m_nNumber;
                                    if (form < 0 || form > 4) {
                                        arg.setError((short) 3);
                                        break;
                                    }
                                }
                            }
                            // Numbers from 0 to 3999 are converted; 0 yields empty text because
                            // toRoman's loop never runs.
                            if (iNumber < 0 || iNumber > 3999) arg.setError((short) 3);
                            else {
                                // The result is built by appending to this empty text. The longest
                                // form-0 result, 3888 = MMMDCCCLXXXVIII, has 15 characters.
                                arg.makeEmptyText(15);
                                toRoman(iNumber, form, arg.m_text);
                            }
                        }
                    }
                                                                 break;  // ROMAN
            // With one argument, its text is the result. With two, the result is the second
            // argument's value, unless the hyperlink flag is set on the state, in which case the
            // first text is kept. Errors keep the failing argument's own code, or use 3 when it
            // held none.
            case 2:  if ((arg= a[l]).checkText(cs)) {
                         if (k == 2) {
                             if (cs.m_bHyperlink) break;
                             arg2= a[l+1];
                             if (arg2.checkText(cs)) {
                                 // Non-empty text that fails the number check stays text;
                                 // otherwise the second argument's number is returned.
                                 if (!arg2.m_text.equals("") && !arg2.checkNumber(cs)) arg.setValue(arg2.m_text);
                                 else arg.setValue(arg2.m_nNumber);
                             } else arg.setError(!arg2.isError() ? (short) 3 : arg2.getError());
                         }
                    } else arg.setError(!arg.isError() ? (short) 3 : arg.getError());
                                                                 break;
            // SUMPRODUCT requires every argument to be an array of the first one's dimensions;
            // otherwise the result is error 3. Products are written into the first array in place,
            // and its numeric entries are then summed.
            case 3:  {
                        arg= a[l];
                        for (ia= 0; ia < k; ia++) {
                            if (!a[l + ia].checkRWArray()) {
                                arg.setError((short) 3);
                                return;
                            }
                        }

                        rwa= arg.m_rwArray;

                        int iRows  = rwa.getRowCount();
                        int iColumns= rwa.getColCount();

                        for (ia= 1; ia < k; ia++) {
                            ValueArray rwa2= a[l + ia].m_rwArray;

                            if (rwa2.getRowCount() != iRows ||
                                rwa2.getColCount() != iColumns) {
                                arg.setError((short) 3);
                                return;
                            }

                            for (int iRow= 0; iRow < iRows; iRow++) {
                                CellItem[] csa  = rwa .getRow(iRow);
                                CellItem[] csa2 = rwa2.getRow(iRow);

                                for (int iColumn= 0; iColumn < iColumns; iColumn++) {
                                    // An entry becomes 0 when the later array's entry there is not
                                    // a number.
                                    if ((iRow != 1 || csa[iColumn].isNumber()) && csa2[iColumn].isNumber()) {
                                        csa[iColumn].m_nNumber*= csa2[iColumn].m_nNumber;
                                    } else {
                                        csa[iColumn].setValue(0.0d);
                                    }
                                }
                            }
                        }

                        // Only numeric entries are summed. Example: {1,2} and {3,4} give 3 + 8 =
                        // 11.
                        double dResult= 0.0d;

                        for (int iRow= 0; iRow < iRows; iRow++) {
                            CellItem[] csa= rwa.getRow(iRow);

                            for (int iColumn= 0; iColumn < iColumns; iColumn++) {
                                 if (csa[iColumn].isNumber()) dResult+= csa[iColumn].m_nNumber;
                            }
                        }

                        arg.setValue(dResult);
                     }
                                                                 break;  // SUMPRODUCT
            // This id has no implementation in this overload and always yields error 7.
            case 4:  a[l].setError((short) 7);
                                                                 break;
            // CELL information. The first argument names the key. The optional second is the
            // reference; without it the cell being calculated is used, or the state's relative
            // offsets when no cell is being calculated.
            case 5:  {
                         arg= a[l];
                         arg2= a[l + 1];
                         if (!arg.checkText(cs)) break;

                         if (k == 2) {
                             // A second argument that is not a range has its value, such as its
                             // error, copied into the result.
                             if (!arg2.checkRange()) {
                                 arg.copy(arg2); break;
                             }
                         } else {
                             if (cs.m_calcCell != null) arg2.setCell(cs.m_sheet, cs.m_calcCell.m_iRow, cs.m_calcCell.m_iCol);
                             else arg2.setCell(cs.m_sheet, cs.m_iRelativeRowOffset, cs.m_iRelativeColOffset);
                         }

                         TextValue tv= arg.m_text;
                         int iOption;

                         for (iOption= 0; iOption < cellInfoKeys.length && !cellInfoKeys[iOption].equalsIgnoreCase(tv); iOption++);

                         // Only the top-left cell of the reference is inspected.
                         int   iRow   = arg2.getRow1();
                         int   iColumn= arg2.getCol1();

                         Sheet sheet  = arg2.getSheet();

                         if (sheet == null) {
                             arg.setError((short) 4);
                         } else {
                             Workbook  book=     sheet.m_book;
                             Cell      cell=     sheet.getCell(iRow, iColumn);
                             // A missing cell falls back to the workbook's default format, so
                             // format-based keys still answer for empty positions.
                             CellFormat cf= (cell == null) ? book.getDefaultFormat() : cell.m_format;
                             switch (iOption) {
                               case  0:
                               case  2:
                               case  3:
                               case  4:
                               case  5:
                               case  9:
                               case 10:
                               case 11:
                               case 12:
                               case 13:
                               case 14:
                               case 16:
                               case 17:
                               case 18:
                               case 19:
                               case 20:
                               case 21:
                               case 22:
                               case 24:
                               case 25:
                               case 28:
                               case 29:
                               case 30:
                               case 32:
                               case 33:
                               case 34:
                               case 35:
                               case 36:
                               case 38:
                               case 39:
                               case 41:
                                 arg.setError((short) 7);
                                 break;
                               // The key text itself becomes the result buffer: it is cleared, and
                               // then the formatted row and column are written into it.
                               case  1:  tv.clear();  // ADDRESS
                                        RefFormatter.formatRCNr(arg2.getRow1(), arg2.getCol1(), true, true, tv);
                                        break;
                               // Column and row indexes are zero-based internally, so 1 is added.
                               case  6:  arg.setValue(iColumn + 1);  // COL
                                        break;
                               case  7:  {
                                            arg.setValue(cf.m_valueFormat.isColor() ? 1 : 0);
                                            } break;  // COLOR
                               // Copies the cell's value into the result.
                               case  8:  sheet.getValue(iRow, iColumn, arg); // CONTENTS
                                         break;
                               case 15:  arg.setError((short) 7);
                                        break;
                               case 23:  {
                                            arg.setValue(cf.m_valueFormat.isParens() ? 1 : 0);
                                            } break;  // PARENTHESES
                               case 26:  if (cell == null || !cell.isText()) arg.setValueWithoutException("");  // PREFIX
                                        else arg.setValueWithoutException(alignmentPrefixes[cf.getHorizontalAlignment()]);
                                        break;
                               case 27:  {
                                            arg.setValue(cf.isLocked() ? 1 : 0);
                                            } break;  // PROTECT
                               case 31:  arg.setValue(iRow + 1);  // ROW
                                        break;
                               case 37:  {
                                             String sType;
                                             if (cell == null || cell.isEmpty()) sType= "b";
                                             else if (cell.isFormula() || !cell.isText()) sType= "v";
                                             else sType= "l";
                                             arg.setValueWithoutException(sType);  // "b" blank, "v" value, "l" label
                                         }
                                         break;
                               case 40:  {
                                               // Width is returned as stored when the workbook
                                               // keeps widths in twips, otherwise divided by 256
                                               // with truncation. For example, 2560 and 2600 both
                                               // give 10.
                                               int nWidth= sheet.getColWidth(iColumn);
                                               arg.setValue(book.isColWidthInTwips() ? nWidth : nWidth / 256);
                                             }
                                         break;
                               // Index 42 means the key matched none of cellInfoKeys.
                               case 42:  arg.setError((short) 3);  // unknown key
                                         break;
                               default:
                                         break;
                             }
                         }
                     }
                                                                 break;
            // FIND takes an optional one-based start, default 1; when it fails its check, error 3
            // is propagated. A match is returned one-based, and no match gives error 3.
            case 6:  {
                        arg= a[base];
                        int iStart= 1;
                        if (k == 3) {
                            if (!a[base + 2].checkIntWithDefaultValue(cs, 1)) {
                                cs.propagateError(3,base);
                                return;
                            }
                            iStart= (int) a[base + 2].m_nNumber;
                        }
                        if (!cs.checkTexts(2, base)) return;

                        result= -1;
                        TextValue tvToSearch= arg.m_text;
                        TextValue tvSearchIn= a[base + 1].m_text;
                        // The pre-decrement turns the start into an offset. A start of 0, or one
                        // past the text's end, leaves result at -1, so no search runs.
                        if (--iStart >= 0 && iStart < tvSearchIn.getLength()) result= tvSearchIn.find(iStart, tvToSearch);

                        if (result >= 0) arg.setValue(result + 1);
                        else arg.setError((short) 3);
                     }
                                                                 break;
            // SEARCH uses the same start handling as FIND. It matches with wildcards, using the
            // collation weight table of the engine's group.
            case 7:  {
                        arg  = a[base];
                        arg2 = a[base + 1];
                        arg3 = a[base + 2];
                        int iStart= 1;
                        if (k == 3) {
                            if (!arg3.checkIntWithDefaultValue(cs, 1)) {
                                cs.propagateError(3,base);
                                return;
                            }
                            iStart= (int) arg3.m_nNumber;
                        }
                        if (!cs.checkTexts(2, base)) return;

                        result= -1;
                        if (--iStart >= 0 && iStart < arg2.m_text.getLength()) {
                            result= arg2.m_text.findWildcard(CollationTable.getWeightTable(cs.m_calcEngine.m_group),
                                                             iStart, arg.m_text, 0, true, true, null);
                        }

                        if (result >= 0) arg.setValue(result + 1);
                        else arg.setError((short) 3);
                     }
                                                                 break;
            // LEFT: the optional count defaults to 1, and the text is truncated in place. A failed
            // check propagates the error over all k arguments.
            case 8:  {
                         arg= a[base];
                         if (!arg.checkText(cs) ||
                             (k != 1 && !a[base + 1].checkWordWithDefaultValue(cs, 1))) {
                             cs.propagateError(k, base);
                             return;
                         }
                         int iCount= (k < 2) ? 1 : (int) a[base+1].m_nNumber;
                         arg.m_text.left(iCount);
                     }
                                                                 break;  // LEFT
            // RIGHT: the same as LEFT, keeping characters from the end of the text.
            case 9:  {
                         arg= a[base];
                         if (!arg.checkText(cs) ||
                             (k != 1 && !a[base + 1].checkWordWithDefaultValue(cs, 1))) {
                             cs.propagateError(k, base);
                             return;
                         }
                         int iCount= (k < 2) ? 1 : (int) a[base+1].m_nNumber;
                         arg.m_text.right(iCount);
                     }
                                                                 break;  // RIGHT
            // Pivot lookup in two forms: a reference followed by a field text, or a text followed
            // by a range and field/item pairs.
            case 10: {
                         arg= a[l];

                         if (k == 2 && arg.isRef()) {
                             arg2= a[l+1];
                             if (!arg.checkRange() || !arg2.checkText(cs)) {
                                 cs.propagateError(k, base);
                                 return;
                             }
                             // The pivot range is looked up on the reference's own sheet.
                             Sheet sheet= arg.m_sheet;
                             arg.getArea(cs.tempArea);
                             // The pivot range is looked up by the reference's area on its sheet.
                             // A missing sheet or pivot, or a second argument that is not text,
                             // gives error 4.
                             PivotRange pr= sheet == null ? null : sheet.getPivotRange(cs.tempArea);

                             if (pr == null || !arg2.isText()) {
                                 arg.setError((short) 4);
                                 return;
                             }

                             CellItem hs= pr.findBodyEntry(arg2.m_text, arg);

                             // A missing body entry gives error 4, and an empty one reads as 0;
                             // otherwise the entry's value is copied.
                             if (hs == null) arg.setError((short) 4);
                             else if (hs.isEmpty()) arg.setValue(0.0);
                             else arg.copy(hs);
                             break;
                         }

                         // The name and item arrays are allocated once on the state and reused by
                         // later calls. 30 slots comfortably hold the 14 pairs allowed.
                         if (cs.pivotFieldNames == null) cs.pivotFieldNames= new TextValue[30];
                         if (cs.pivotFieldItems == null) cs.pivotFieldItems= new EvalArgument[30];
                         arg2= a[l+1];
                         if (!arg.checkText(cs) || !arg2.checkRange()) {
                             cs.propagateError(k, base);
                             return;
                         }
                         Sheet sheet= arg2.m_sheet;
                         arg2.getArea(cs.tempArea);
                         PivotRange pr= sheet == null ? null : sheet.getPivotRange(cs.tempArea);
                         // Example: k = 6 is the text, the range and two field/item pairs. An odd
                         // k means an unpaired field, so it gives error 4, as do more than 14
                         // pairs.
                         int iPairCount= (k - 2) / 2;
                         TextValue tvSearchedResult= arg.m_text;

                         if (pr == null || iPairCount > 14 || (k & 0x0001) != 0) {
                             arg.setError((short) 4);
                             return;
                         }

                         // Each field must be text, while its item may be any checked value. Both
                         // are stored by position for findBodyEntry.
                         for (int pc= 0; pc < iPairCount; pc++) {
                             EvalArgument argField= a[l + 2 + 2 * pc];
                             EvalArgument argItem = a[l + 3 + 2 * pc];
                             if (!argField.checkText(cs)) {
                                 arg.setError((short) 4);
                                 return;
                             }
                             argItem.checkValue(cs);
                             cs.pivotFieldNames[pc]= argField.m_text;
                             cs.pivotFieldItems[pc]= argItem;
                         }

                         CellItem hs= pr.findBodyEntry(iPairCount, tvSearchedResult, cs.pivotFieldNames, cs.pivotFieldItems);

                         if (hs == null) arg.setError((short) 4);
                         else if (hs.isEmpty()) arg.setValue(0.0);
                         else arg.copy(hs);
                     }
                                                                 break;
        }
    }

    /**
     * Writes the named system property as the result. Any Throwable, such as a SecurityException
     * from the property read, turns the result into error 10.
     */
    private static final void loadSystemProperty(EvalArgument arg, String name) {
        try {
            arg.setValueWithoutException(System.getProperty(name));
        } catch (Throwable t) {
            arg.setError((short) 10);
        }
    }

    private static final double radiansToDegrees(double x) {return x * (180.0 / Math.PI);}

    private static final double degreesToRadians(double x) {return x * (Math.PI / 180.0);}

    /**
     * Converts greedily from M down to I, appending to str and returning it. Example: 1999 in form
     * 0 gives M, CM, XC, IX = MCMXCIX. In form 4 it gives M and then "IM" for the remaining 999.
     */
    private TextValue toRoman(int nRemainder, int form, TextValue str) {
        int iSymbol = 6;
        int v, k;

        // iSymbol points at the current symbol in "IVXLCDM", whose value is romanValues[iSymbol].
        // Subtractive pairs are tried before the plain repeats for that symbol.
        while (nRemainder > 0) {
            v = romanValues[ iSymbol ];
            if (nRemainder < v) {
                iSymbol--;
            } else {
                // Pairs are tried from the requested form down to form 0. The loop stops as soon
                // as a written pair brings the remainder below v, and it drops a level only while
                // the remainder stays at or above v.
                for (k = form; k >= 0;) {
                    for (int i = 0; romanLowers[ k ][ i ] > 0 &&
                                   romanLowers[ k ][ i ] <= nRemainder; i++)
                    {
                        if (nRemainder >= romanLowers[ k ][ i ] &&
                            nRemainder <= romanUppers[ k ][ i ])
                        {
                            str.append(romanSymbols[k][i]);
                            nRemainder -= romanLowers[ k ][ i ];
                            break;
                        }
                    }
                    if (nRemainder >= v) k--;
                    else break;
                }
                // Repeats the current symbol for whatever multiples of v remain; for example, 3000
                // gives MMM.
                for (; nRemainder >= v; nRemainder-= v) str.append(
                    "IVXLCDM".charAt(iSymbol)
                );
                iSymbol--;
            }
        }
        return str;
    }

    /**
     * Walks rA arguments starting at o through getNext, feeding each value to the running totals.
     * o also receives the final statistic, or the first error met, which ends the walk at once.
     */
    private void aggregateArea(CalcState cs, int iFunction, int rA, EvalArgument o) {
        EvalArgument a= o;

        // Resets the state's shared totals. min and max start at opposite extremes so the first
        // value replaces both.
        cs.count=                                 0L;
        cs.sum=                                   0.0d;
        cs.sumOfSquares=                          0.0d;
        cs.product=                               1.0d;
        cs.min=                                   Double.MAX_VALUE;
        cs.max=                                   -Double.MAX_VALUE;

        while (--rA >= 0) {
            // For a single cell, a missing cell is skipped and an error cell ends the walk with
            // its error. Cells that hold a subtotal themselves are left out of the totals.
            if (a.isCell()) {
                Sheet sn= a.m_sheet;
                if (sn == null) {
                    o.setError((short) 4);
                    return;
                }
                Cell cell= sn.getCell(a.getRow1(), a.getCol1());
                if (cell != null) {
                    if (cell.isError()) {
                        o.setError(cell.getError());
                        return;
                    }
                    if (!cell.hasSubtotal()) accumulateValue(cs, iFunction, cell);
                }
            } else if (a.isArea()) {
                if (!accumulateRange(cs, iFunction, a.m_sheet, a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), o)) return;
            } else if (a.isRegion()) {
                // Each area of a region is accumulated in turn, and the walk stops at the first
                // failing one.
                for (int n= 0; n < a.m_region.getAreaCount(); n++) {
                    CellRange area= a.m_region.getArea(n);
                    if (!accumulateRange(cs, iFunction, a.m_region.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), o)) return;
                }
            } else if (a.isArea3d()) {
                // 3-D areas are not supported here and give error 3.
                o.setError((short) 3);
                return;
            } else if (a.isEitherArray()) {
                // Every element of an array is offered to accumulateValue, which filters it by
                // type. The first error element is copied into o instead and ends the walk.
                ValueArray rwm= a.getEitherArray();
                int iRows  = rwm.getRowCount();
                int iColumns= rwm.getColCount();
                for (int n= 0; n < iRows; n++) {
                    CellItem[] csa= rwm.getRow(n);
                    for (int iColumn= 0; iColumn < iColumns; iColumn++) {
                        CellItem csi= csa[iColumn];
                        if (csi.isError()) {
                            o.copy(csi);
                            return;
                        }
                        accumulateValue(cs, iFunction, csi);
                    }
                }
            } else if (a.isError()) {
                o.copy(a);
                return;
            } else if (a.isNumber() || iFunction == 3) {
                accumulateValue(cs, iFunction, a);
            }
            a= a.getNext();
        }

        setStatisticResult(cs, iFunction, o);
    }

    /**
     * Adds every populated cell of a rectangle and returns false after writing an error into o.
     * Rows are clamped to the sheet's last row, and columns to each row's last cell. Absent rows
     * and cells are skipped, so a whole-column range visits only populated rows.
     */
    private boolean accumulateRange(CalcState cs, int iFunction, Sheet sn, int iRow1, int iCol1, int iRow2, int iCol2, EvalArgument o) {
        int       iRow, iColumn, iLastRow, iLastColumn;
        CellRow   se;
        Cell      cu;

        if (sn == null) {
            o.setError((short) 4);
            return false;
        }
        if ((iLastRow= iRow2) > sn.getRow2()) iLastRow= sn.getRow2();
        for (iRow= iRow1; iRow <= iLastRow; iRow++) {
            se= sn.getRow(iRow);
            if (se == null) continue;
            iLastColumn= iCol2;
            if (iLastColumn > se.getCell2()) iLastColumn= se.getCell2();
            for (iColumn= iCol1; iColumn <= iLastColumn; iColumn++) {
                 cu= se.getCell(iColumn);
                 if (cu == null) continue;
                 else if (cu.isError()) {
                     o.setError(cu.getError());
                     return false;
                 }
                 if (!cu.hasSubtotal()) accumulateValue(cs, iFunction, cu);
            }
        }
        return true;
    }

    private void accumulateValue(CalcState cs, int iFunction, CellItem ci) {
        double dd;

        // Numbers count as themselves. Other values are dropped when empty; non-empty ones count
        // only for function 3, and also for 6 and 9 when the sheet uses Lotus evaluation.
        if (ci.isNumber()) dd= ci.m_nNumber;
        else {
            // non-numeric values that are not empty only count for 3, and under Lotus evaluation also for 6 and 9
            if (ci.isEmpty() || iFunction != 3 && (!cs.m_sheet.m_bLotusEvaluation || iFunction != 9 && iFunction != 6)) return;
            // Logical values count as 1 or 0, and any other counted non-number as 0. For example,
            // under function 3 a TRUE adds 1 to the count and 1 to the sum.
            if (ci.isLogical()) {
                dd= ci.m_nNumber == 0.0d ? 0.0d : 1.0d;
            }
            else dd= 0.0d;
        }

        // Every total is updated whatever the function, and setStatisticResult then reads the one
        // it needs.
        cs.count++;
        cs.sum +=                                 dd;
        cs.sumOfSquares+=                         dd*dd;
        cs.product*=                              dd;
        if (dd < cs.min) cs.min= dd;
        if (dd > cs.max) cs.max= dd;
    }

    /**
     * Turns the shared totals into the selected statistic. The variances use (n·Σx² − (Σx)²)
     * divided by n(n−1) or by n².
     */
    private void setStatisticResult(CalcState cs, int iFunction, EvalArgument o) {
        switch (iFunction) {
            case 1:                       // average
                                          if (cs.count <= 0L) o.setError((short) 2);
                                          else o.setValue(cs.sum / cs.count);
                                          break;
            case 2:
            // Functions 2 and 3 both report the count; they differ only in which values
            // accumulateValue let through.
            case 3:                       o.setValue(cs.count);     // count
                                          break;
            // Max, min and product report 0 when nothing was counted, rather than the starting
            // extremes or 1.
            case 4:                       o.setValue(cs.count > 0L ? cs.max : 0.0);
                                          break;
            case 5:                       o.setValue(cs.count > 0L ? cs.min : 0.0);
                                          break;
            case 6:                       o.setValue(cs.count > 0L ? cs.product : 0.0);
                                          break;
            case 7:                       // sample standard deviation
                                          // Example: values 2 and 4 give n = 2, Σx = 6 and Σx² =
                                          // 20, so (40 − 36)/2 = 2 and the sample deviation is √2
                                          // ≈ 1.414. Fewer than two values give error 2.
                                          if (cs.count < 2L) o.setError((short) 2);
                                          else o.setValue(Math.sqrt((cs.count * cs.sumOfSquares - cs.sum * cs.sum) / (cs.count * (cs.count - 1L))));
                                          break;
            case 8:                       // population standard deviation
                                          // The same values give (40 − 36)/4 = 1, so the
                                          // population deviation is 1. An empty input gives error
                                          // 2.
                                          if (cs.count < 1L) o.setError((short) 2);
                                          else o.setValue(Math.sqrt((cs.count * cs.sumOfSquares - cs.sum * cs.sum) / (cs.count * cs.count)));
                                          break;
            // Function 9 returns the plain sum, which is 0 when nothing was counted.
            case 9:                       o.setValue(cs.sum);
                                          break;
            case 10:                      // sample variance
                                          if (cs.count < 2L) o.setError((short) 2);
                                          else o.setValue((cs.count * cs.sumOfSquares - cs.sum * cs.sum) / (cs.count * (cs.count - 1L)));
                                          break;
            case 11:                      // population variance
                                          if (cs.count < 1L) o.setError((short) 2);
                                          else o.setValue((cs.count * cs.sumOfSquares - cs.sum * cs.sum) / (cs.count * cs.count));
                                          break;
            default:
                                          break;
        }
    }

}
