/*
 * Computes probability distributions, their inverses, combinatorial counts and hypothesis tests.
 * It reads argument values from an EvalArgument array and writes each result or error code back
 * into the first argument's slot. Each instance carries an opcode that picks a case in one of two
 * evaluate overloads: one takes an argument count, the other has a fixed arity per opcode. After
 * range checks the cases call public static routines built on shared kernels (log-gamma, gamma,
 * the regularized incomplete gamma and beta, their inverses, and the normal and Student t
 * functions), and these call one another. Some cases create helper state objects on CalcState on
 * first use and reuse them afterwards.
 */
package formula;

public class StatFunction extends BaseFunction {
    /**
     * Selects the case in evaluate. Both overloads switch on it, so the same value names a
     * different function in each, and a value with no case leaves the arguments untouched.
     */
    byte opcode;
    /**
     * Holds n! for n = 0 to 100, filled once at class load; 100! is about 9.3e157, well inside the
     * double range. Each routine that indexes it first tests its n or k against 101 and otherwise
     * works in logs with gammaln.
     */
    public static double[] factList;

    static {
        // Each entry is the previous one times its index, e.g. factList[5] = 5 · 24 = 120. Entry 0
        // is 1, so C(n, 0) and C(n, n) come out as 1.
        factList = new double[101];
        factList[0] = 1.0d;
        for (int n = 1; n < 101; n++) {
            factList[n] = n * factList[n - 1];
        }
    }

    /**
     * Builds one StatFunction for each id/opcode pair through the two-argument constructor and
     * sets flags to 4128 on each.
     */
    StatFunction() {
        new StatFunction((short) 273, (byte) 0).flags = 4128;
        new StatFunction((short) 278, (byte) 1).flags = 4128;
        new StatFunction((short) 274, (byte) 2).flags = 4128;
        new StatFunction((short) 275, (byte) 3).flags = 4128;
        new StatFunction((short) 280, (byte) 4).flags = 4128;
        new StatFunction((short) 281, (byte) 5).flags = 4128;
        new StatFunction((short) 282, (byte) 6).flags = 4128;
        new StatFunction((short) 286, (byte) 7).flags = 4128;
        new StatFunction((short) 287, (byte) 8).flags = 4128;
        new StatFunction((short) 289, (byte) 9).flags = 4128;
        new StatFunction((short) 290, (byte) 10).flags = 4128;
        new StatFunction((short) 291, (byte) 11).flags = 4128;
        new StatFunction((short) 293, (byte) 12).flags = 4128;
        new StatFunction((short) 294, (byte) 13).flags = 4128;
        new StatFunction((short) 295, (byte) 14).flags = 4128;
        new StatFunction((short) 296, (byte) 15).flags = 4128;
        new StatFunction((short) 297, (byte) 16).flags = 4128;
        new StatFunction((short) 300, (byte) 17).flags = 4128;
        new StatFunction((short) 301, (byte) 18).flags = 4128;
        new StatFunction((short) 332, (byte) 19).flags = 4128;
        new StatFunction((short) 302, (byte) 20).flags = 4128;
        new StatFunction((short) 283, (byte) 21).flags = 4128;
        new StatFunction((short) 284, (byte) 22).flags = 4128;
        new StatFunction((short) 306, (byte) 23).flags = 4128;
        new StatFunction((short) 310, (byte) 24).flags = 4128;
        new StatFunction((short) 316, (byte) 25).flags = 4128;
        new StatFunction((short) 271, (byte) 26).flags = 4128;
        new StatFunction((short) 276, (byte) 27).flags = 4128;
        new StatFunction((short) 299, (byte) 28).flags = 4128;
        new StatFunction((short) 277, (byte) 29).flags = 4128;
        new StatFunction((short) 292, (byte) 30).flags = 4128;
        // The last three pairs reuse opcodes 0, 1 and 2, which both evaluate overloads handle,
        // each with its own meaning.
        new StatFunction((short) 270, (byte) 0).flags = 4128;
        new StatFunction((short) 272, (byte) 1).flags = 4128;
        new StatFunction((short) 324, (byte) 2).flags = 4128;
    }

    /**
     * Hands the id to BaseFunction and keeps the opcode for evaluate's switch.
     */
    StatFunction(short id, byte opcode) {
        super(id);
        this.opcode = opcode;
    }

    /**
     * Evaluates the opcodes that take a variable argument count. count arguments start at
     * args[current], and the result or error replaces args[current]. Opcodes 0 and 1 read at least
     * three numbers and at most five; opcode 2 reads one or two parameters after the first
     * argument and hands the rest to calc.aggregate.
     */
    @Override
    public void evaluate(CalcState calc, EvalArgument[] args, int current, int count) {
        EvalArgument a0;
        switch (this.opcode) {
            case 0:
                a0 = args[current];
                // If calc.checkNumbers rejects the arguments, nothing more is done here; this case
                // itself only sets error 6, from its own range checks.
                if (calc.checkNumbers(count, current)) {
                    double lower = 0.0d;
                    double upper = 1.0d;
                    // The optional bounds default to 0 and 1: four arguments set only the lower
                    // bound, and five set both. With four arguments and a lower bound of 2, the
                    // default upper bound of 1 fails lower < upper and gives error 6.
                    if (count >= 4) {
                        lower = args[current + 3].m_nNumber;
                    }
                    if (count == 5) {
                        upper = args[current + 4].m_nNumber;
                    }
                    double x = a0.m_nNumber;
                    double alpha = args[current + 1].m_nNumber;
                    double beta = args[current + 2].m_nNumber;
                    // x must lie inside [lower, upper] and both shape values must be positive. An
                    // x equal to a bound is allowed, and betadist maps it to 0 or 1.
                    if (alpha <= 0.0d || beta <= 0.0d || lower >= upper || x < lower || x > upper) {
                        a0.setError((short) 6);
                        return;
                    }
                    // betadist rescales x to [0, 1] and returns the regularized incomplete beta
                    // there, e.g. x = 3 with bounds 2 and 6 becomes 0.25.
                    a0.m_nNumber = betadist(x, alpha, beta, lower, upper);
                    return;
                }
                return;
            case 1:
                a0 = args[current];
                if (calc.checkNumbers(count, current)) {
                    double invLower = 0.0d;
                    double invUpper = 1.0d;
                    if (count >= 4) {
                        invLower = args[current + 3].m_nNumber;
                    }
                    if (count == 5) {
                        invUpper = args[current + 4].m_nNumber;
                    }
                    double p = a0.m_nNumber;
                    double invAlpha = args[current + 1].m_nNumber;
                    double invBeta = args[current + 2].m_nNumber;
                    // p = 0 gives error 6, while p = 1 passes and comes back as the upper bound,
                    // since incbi returns 1 for it.
                    if (invAlpha <= 0.0d || invBeta <= 0.0d || invLower >= invUpper || p <= 0.0d || p > 1.0d) {
                        a0.setError((short) 6);
                        return;
                    }
                    // betainv inverts the incomplete beta on [0, 1] and maps the result back, e.g.
                    // 0.25 with bounds 2 and 6 becomes 3.
                    a0.m_nNumber = betainv(p, invAlpha, invBeta, invLower, invUpper);
                    return;
                }
                return;
            case 2:
                // The forecast state lives on calc, is made on first use and is then reused. This
                // call sets function, hasSecondParameter and firstParameter, and sets
                // secondParameter only when a third argument is present.
                if (calc.forecastState == null) {
                    calc.forecastState = new ForecastState();
                }
                ForecastState state = (ForecastState) calc.forecastState;
                state.function = this;
                a0 = args[current];
                EvalArgument arg1 = args[current + 1];
                EvalArgument arg2 = args[current + 2];
                // Three arguments mean a second parameter follows the first; with two arguments
                // only arg1 is checked.
                state.hasSecondParameter = count == 3;
                // A non-number in either parameter goes to calc.propagateError over all count
                // arguments instead of setting a code here.
                if (!arg1.checkNumber(calc) || (state.hasSecondParameter && !arg2.checkNumber(calc))) {
                    calc.propagateError(count, current);
                    return;
                }
                state.firstParameter = arg1.m_nNumber;
                if (state.hasSecondParameter) {
                    state.secondParameter = arg2.m_nNumber;
                    // The second parameter is stored before the zero test, so a zero stays in the
                    // state while the result becomes error 6.
                    if (arg2.m_nNumber == 0.0d) {
                        a0.setError((short) 6);
                        return;
                    }
                }
                // Only the first argument, at current, goes to calc.aggregate, together with the
                // prepared state, which carries the parameters.
                calc.aggregate(state, 1, current);
                return;
            default:
                return;
        }
    }

    /**
     * Evaluates the fixed-arity opcodes. Each case knows how many arguments follow args[current]
     * and checks that they are numbers, logicals or integers as it needs. It then applies its
     * range rules and writes the result or an error code into args[current]; most range violations
     * give error 6.
     */
    @Override
    public void evaluate(CalcState calc, EvalArgument[] args, int current) {
        EvalArgument a0;
        switch (this.opcode) {
            case 0:
                a0 = args[current];
                EvalArgument arg1 = args[current + 1];
                EvalArgument arg2 = args[current + 2];
                EvalArgument arg3 = args[current + 3];
                // The first three arguments must be numbers and the fourth a logical flag; if any
                // fails, calc.propagateError spreads the failure over all four.
                if (!calc.checkNumbers(3, current) || !arg3.checkLogical(calc)) {
                    calc.propagateError(4, current);
                    return;
                }
                // A nonzero flag selects the cumulative form and zero selects the point
                // probability, here and in the other cases with a flag.
                double cumulative = arg3.m_nNumber;
                // Successes and trials are compared after truncation to int, so 2.9 successes out
                // of 2.5 trials passes as k = 2, n = 2. The probability must lie in [0, 1].
                if (a0.m_nNumber < 0.0d || (int) a0.m_nNumber > (int) arg1.m_nNumber || arg1.m_nNumber > Integer.MAX_VALUE || arg2.m_nNumber < 0.0d || arg2.m_nNumber > 1.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = binomdist((int) a0.m_nNumber, (int) arg1.m_nNumber, arg2.m_nNumber, cumulative != 0.0d);
                return;
            case 1:
                a0 = args[current];
                EvalArgument successProb = args[current + 1];
                EvalArgument targetArg = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                double target = targetArg.m_nNumber;
                // Trials must fit an int, the success probability must lie strictly between 0 and
                // 1, and the target must lie in [0, 1].
                if (a0.m_nNumber < 0.0d || a0.m_nNumber > Integer.MAX_VALUE || successProb.m_nNumber <= 0.0d || successProb.m_nNumber >= 1.0d || target < 0.0d || target > 1.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = critbinom((int) a0.m_nNumber, successProb.m_nNumber, target);
                return;
            case 2:
                a0 = args[current];
                EvalArgument arg13 = args[current + 1];
                if (!calc.checkTwoNumbers(current)) {
                    return;
                }
                // Degrees of freedom must lie in [1, 1e10) and are truncated to long, so 2.9
                // becomes 2; x must not be negative.
                if (a0.m_nNumber < 0.0d || arg13.m_nNumber < 1.0d || arg13.m_nNumber >= 1.0E10d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = chidist(a0.m_nNumber, (long) arg13.m_nNumber);
                return;
            case 3:
                a0 = args[current];
                EvalArgument arg14 = args[current + 1];
                if (!calc.checkTwoNumbers(current)) {
                    return;
                }
                double p3 = a0.m_nNumber;
                if (p3 < 0.0d || p3 > 1.0d || arg14.m_nNumber < 1.0d || arg14.m_nNumber >= 1.0E10d) {
                    a0.setError((short) 6);
                    return;
                }
                // chiinv returns the x whose upper-tail chi-square probability is p.
                a0.m_nNumber = chiinv(p3, (long) arg14.m_nNumber);
                return;
            case 4:
                a0 = args[current];
                EvalArgument lambda = args[current + 1];
                EvalArgument arg23 = args[current + 2];
                // x and the rate are checked as numbers and the third argument as a logical; a
                // failure spreads over all three.
                if (!calc.checkTwoNumbers(current) || !arg23.checkLogical(calc)) {
                    calc.propagateError(3, current);
                    return;
                }
                double cumflag = arg23.m_nNumber;
                if (a0.m_nNumber < 0.0d || lambda.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = expondist(a0.m_nNumber, lambda.m_nNumber, cumflag != 0.0d);
                return;
            case 5:
                a0 = args[current];
                EvalArgument arg16 = args[current + 1];
                EvalArgument arg24 = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                // Both degrees of freedom are limited to [1, 1e10) before truncation. fdist
                // returns the upper-tail probability P(F > x).
                if (a0.m_nNumber < 0.0d || arg16.m_nNumber < 1.0d || arg16.m_nNumber >= 1.0E10d || arg24.m_nNumber < 1.0d || arg24.m_nNumber >= 1.0E10d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = fdist(a0.m_nNumber, (long) arg16.m_nNumber, (long) arg24.m_nNumber);
                return;
            case 6:
                a0 = args[current];
                EvalArgument arg17 = args[current + 1];
                EvalArgument arg25 = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                double p4 = a0.m_nNumber;
                if (p4 < 0.0d || p4 > 1.0d || arg17.m_nNumber < 1.0d || arg17.m_nNumber >= 1.0E10d || arg25.m_nNumber < 1.0d || arg25.m_nNumber >= 1.0E10d) {
                    a0.setError((short) 6);
                    return;
                }
                // finv solves for the x whose upper-tail F probability equals p.
                a0.m_nNumber = finv(p4, (long) arg17.m_nNumber, (long) arg25.m_nNumber);
                return;
            case 7:
                a0 = args[current];
                EvalArgument shape = args[current + 1];
                EvalArgument scale = args[current + 2];
                EvalArgument arg32 = args[current + 3];
                if (!calc.checkNumbers(3, current) || !arg32.checkLogical(calc)) {
                    calc.propagateError(4, current);
                    return;
                }
                double c = arg32.m_nNumber;
                if (a0.m_nNumber < 0.0d || shape.m_nNumber <= 0.0d || scale.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = gammadist(a0.m_nNumber, shape.m_nNumber, scale.m_nNumber, c != 0.0d);
                return;
            case 8:
                a0 = args[current];
                EvalArgument arg19 = args[current + 1];
                EvalArgument arg27 = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                double p5 = a0.m_nNumber;
                if (p5 < 0.0d || p5 > 1.0d || arg19.m_nNumber <= 0.0d || arg27.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                // gammainv returns the x whose lower-tail gamma probability is p.
                a0.m_nNumber = gammainv(p5, arg19.m_nNumber, arg27.m_nNumber);
                return;
            case 9:
                a0 = args[current];
                if (!calc.checkNumbers(4, current)) {
                    return;
                }
                // All four values are truncated to long. The sample must be positive and no larger
                // than the population, and x must fit both the sample and the successes. x must
                // also be at least sample − population + successes; e.g. population 10, sample 8
                // and successes 7 need x of at least 5, so x = 4 gives error 6.
                long xx = (long) a0.m_nNumber;
                long samp = (long) args[current + 1].m_nNumber;
                long smp = (long) args[current + 2].m_nNumber;
                long N = (long) args[current + 3].m_nNumber;
                if (xx < 0 || xx > samp || xx > smp || xx < samp - N + smp || samp <= 0 || smp <= 0 || samp > N || smp > N) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = hypgeomdist(xx, samp, smp, N);
                return;
            case 10:
                a0 = args[current];
                EvalArgument logMean = args[current + 1];
                EvalArgument logStdev = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                // x must be positive because lognormdist takes its logarithm; the mean of the
                // logarithm can be any number.
                if (a0.m_nNumber <= 0.0d || logStdev.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = lognormdist(a0.m_nNumber, logMean.m_nNumber, logStdev.m_nNumber);
                return;
            case 11:
                a0 = args[current];
                EvalArgument arg111 = args[current + 1];
                EvalArgument arg29 = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                double p6 = a0.m_nNumber;
                if (p6 <= 0.0d || p6 >= 1.0d || arg29.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = loginv(p6, arg111.m_nNumber, arg29.m_nNumber);
                return;
            case 12:
                a0 = args[current];
                EvalArgument arg112 = args[current + 1];
                EvalArgument arg210 = args[current + 2];
                EvalArgument arg33 = args[current + 3];
                if (!calc.checkNumbers(3, current) || !arg33.checkLogical(calc)) {
                    calc.propagateError(4, current);
                    return;
                }
                double cumflag2 = arg33.m_nNumber;
                // Only the standard deviation is limited; x and the mean can be any number.
                if (arg210.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = normdist(a0.m_nNumber, arg112.m_nNumber, arg210.m_nNumber, cumflag2 != 0.0d);
                return;
            case 13:
                a0 = args[current];
                // Any number is accepted; normsdist saturates to 0 or 1 far out in the tails.
                if (a0.checkNumber(calc)) {
                    a0.m_nNumber = normsdist(a0.m_nNumber);
                    return;
                }
                return;
            case 14:
                a0 = args[current];
                EvalArgument arg34 = args[current + 1];
                EvalArgument arg211 = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                double p7 = a0.m_nNumber;
                if (p7 <= 0.0d || p7 >= 1.0d || arg211.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = norminv(p7, arg34.m_nNumber, arg211.m_nNumber);
                return;
            case 15:
                a0 = args[current];
                if (!a0.checkNumber(calc)) {
                    return;
                }
                double probability = a0.m_nNumber;
                // The ends 0 and 1 are rejected; normsinv by itself would return a huge finite
                // value of the matching sign there.
                if (probability <= 0.0d || probability >= 1.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = normsinv(probability);
                return;
            case 16:
                a0 = args[current];
                EvalArgument mean = args[current + 1];
                EvalArgument stdev = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                if (stdev.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                } else {
                    a0.m_nNumber = standardize(a0.m_nNumber, mean.m_nNumber, stdev.m_nNumber);
                    return;
                }
            case 17:
                a0 = args[current];
                EvalArgument arg36 = args[current + 1];
                EvalArgument arg213 = args[current + 2];
                if (!calc.checkTwoNumbers(current) || !arg213.checkLogical(calc)) {
                    calc.propagateError(3, current);
                    return;
                }
                double cumflag3 = arg213.m_nNumber;
                // x is capped at Long.MAX_VALUE before the cast to long, which truncates, e.g. 3.8
                // events becomes 3.
                if (a0.m_nNumber < 0.0d || arg36.m_nNumber < 0.0d || a0.m_nNumber > (double) Long.MAX_VALUE) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = poisson((long) a0.m_nNumber, arg36.m_nNumber, cumflag3 != 0.0d);
                return;
            case 18:
                a0 = args[current];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                long df = (long) args[current + 1].m_nNumber;
                // Degrees of freedom and tails are truncated, so tails of 2.7 counts as 2. x must
                // not be negative; tdist returns the probability beyond x, doubled for two tails.
                int tails = (int) args[current + 2].m_nNumber;
                if (a0.m_nNumber < 0.0d || df < 1 || tails < 1 || tails > 2) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = tdist(a0.m_nNumber, df, tails);
                return;
            case 19:
                a0 = args[current];
                if (!calc.checkTwoNumbers(current)) {
                    return;
                }
                long df2 = (long) args[current + 1].m_nNumber;
                // p lies in (0, 1]; tinv treats it as a two-tailed probability.
                if (a0.m_nNumber <= 0.0d || a0.m_nNumber > 1.0d || df2 < 1) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = tinv(a0.m_nNumber, df2);
                return;
            case 20:
                a0 = args[current];
                EvalArgument alphaArg = args[current + 1];
                EvalArgument betaArg = args[current + 2];
                EvalArgument cumulativeArg = args[current + 3];
                if (!calc.checkNumbers(3, current) || !cumulativeArg.checkLogical(calc)) {
                    calc.propagateError(4, current);
                    return;
                }
                double cumflag4 = cumulativeArg.m_nNumber;
                if (a0.m_nNumber < 0.0d || alphaArg.m_nNumber <= 0.0d || betaArg.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = weibull(a0.m_nNumber, alphaArg.m_nNumber, betaArg.m_nNumber, cumflag4 != 0.0d);
                return;
            case 21:
                a0 = args[current];
                if (!a0.checkNumber(calc)) {
                    return;
                }
                // The open interval (−1, 1) keeps the argument of fisher's logarithm positive and
                // finite.
                if (a0.m_nNumber <= -1.0d || a0.m_nNumber >= 1.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = fisher(a0.m_nNumber);
                return;
            case 22:
                a0 = args[current];
                if (a0.checkNumber(calc)) {
                    a0.m_nNumber = fisherinv(a0.m_nNumber);
                    return;
                }
                return;
            case 23:
                // The count state lives on calc and is reused. After state.evaluate reads the
                // arguments, the code takes count, rows, columns, chiSquare and errorCode from it.
                if (calc.countState == null) {
                    calc.countState = new CountState();
                }
                CountState state = (CountState) calc.countState;
                state.evaluate(calc, args, current);
                a0 = args[current];
                // An error already present in args[current] is kept as is; otherwise a nonzero
                // errorCode becomes the result, and a count of zero or less gives error 2.
                if (a0.isError()) {
                    return;
                }
                if (state.errorCode != 0) {
                    a0.setError(state.errorCode);
                    return;
                }
                if (state.count <= 0) {
                    a0.setError((short) 2);
                    return;
                }
                long degreesOfFreedom;
                // Degrees of freedom are (rows − 1)(columns − 1) for a real table, otherwise one
                // less than the length of the single row or column. A 3 × 4 table gives 6, a 1 × 5
                // row gives 4, and a 5 × 1 column gives 4.
                if (state.rows > 1 && state.columns > 1) {
                    degreesOfFreedom = (state.rows - 1) * (state.columns - 1);
                } else if (state.rows == 1) {
                    degreesOfFreedom = state.columns - 1;
                } else {
                    degreesOfFreedom = state.rows - 1;
                }
                // A single-cell table yields 0 degrees of freedom and error 7.
                if (degreesOfFreedom < 1) {
                    a0.setError((short) 7);
                    return;
                } else {
                    // The result is the upper-tail chi-square probability of the accumulated
                    // statistic.
                    a0.setValue(chidist(state.chiSquare, degreesOfFreedom));
                    return;
                }
            case 24:
                // The same SampleStats object serves this case and case 25 and is created on first
                // use.
                if (calc.sampleStats == null) {
                    calc.sampleStats = new SampleStats(true, true);
                }
                SampleStats stat = (SampleStats) calc.sampleStats;
                a0 = args[current];
                EvalArgument a1 = args[current + 1];
                // After calc.aggregate over one argument, args[current] holds the aggregated
                // value, read below as var1, and stat.count holds that sample's size. Both are
                // read before the second call reuses the same object.
                calc.aggregate(stat, 1, current);
                if (a0.isError()) {
                    return;
                }
                int count1 = stat.count;
                calc.aggregate(stat, 1, current + 1);
                // An error in the second sample spreads over both arguments.
                if (a1.isError()) {
                    calc.propagateError(2, current);
                    return;
                }
                int count2 = stat.count;
                if (a0.isError() || a1.isError()) {
                    return;
                }
                double var1 = a0.m_nNumber;
                double var2 = a1.m_nNumber;
                // A zero in either value gives error 2, which also keeps the ratio below from
                // dividing by zero.
                if (var1 == 0.0d || var2 == 0.0d) {
                    a0.setError((short) 2);
                    return;
                }
                double x;
                long k1;
                long k2;
                // The larger value goes on top so the ratio is at least 1, and each sample's
                // degrees of freedom follow it. var1 = 4 with 5 values and var2 = 2 with 7 values
                // give x = 2, k1 = 4, k2 = 6.
                if (var1 > var2) {
                    x = var1 / var2;
                    k1 = count1 - 1;
                    k2 = count2 - 1;
                } else {
                    x = var2 / var1;
                    k1 = count2 - 1;
                    k2 = count1 - 1;
                }
                // Twice the upper tail gives the two-tailed probability; a value above 1 is folded
                // back, e.g. 1.2 becomes 0.8.
                a0.setValue(2.0d * fdist(x, k1, k2));
                if (a0.m_nNumber > 1.0d) {
                    a0.m_nNumber = 2.0d - a0.m_nNumber;
                    return;
                }
                return;
            case 25:
                if (calc.minMaxEvaluator == null) {
                    calc.minMaxEvaluator = new MinMaxEvaluator();
                }
                MinMaxEvaluator mm = (MinMaxEvaluator) calc.minMaxEvaluator;
                if (calc.sampleStats == null) {
                    calc.sampleStats = new SampleStats(true, true);
                }
                SampleStats var = (SampleStats) calc.sampleStats;
                a0 = args[current];
                a1 = args[current + 1];
                EvalArgument tailsArg = args[current + 2];
                EvalArgument type = args[current + 3];
                // Tails and type must pass checkInt; a failure spreads over all four arguments.
                if (!tailsArg.checkInt(calc) || !type.checkInt(calc)) {
                    calc.propagateError(4, current);
                    return;
                }
                long aTails = (long) tailsArg.m_nNumber;
                int aType = (int) type.m_nNumber;
                // Tails must be 1 or 2 and type 1, 2 or 3; anything else gives error 6.
                if ((aTails != 1 && aTails != 2) || aType < 1 || aType > 3) {
                    a0.setError((short) 6);
                    return;
                }
                if (aType == 1) {
                    // paired samples
                    mm.evaluate(calc, args, current);
                    // The correlation's error 2 for a sample without spread is no error here; the
                    // differences decide.
                    if (a0.isError() && (a0.getError() != 2 || mm.count < 2)) {
                        return;
                    }
                    // With n pairs, the statistic is |mean X − mean Y| / sqrt(t_bot2 / n) with n −
                    // 1 degrees of freedom. t_bot2 is (sumXSquared + sumYSquared − 2·sumXY) / (n −
                    // 1), built from the evaluator's sums.
                    double t_top = mm.sumXY / (mm.count - 1);
                    double t_bot2 = (mm.sumXSquared + mm.sumYSquared) / (mm.count - 1) - 2.0d * t_top;
                    // A t_bot2 of zero or less gives error 2 before any square root is taken.
                    if (t_bot2 <= 0.0d) {
                        a0.setError((short) 2);
                        return;
                    }
                    a0.setValue(tdist(Math.abs((mm.sumX / mm.count - mm.sumY / mm.count) / Math.sqrt(t_bot2 / mm.count)), mm.count - 1, aTails));
                    return;
                }
                // For independent samples each argument is aggregated in turn. Its sum, sum of
                // squares and count are read right after its own call, before the next call on the
                // same object.
                calc.aggregate(var, 1, current);
                double sum1 = var.sum;
                double sumSq1 = var.sumOfSquares;
                int n1 = var.count;
                calc.aggregate(var, 1, current + 1);
                double sum2 = var.sum;
                double sumSq2 = var.sumOfSquares;
                int n2 = var.count;
                // An error in either sample spreads over all four arguments.
                if (a0.isError() || a1.isError()) {
                    calc.propagateError(4, current);
                    return;
                }
                // Two samples without spread give error 2.
                if (sumSq1 - sum1 * sum1 / n1 + (sumSq2 - sum2 * sum2 / n2) <= 0.0d) {
                    a0.setError((short) 2);
                    return;
                }
                if (aType == 2) {
                    // two samples with equal variance
                    a0.setValue(tdist(Math.abs((sum1 / n1 - sum2 / n2) / Math.sqrt((sumSq1 - sum1 * sum1 / n1 + (sumSq2 - sum2 * sum2 / n2)) / (n1 + n2 - 2.0d) * (1.0d / n1 + 1.0d / n2))), n1 + n2 - 2, aTails));
                    return;
                }
                // two samples with unequal variance
                double numerator1 = (n1 * sumSq1) - (sum1 * sum1);
                double denominator1 = (double) n1 * (n1 - 1);
                double u = numerator1 / denominator1;
                double numerator2 = (n2 * sumSq2) - (sum2 * sum2);
                double denominator2 = (double) n2 * (n2 - 1);
                double v = numerator2 / denominator2;
                double w = (u / n1) + (v / n2);
                double t = Math.abs(((sum1 / n1) - (sum2 / n2)) / Math.sqrt(w));
                // The degrees of freedom come out fractional: w² / ((u/n1)²/(n1 − 1) + (v/n2)²/(n2
                // − 1)), which for the example is 5.444 / (1 + 0.889) = 2.88.
                double df3 = (w * w) / ((((u / n1) * (u / n1)) / (n1 - 1)) + (((v / n2) * (v / n2)) / (n2 - 1)));
                // incbet is called directly, since tdist's long degrees of freedom would drop the
                // fraction. 0.5·I_{df/(df+t²)}(df/2, 1/2) is the one-tailed probability beyond t,
                // the same form stdtr uses for t below −2, here multiplied by the tail count.
                a0.setValue(0.5d * incbet(0.5d * df3, 0.5d, df3 / (df3 + (t * t))) * aTails);
                return;
            case 26:
                a0 = args[current];
                if (!a0.checkNumber(calc)) {
                    return;
                }
                // gammaln needs a positive argument, so zero and negatives give error 6.
                if (a0.m_nNumber <= 0.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = gammaln(a0.m_nNumber);
                return;
            case 27:
                a0 = args[current];
                EvalArgument arg214 = args[current + 1];
                if (calc.checkTwoNumbers(current)) {
                    // n and k are compared after truncation, k must not be negative and n must fit
                    // an int; 5.9 and 2.2 give combin(5, 2) = 10.
                    if ((int) a0.m_nNumber < (int) arg214.m_nNumber || arg214.m_nNumber < 0.0d || a0.m_nNumber > Integer.MAX_VALUE) {
                        a0.setError((short) 6);
                        return;
                    } else {
                        a0.m_nNumber = combin((int) a0.m_nNumber, (int) arg214.m_nNumber);
                        return;
                    }
                }
                return;
            case 28:
                a0 = args[current];
                EvalArgument arg215 = args[current + 1];
                if (calc.checkTwoNumbers(current)) {
                    // The same rules as for combin apply; 5 and 2 give permut(5, 2) = 20.
                    if ((int) a0.m_nNumber < (int) arg215.m_nNumber || arg215.m_nNumber < 0.0d || a0.m_nNumber > Integer.MAX_VALUE) {
                        a0.setError((short) 6);
                        return;
                    } else {
                        a0.m_nNumber = permut((int) a0.m_nNumber, (int) arg215.m_nNumber);
                        return;
                    }
                }
                return;
            case 29:
                a0 = args[current];
                EvalArgument sdArg = args[current + 1];
                EvalArgument sizeArg = args[current + 2];
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                double alpha = a0.m_nNumber;
                double sd = sdArg.m_nNumber;
                double size = sizeArg.m_nNumber;
                if (alpha <= 0.0d || alpha >= 1.0d || sd <= 0.0d || size < 1.0d) {
                    a0.setError((short) 6);
                    return;
                } else {
                    // The size is floored, so 10.9 counts as 10; confidence then returns
                    // z·sd/sqrt(size).
                    a0.m_nNumber = confidence(alpha, sd, Math.floor(size));
                    return;
                }
            case 30:
                if (!calc.checkNumbers(3, current)) {
                    return;
                }
                a0 = args[current];
                // The counts are truncated to whole numbers.
                double failures = (long) a0.m_nNumber;
                // The second and third values are reached through getNext links from the first
                // argument rather than by index.
                EvalArgument kArg = a0.getNext();
                double k = (long) kArg.m_nNumber;
                double p = kArg.getNext().m_nNumber;
                // The failure count may be 0, but the success count must be positive and the
                // probability strictly inside (0, 1), so both logarithms in negBinomDist stay
                // finite.
                if (failures < 0.0d || k <= 0.0d || p <= 0.0d || p >= 1.0d) {
                    a0.setError((short) 6);
                    return;
                }
                a0.m_nNumber = negBinomDist(failures, k, p);
                return;
            default:
                return;
        }
    }

    /**
     * Works on [A, B]: x is rescaled only when the bounds differ from 0 and 1, so the default case
     * passes x untouched. incbet returns NaN if the rescaled value falls outside [0, 1].
     */
    public static double betadist(double x, double a, double b, double A, double B) {
        if (A != 0.0d || B != 1.0d) {
            x = (x - A) / (B - A);
        }
        return incbet(a, b, x);
    }

    /**
     * incbi returns the point in [0, 1] whose regularized incomplete beta equals y0. It is then
     * stretched back onto [A, B], e.g. 0.25 on [2, 6] gives 3.
     */
    public static double betainv(double y0, double a, double b, double A, double B) {
        double x = incbi(a, b, y0);
        if (A != 0.0d || B != 1.0d) {
            x = (x * (B - A)) + A;
        }
        return x;
    }

    /**
     * The cumulative form uses bdtr for P(X ≤ k). The point form is C(n, k)·p^k·(1 − p)^(n − k),
     * e.g. n = 4, k = 2, p = 0.5 give 6 · 0.25 · 0.25 = 0.375.
     */
    public static double binomdist(int k, int n, double p, boolean cumflag) {
        if (cumflag) {
            return bdtr(k, n, p);
        }
        // p = 0 or 1 puts all the mass on k = n·p. Past the table (n > 100) the product is formed
        // in logs, since C(n, k) overflows while the powers underflow.
        if (p == 0.0d || p == 1.0d) {
            return k == n * p ? 1.0d : 0.0d;
        }
        if (n < 101) {
            return combin(n, k) * Math.pow(p, k) * Math.pow(1.0d - p, n - k);
        }
        return Math.exp(gammaln(n + 1.0d) - (gammaln(k + 1.0d) + gammaln(n + 1.0d - k)) + k * Math.log(p) + (n - k) * Math.log1p(-p));
    }

    /**
     * Returns the upper-tail chi-square probability Q(df/2, x/2); e.g. x = 2, df = 2 give igamc(1,
     * 1) = e^−1 ≈ 0.368.
     */
    public static double chidist(double x, long df) {
        return igamc(df / 2.0d, x / 2.0d);
    }

    /**
     * Inverts chidist by doubling the igami root for p: p = e^−1 with df = 2 gives 2 · 1 = 2.
     */
    public static double chiinv(double p, long df) {
        return 2.0d * igami(0.5d * df, p);
    }

    /**
     * Requires 0 ≤ k ≤ n. Up to 100 the factorial table gives C(5, 2) = 120 / (2 · 6) = 10; above
     * that the log-gamma form returns a double that need not be an exact integer.
     */
    public static double combin(int n, int k) {
        if (n < 101) {
            return factList[n] / (factList[k] * factList[n - k]);
        }
        return Math.exp(gammaln(n + 1.0d) - (gammaln(k + 1.0d) + gammaln(n + 1.0d - k)));
    }

    /**
     * Returns the z at 1 − a/2 times sigma over sqrt(n); a = 0.05, sigma = 2 and n = 16 give about
     * 1.96 · 2 / 4 = 0.98.
     */
    public static double confidence(double a, double sigma, double n) {
        return normsinv(1.0d - a / 2.0d) * sigma / Math.sqrt(n);
    }

    /**
     * Searches for the smallest k at which the binomial CDF bdtr(k, n, p) reaches a, by halving
     * the bounds low and high on k. low starts at -1, where the CDF is 0, so that k = 0 can be the
     * result. Returns NaN if 100 rounds do not settle.
     */
    public static double critbinom(int n, double p, double a) {
        double low = -1.0d;
        double high = n;
        // The first guess is a·n truncated toward zero, e.g. a = 0.5 with n = 10 starts at k = 5.
        double k0 = (int) (a * n);
        for (int i = 0; i < 100; i++) {
            double a1 = bdtr((int) k0, n, p);
            // A CDF within a relative 5e-15 below a is accepted as reaching it, so a value equal
            // to a up to rounding is not treated as too low.
            if (a1 < 0.999999999999995d * a) {
                // When k0 is already the last count below high, high is the smallest count known
                // to reach a.
                if (k0 >= high - 1.0d) {
                    return high;
                }
                // Too low: move up halfway toward the upper bound, always by at least one.
                double k0a = (int) ((k0 + high) / 2.0d);
                low = k0;
                k0 = k0 >= k0a ? k0 + 1.0d : k0a;
            } else if (a1 > a) {
                // When k0 sits next to low, which is known to fall short, k0 itself is the
                // smallest count reaching a.
                if (k0 <= low + 1.0d) {
                    return k0;
                }
                // Too high: move down halfway toward the lower bound, never below low + 1.
                double k0a2 = (int) ((k0 + low) / 2.0d);
                high = k0;
                k0 = k0a2 <= low ? low + 1.0d : k0a2;
            } else {
                return k0;
            }
        }
        return Double.NaN;
    }

    /**
     * Probability of x failures before the k-th success, C(x + k - 1, x)·p^k·(1 - p)^x, formed in
     * logs; the caller truncates x and k. Example x = 0, k = 1, p = 0.5: 0.5.
     */
    public static double negBinomDist(double x, double k, double p) {
        return Math.exp(gammaln(x + k) - (gammaln(k) + gammaln(x + 1.0d)) + (Math.log(p) * k + Math.log(1.0d - p) * x));
    }

    /**
     * Exponential with rate lamda: the CDF is 1 − e^(−λx) and the density is λe^(−λx). λ = 2 and x
     * = 0.5 give 0.632 and 0.736.
     */
    public static double expondist(double x, double lamda, boolean cumflag) {
        double y = Math.exp(-(lamda * x));
        if (cumflag) {
            return 1.0d - y;
        }
        return lamda * y;
    }

    /**
     * Returns P(F > f) as I_w(df2/2, df1/2) with w = df2 / (df2 + df1·f). f = 0 gives w = 1 and a
     * result of 1; df1 = df2 = 2 with f = 1 give w = 0.5 and a result of 0.5.
     */
    public static double fdist(double f, long df1, long df2) {
        double w = df2 / (df2 + (df1 * f));
        return incbet(0.5d * df2, 0.5d * df1, w);
    }

    /**
     * Both branches invert fdist's relation between f and a beta variable. The first solves
     * I_x(df2/2, df1/2) = p for x = w and returns df2(1 − x)/(df1·x). The second solves the
     * complementary form with 1 − p for x2 = df1·f/(df2 + df1·f). Which one runs depends on p
     * against the tail value at 0.5, and p below 0.001 always takes the first.
     */
    public static double finv(double p, long df1, long df2) {
        double x;
        if (incbet(0.5d * df2, 0.5d * df1, 0.5d) > p || p < 0.001d) {
            x = incbi(0.5d * df2, 0.5d * df1, p);
            return ((df2 - (df2 * x)) / (df1 * x));
        }
        double x2 = incbi(0.5d * df1, 0.5d * df2, 1.0d - p);
        return (df2 * x2) / (df1 * (1.0d - x2));
    }

    /**
     * Inverse hyperbolic tangent, ½·ln((1 + x)/(1 − x)); x = 0.5 gives 0.5·ln 3 ≈ 0.549.
     */
    public static double fisher(double x) {
        return 0.5d * Math.log((1.0d + x) / (1.0d - x));
    }

    /**
     * Hyperbolic tangent (e^2x − 1)/(e^2x + 1), which undoes fisher: fisherinv(0.549) ≈ 0.5.
     */
    public static double fisherinv(double x) {
        double y = Math.exp(2.0d * x);
        return (y - 1.0d) / (y + 1.0d);
    }

    /**
     * Shape alpha, scale beta. The CDF is igam(alpha, x/beta) and the density is formed in logs.
     * At x = 0 the density is returned without taking Math.log(0): 1/beta for alpha = 1, otherwise
     * 0.
     */
    public static double gammadist(double x, double alpha, double beta, boolean cumflag) {
        if (cumflag) {
            return igam(alpha, x / beta);
        }
        if (x == 0.0d) {
            return alpha == 1.0d ? 1.0d / beta : 0.0d;
        }
        return Math.exp(((Math.log(x) * (alpha - 1.0d)) + ((-x) / beta)) - (gammaln(alpha) + (Math.log(beta) * alpha)));
    }

    /**
     * igami inverts the upper tail, so 1 − p is passed to get the lower-tail quantile, which is
     * then scaled by beta. alpha = 1, beta = 2 and p = 1 − e^−1 give 1 · 2 = 2.
     */
    public static double gammainv(double p, double alpha, double beta) {
        return igami(alpha, 1.0d - p) * beta;
    }

    /**
     * Natural log of Γ(z) for positive z. Below 13 it shifts the argument into [2, 3) with Γ(z +
     * 1) = zΓ(z), keeping the factor in z3, and adds a rational fit there. Above 2.556348E305 it
     * returns infinity, and between the two it uses a Stirling series.
     */
    public static double gammaln(double z) {
        if (z < 13.0d) {
            double z3 = 1.0d;
            double d = 0.0d;
            double c = z;
            // Example: z = 5 steps down to 4, 3 and 2 with z3 = 4 · 3 · 2 = 24, and the function
            // returns ln 24 = ln Γ(5).
            while (c >= 3.0d) {
                d -= 1.0d;
                c = z + d;
                z3 *= c;
            }
            // Below 2 the argument is stepped up and z3 is divided by each value. z = 0.5 ends at
            // 2.5 with z3 = 1/(0.5 · 1.5), so Γ(0.5) = Γ(2.5) · 4/3.
            while (c < 2.0d) {
                z3 /= c;
                d += 1.0d;
                c = z + d;
            }
            // Integers land exactly on 2, where Γ(2) = 1 and no fit is needed.
            if (c == 2.0d) {
                return Math.log(z3);
            }
            // z2 is the offset of the shifted argument above 2, in [0, 1). The rational function
            // times z2 approximates ln Γ(2 + z2) and vanishes at z2 = 0.
            double z2 = z + (d - 2.0d);
            return Math.log(z3) + z2 * (((((-1378.2515256912086d * z2 + -38801.631513463784d) * z2 + -331612.9927388712d) * z2 + -1.162370974927623E06d) * z2 + -1.7217370082083966E06d) * z2 + -853555.6642457654d) / ((((((z2 + -351.81570143652345d) * z2 + -17064.210665188115d) * z2 + -220528.59055385445d) * z2 + -1.1393344436798252E06d) * z2 + -2.5325230717758294E06d) * z2 + -2.0188914143353277E06d);
        } else if (z > 2.556348E305d) {
            return Double.POSITIVE_INFINITY;
        } else {
            // Stirling series
            double q = (z - 0.5d) * Math.log(z) - z + 0.9189385332046728d;
            // Beyond 1e8 the series correction, about 1/(12z), is negligible next to q, which is
            // of order z·ln z.
            if (z > 1.0E8d) {
                return q;
            }
            double p = 1.0d / (z * z);
            // From 1000 up, the three Stirling coefficients 1/12, −1/360 and 1/1260 are used;
            // below that, a five-term fit is used.
            if (z >= 1000.0d) {
                q = q + ((0.0007936507936507937d * p - 0.002777777777777778d) * p + 0.08333333333333333d) / z;
            } else {
                q = q + ((((0.0008116141674705085d * p + -0.0005950619042843014d) * p + 0.0007936503404577169d) * p + -0.002777777777300997d) * p + 0.08333333333333319d) / z;
            }
            return q;
        }
    }

    /**
     * Returns C(smp, x)·C(n − smp, samp − x)/C(n, samp). Every factorial argument is at most n, so
     * the table covers n below 101; e.g. n = 10, smp = 4, samp = 3, x = 1 gives 4 · 15 / 120 =
     * 0.5. For larger n the same quotient is formed in logs.
     */
    public static double hypgeomdist(long x, long samp, long smp, long n) {
        if (n < 101) {
            return factList[(int) smp] / (factList[(int) x] * factList[(int) smp - (int) x]) * (factList[(int) n - (int) smp] / (factList[(int) samp - (int) x] * factList[(int) n - (int) smp - ((int) samp - (int) x)])) / (factList[(int) n] / (factList[(int) samp] * factList[(int) n - (int) samp]));
        }
        return Math.exp(gammaln(smp + 1.0d) - (gammaln(x + 1.0d) + gammaln(smp + 1.0d - x)) + (gammaln(n - smp + 1.0d) - (gammaln(samp - x + 1.0d) + gammaln(n - smp + 1.0d - (samp - x)))) - (gammaln(n + 1.0d) - (gammaln(samp + 1.0d) + gammaln(n + 1.0d - samp))));
    }

    /**
     * Log-normal quantile: the exponential of the normal quantile with mean m and deviation s; p =
     * 0.5 gives e^m.
     */
    public static double loginv(double p, double m, double s) {
        return Math.exp(m + (s * normsinv(p)));
    }

    /**
     * Log-normal CDF: the standard normal CDF of (ln x − m)/s; x = e^m gives 0.5.
     */
    public static double lognormdist(double x, double m, double s) {
        double z = (Math.log(x) - m) / s;
        return normsdist(z);
    }

    /**
     * The density divides by s·sqrt(2π), and the cumulative form standardizes and calls normsdist.
     * x = m gives 1/(2.5066·s) and 0.5.
     */
    public static double normdist(double x, double m, double s, boolean cumflag) {
        if (!cumflag) {
            double a = (x - m) / s;
            return Math.exp((-0.5d) * a * a) / (2.5066282746310007d * s);
        }
        return normsdist((x - m) / s);
    }

    /**
     * Normal quantile: the standard quantile scaled by s and shifted by m.
     */
    public static double norminv(double p, double m, double s) {
        return (normsinv(p) * s) + m;
    }

    /**
     * Standard normal CDF through the error function, with s = x/√2. For |s| < 1, Φ(x) = ½ +
     * ½·erf(s) from a rational fit, so x = 0 gives 0.5. Larger |s| use the complementary form
     * e^(−s²)·p/q.
     */
    public static double normsdist(double x) {
        double s = x * 0.7071067811865476d;
        double z = Math.abs(s);
        if (z < 1.0d) {
            double x2 = s * s;
            return 0.5d + 0.5d * (s * ((((9.604973739870516d * x2 + 90.02601972038427d) * x2 + 2232.005345946843d) * x2 + 7003.325141128051d) * x2 + 55592.30130103949d) / (((((x2 + 33.56171416475031d) * x2 + 521.3579497801527d) * x2 + 4594.323829709801d) * x2 + 22629.000061389095d) * x2 + 49267.39426086359d));
        }
        double x3 = s;
        double z2 = -(z * z);
        // The tail is formed only while e^(−s²) stays in range and s is at most 8.5. Past those
        // limits, or if the fit leaves [0, 1], the result saturates to 0 for negative x and 1 for
        // positive x.
        if (z2 >= -709.782712893384d && x3 <= 8.5d) {
            double w = Math.exp(z2);
            double p;
            double q;
            // p/q approximates erfc(z)·e^(z²), with one fit for z below 8 and another from 8 up.
            if (z < 8.0d) {
                p = (((((((2.461969814735305E-10d * z + 0.5641895648310689d) * z + 7.463210564422699d) * z + 48.63719709856814d) * z + 196.5208329560771d) * z + 526.4451949954773d) * z + 934.5285271719576d) * z + 1027.5518868951572d) * z + 557.5353353693994d;
                q = (((((((z + 13.228195115474499d) * z + 86.70721408859897d) * z + 354.9377788878199d) * z + 975.7085017432055d) * z + 1823.9091668790973d) * z + 2246.3376081871097d) * z + 1656.6630919416134d) * z + 557.5353408177277d;
            } else {
                p = ((((0.5641895835477551d * z + 1.275366707599781d) * z + 5.019050422511805d) * z + 6.160210979930536d) * z + 7.4097426995044895d) * z + 2.9788666537210022d;
                q = (((((z + 2.2605286322011726d) * z + 9.396035249380015d) * z + 12.048953980809666d) * z + 17.08144507475659d) * z + 9.608968090632859d) * z + 3.369076451000815d;
            }
            // y is the lower tail ½·erfc(|s|); for positive x the complement is taken.
            double y = 0.5d * w * p / q;
            if (x3 > 0.0d) {
                y = 1.0d - y;
            }
            if (y >= 0.0d && y <= 1.0d) {
                return y;
            }
        }
        return x3 <= 0.0d ? 0.0d : 1.0d;
    }

    /**
     * Standard normal quantile. Inputs at or beyond 0 and 1 return a huge finite number of the
     * matching sign rather than infinity. The centre uses a rational fit in y − 0.5, and the tails
     * use an expansion in sqrt(−2 ln y).
     */
    public static double normsinv(double y0) {
        boolean negate = true;
        double y = y0;
        if (y <= 0.0d) {
            return -1.7976931348623153E308d;
        }
        if (y >= 1.0d) {
            return 1.7976931348623153E308d;
        }
        // Above 1 - e^-2 the upper tail is reflected into the lower one; negate then stays false so
        // the tail result keeps its positive sign.
        if (y > 0.8646647167633873d) {
            y = 1.0d - y;
            negate = false;
        }
        // Between e^−2 and 1 − e^−2 the fit is odd in y − 0.5 and scaled by sqrt(2π). So y = 0.5
        // returns 0, and the sign comes from y − 0.5 without any negation.
        if (y > 0.1353352832366127d) {
            double y2 = y - 0.5d;
            double y3 = y2 * y2;
            return 2.5066282746310007d * (y2 + y2 * (y3 * ((((-59.96335010141079d * y3 + 98.00107541859997d) * y3 + -56.67628574690703d) * y3 + 13.931260938727968d) * y3 + -1.2391658386738125d)) / ((((((((y3 + 1.9544885833814176d) * y3 + 4.676279128988815d) * y3 + 86.36024213908905d) * y3 + -225.46268785411937d) * y3 + 200.26021238006066d) * y3 + -82.03722561683334d) * y3 + 15.90562251262117d) * y3 + -1.1833162112133d));
        }
        // For small y, x = sqrt(−2 ln y), and the result is x − ln(x)/x minus a correction z·p/q
        // in z = 1/x. The two fits split at x = 8, i.e. y = e^−32.
        double x = Math.sqrt(-2.0d * Math.log(y));
        double x0 = x - Math.log(x) / x;
        double z = 1.0d / x;
        double p;
        double q;
        if (x < 8.0d) {
            p = (((((((4.0554489230596245d * z + 31.525109459989388d) * z + 57.16281922464213d) * z + 44.08050738932008d) * z + 14.684956192885803d) * z + 2.1866330685079025d) * z + -0.1402560791713545d) * z + -0.03504246268278482d) * z + -0.0008574567851546854d;
            q = (((((((z + 15.779988325646675d) * z + 45.39076351288792d) * z + 41.3172038254672d) * z + 15.04253856929075d) * z + 2.504649462083094d) * z + -0.14218292285478779d) * z + -0.03808064076915783d) * z + -0.0009332594808954574d;
        } else {
            p = (((((((3.2377489177694603d * z + 6.915228890689842d) * z + 3.9388102529247444d) * z + 1.3330346081580755d) * z + 0.20148538954917908d) * z + 0.012371663481782003d) * z + 0.00030158155350823543d) * z + 2.6580697468673755E-6d) * z + 6.239745391849833E-9d;
            q = (((((((z + 6.02427039364742d) * z + 3.6798356385616087d) * z + 1.3770209948908132d) * z + 0.21623699359449663d) * z + 0.013420400608854318d) * z + 0.00032801446468212774d) * z + 2.8924786474538068E-6d) * z + 6.790194080099813E-9d;
        }
        double result = x0 - z * p / q;
        if (negate) {
            result = -result;
        }
        return result;
    }

    /**
     * Returns n!/(n − k)! for 0 ≤ k ≤ n, e.g. permut(5, 2) = 120 / 6 = 20. Above 100 the log-gamma
     * form gives a double that need not be an integer.
     */
    public static double permut(int n, int k) {
        if (n < 101) {
            return factList[n] / factList[n - k];
        }
        return Math.exp(gammaln(n + 1.0d) - gammaln(n + 1.0d - k));
    }

    /**
     * The point probability e^−λ·λ^k/k! comes from the table up to k = 100 and is formed in logs
     * beyond that; k = 2 and λ = 1 give e^−1/2 ≈ 0.184.
     */
    public static double poisson(long k, double lamda, boolean cumflag) {
        if (!cumflag) {
            if (k < 101) {
                return (Math.exp(-lamda) * Math.pow(lamda, k)) / factList[(int) k];
            }
            return Math.exp(((Math.log(lamda) * k) - lamda) - gammaln(k + 1));
        }
        // The cumulative P(X ≤ k) equals the upper incomplete gamma Q(k + 1, λ), so k = 0 gives
        // e^−λ. λ = 0 reaches igamc's x ≤ 0 branch and returns 1.
        return igamc(1 + k, lamda);
    }

    /**
     * The caller ensures sd > 0.
     */
    public static double standardize(double x, double mean, double sd) {
        return (x - mean) / sd;
    }

    /**
     * The tail beyond t is stdtr at −t, multiplied by tails, so t = 1 with one degree of freedom
     * gives 0.25, and 0.5 two-tailed. Degrees of freedom above 1e7 are capped.
     */
    public static double tdist(double t, long df, long tails) {
        if (df > 10000000) {
            df = 10000000;
        }
        return stdtr(df, -t) * tails;
    }

    /**
     * Two-tailed inverse: stdtri at p/2 gives the negative point with that lower tail, which is
     * then negated. p = 0.5 with one degree of freedom gives 1, matching tdist(1, 1, 2) = 0.5.
     */
    public static double tinv(double p, long df) {
        if (df > 100000000) {
            df = 100000000;
        }
        return -stdtri(df, p / 2.0d);
    }

    /**
     * Weibull with shape a and scale b. The CDF is 1 − e^(−(x/b)^a), so a = 1, b = 2 and x = 2
     * give 1 − e^−1 ≈ 0.632.
     */
    public static double weibull(double x, double a, double b, boolean cumflag) {
        if (cumflag) {
            return 1.0d - Math.exp(-Math.pow(x / b, a));
        }
        // Formed as a/b·(x/b)^(a-1)·e^(-(x/b)^a), so no power of x or b alone overflows; once the
        // exponential underflows the density is 0.
        double e = Math.exp(-Math.pow(x / b, a));
        return e == 0.0d ? 0.0d : a / b * Math.pow(x / b, a - 1.0d) * e;
    }

    /**
     * Computes Γ(val) itself. NaN and +∞ pass through, and −∞ gives NaN. Up to magnitude 33 the
     * argument is shifted into [2, 3) by the recurrence, with the product kept in f, and a
     * rational fit finishes the value; larger magnitudes go to stirlingGamma.
     */
    public static double gamma(double val) {
        int sg = 1;
        if (Double.isNaN(val) || val >= Double.POSITIVE_INFINITY) {
            return val;
        }
        if (val <= Double.NEGATIVE_INFINITY) {
            return Double.NaN;
        }
        if (Math.abs(val) > 33.0d) {
            return sg * stirlingGamma(val);
        }
        double f = 1.0d;
        // Example: val = 4 steps to 3 and then 2 with f = 3 · 2 = 6, which is returned as Γ(4).
        while (val >= 3.0d) {
            val -= 1.0d;
            f *= val;
        }
        for (; val < 2.0d; val += 1.0d) {
            // Once val drops below 1e-9 the shifting stops, and Γ(v) ≈ 1/(v(1 + γv)) is scaled by
            // f, with γ Euler's constant 0.5772. Exactly 0 gives NaN.
            if (val < 1.0E-9d) {
                if (val == 0.0d) {
                    return Double.NaN;
                }
                return f / ((1.0d + (0.5772156649015329d * val)) * val);
            }
            f /= val;
        }
        if (val == 2.0d) {
            return f;
        }
        // z2 in [0, 1) is the offset above 2; the fit equals 1 at z2 = 0, matching Γ(2) = 1.
        double z2 = val - 2.0d;
        return f * ((((((0.00016011952247675185d * z2 + 0.0011913514700658638d) * z2 + 0.010421379756176158d) * z2 + 0.04763678004571372d) * z2 + 0.20744822764843598d) * z2 + 0.4942148268014971d) * z2 + 1.0d) / (((((((-2.3158187332412014E-5d * z2 + 0.0005396055804933034d) * z2 + -0.004456419138517973d) * z2 + 0.011813978522206043d) * z2 + 0.035823639860549865d) * z2 + -0.23459179571824335d) * z2 + 0.0714304917030273d) * z2 + 1.0d);
    }

    /**
     * Stirling's formula sqrt(2π)·z^(z − ½)·e^(−z), times a correction polynomial in 1/z.
     */
    private static double stirlingGamma(double z) {
        double z2 = 1.0d / z;
        double stir = 1.0d + z2 * ((((0.0007873113957930937d * z2 + -0.00022954996161337813d) * z2 + -0.0026813261780578124d) * z2 + 0.0034722222160545866d) * z2 + 0.08333333333334822d);
        double v = Math.exp(z);
        double d;
        if (z > 143.01608d) {
            // split the power to avoid overflow
            double w = Math.pow(z, (0.5d * z) - 0.25d);
            // Two factors of z^(z/2 − 1/4) multiply to z^(z − 1/2). Dividing one of them by e^z
            // before multiplying keeps the intermediate values finite.
            d = w * (w / v);
        } else {
            d = Math.pow(z, z - 0.5d) / v;
        }
        return 2.5066282746310007d * d * stir;
    }

    /**
     * Binomial CDF P(X ≤ k) = I_{1−p}(n − k, k + 1). k = n gives 1, k = 0 gives (1 − p)^n, and n =
     * 2, k = 1, p = 0.5 give incbet(1, 2, 0.5) = 0.75.
     */
    public static double bdtr(int k, int n, double p) {
        if (k == n) {
            return 1.0d;
        }
        double dn = n - k;
        if (k == 0) {
            return Math.pow(1.0d - p, dn);
        }
        return incbet(dn, k + 1, 1.0d - p);
    }

    /**
     * Regularized incomplete beta I_x(a, b), a CDF in x that rises from 0 to 1; arguments outside
     * the domain give NaN. The power series is used when b·x ≤ 1 and x ≤ 0.95. Otherwise it may
     * work on the complement through I_(1−x)(b, a) = 1 − I_x(a, b) and uses a continued fraction.
     * Example: incbet(1, 1, 0.3) takes the series and returns 0.3.
     */
    public static double incbet(double aa, double bb, double xx) {
        if (aa < 0.0d || bb < 0.0d || xx < 0.0d || xx > 1.0d) {
            return Double.NaN;
        }
        if (xx == 0.0d) {
            return 0.0d;
        }
        if (xx == 1.0d) {
            return 1.0d;
        }
        if (bb * xx <= 1.0d && xx <= 0.95d) {
            return betaSeries(aa, bb, xx);
        }
        double w = 1.0d - xx;
        boolean flag;
        double a;
        double b;
        double xc;
        double x;
        // evaluate from the tail that converges faster
        if (xx > aa / (aa + bb)) {
            flag = true;
            a = bb;
            b = aa;
            xc = xx;
            x = w;
        } else {
            flag = false;
            a = aa;
            b = bb;
            xc = w;
            x = xx;
        }
        double t;
        // After the swap, the power series is tried again on the new pair.
        if (flag && b * x <= 1.0d && x <= 0.95d) {
            t = betaSeries(a, b, x);
        } else {
            double u;
            // The sign of x(a + b − 2) − (a − 1) picks between the two continued fractions. The
            // second works in x/(1 − x) and is divided by xc here.
            if (x * (a + b - 2.0d) - (a - 1.0d) < 0.0d) {
                u = betaContinuedFraction(a, b, x);
            } else {
                u = betaContinuedFractionSwapped(a, b, x) / xc;
            }
            double ax = a * Math.log(x);
            double bx = b * Math.log(xc);
            // The prefactor x^a(1 − x)^b / (a·B(a, b)) is formed directly while Γ(a + b) stays
            // finite (a + b below 171.62) and neither power overflows. Otherwise it is summed in
            // logs, and a log below −708.4 gives 0.
            if (a + b < 171.6243769563027d && Math.abs(ax) < 709.782712893384d && Math.abs(bx) < 709.782712893384d) {
                t = Math.pow(xc, b) * Math.pow(x, a) / a * u * (gamma(a + b) / (gamma(a) * gamma(b)));
            } else {
                double y = ax + (bx + gammaln(a + b) - gammaln(a) - gammaln(b) + Math.log(u / a));
                t = y < -708.3964185322641d ? 0.0d : Math.exp(y);
            }
        }
        // Work on the swapped pair yields the complement, so 1 − t is returned. A t at or below
        // 2^−53 gives 0.9999999999999999, the double just below 1.
        if (flag) {
            if (t <= 1.1102230246251565E-16d) {
                t = 0.9999999999999999d;
            } else {
                t = 1.0d - t;
            }
        }
        return t;
    }

    /**
     * Continued fraction for the incomplete beta, advancing two partial terms per round through
     * the three-term recurrence on pk/qk. It stops when successive ratios agree to within three
     * times 2^−53, or after 300 rounds with the last value. k1 to k8 hold the terms' factors and
     * step by 1 or 2 each round.
     */
    private static double betaContinuedFraction(double a, double b, double x) {
        double pkm1 = 1.0d;
        double pkm2 = 0.0d;
        double qkm1 = 1.0d;
        double qkm2 = 1.0d;
        double k1 = a;
        double k2 = a + b;
        double k3 = a;
        double k4 = a + 1.0d;
        double k5 = 1.0d;
        double k6 = b - 1.0d;
        double k7 = k4;
        double k8 = a + 2.0d;
        double r = 1.0d;
        double ans = 1.0d;
        double thresh = 3.3306690738754696E-16d;
        int n = 0;
        do {
            double xk = -(x * k1 * k2) / (k3 * k4);
            double pk = pkm1 + pkm2 * xk;
            double qk = qkm1 + qkm2 * xk;
            pkm2 = pkm1;
            pkm1 = pk;
            qkm2 = qkm1;
            qkm1 = qk;
            xk = x * k5 * k6 / (k7 * k8);
            pk = pkm1 + pkm2 * xk;
            qk = qkm1 + qkm2 * xk;
            pkm2 = pkm1;
            pkm1 = pk;
            qkm2 = qkm1;
            qkm1 = qk;
            // A zero denominator keeps the previous ratio, and a zero ratio counts as not
            // converged.
            if (qk != 0.0d) {
                r = pk / qk;
            }
            double t;
            if (r != 0.0d) {
                t = Math.abs((ans - r) / r);
                ans = r;
            } else {
                t = 1.0d;
            }
            if (t < thresh) {
                return ans;
            }
            k1 += 1.0d;
            k2 += 1.0d;
            k3 += 2.0d;
            k4 += 2.0d;
            k5 += 1.0d;
            k6 -= 1.0d;
            k7 += 2.0d;
            k8 += 2.0d;
            // rescale to avoid overflow or underflow
            if (Math.abs(qk) + Math.abs(pk) > 4.503599627370496E15d) {
                // Scaling all four terms by 2^−52 (or by 2^52 in the branch below) changes no
                // ratio pk/qk, only the magnitudes.
                pkm2 *= 2.220446049250313E-16d;
                pkm1 *= 2.220446049250313E-16d;
                qkm2 *= 2.220446049250313E-16d;
                qkm1 *= 2.220446049250313E-16d;
            }
            if (Math.abs(qk) < 2.220446049250313E-16d || Math.abs(pk) < 2.220446049250313E-16d) {
                pkm2 *= 4.503599627370496E15d;
                pkm1 *= 4.503599627370496E15d;
                qkm2 *= 4.503599627370496E15d;
                qkm1 *= 4.503599627370496E15d;
            }
        } while (++n < 300);
        return ans;
    }

    /**
     * The second continued fraction, in z = x/(1 − x), whose factors step the other way (k2 down,
     * k6 up). The same stopping rules and rescaling apply, and the caller divides the result by 1
     * − x.
     */
    private static double betaContinuedFractionSwapped(double a, double b, double x) {
        double pkm1 = 1.0d;
        double pkm2 = 0.0d;
        double qkm1 = 1.0d;
        double qkm2 = 1.0d;
        double k1 = a;
        double k2 = b - 1.0d;
        double k3 = a;
        double k4 = a + 1.0d;
        double k5 = 1.0d;
        double k6 = a + b;
        double k7 = a + 1.0d;
        double k8 = a + 2.0d;
        double r = 1.0d;
        double ans = 1.0d;
        double z = x / (1.0d - x);
        double thresh = 3.3306690738754696E-16d;
        int n = 0;
        do {
            double xk = -(z * k1 * k2) / (k3 * k4);
            double pk = pkm1 + pkm2 * xk;
            double qk = qkm1 + qkm2 * xk;
            pkm2 = pkm1;
            pkm1 = pk;
            qkm2 = qkm1;
            qkm1 = qk;
            xk = z * k5 * k6 / (k7 * k8);
            pk = pkm1 + pkm2 * xk;
            qk = qkm1 + qkm2 * xk;
            pkm2 = pkm1;
            pkm1 = pk;
            qkm2 = qkm1;
            qkm1 = qk;
            if (qk != 0.0d) {
                r = pk / qk;
            }
            double t;
            if (r != 0.0d) {
                t = Math.abs((ans - r) / r);
                ans = r;
            } else {
                t = 1.0d;
            }
            if (t < thresh) {
                return ans;
            }
            k1 += 1.0d;
            k2 -= 1.0d;
            k3 += 2.0d;
            k4 += 2.0d;
            k5 += 1.0d;
            k6 += 1.0d;
            k7 += 2.0d;
            k8 += 2.0d;
            // rescale to avoid overflow or underflow
            if (Math.abs(qk) + Math.abs(pk) > 4.503599627370496E15d) {
                pkm2 *= 2.220446049250313E-16d;
                pkm1 *= 2.220446049250313E-16d;
                qkm2 *= 2.220446049250313E-16d;
                qkm1 *= 2.220446049250313E-16d;
            }
            if (Math.abs(qk) < 2.220446049250313E-16d || Math.abs(pk) < 2.220446049250313E-16d) {
                pkm2 *= 4.503599627370496E15d;
                pkm1 *= 4.503599627370496E15d;
                qkm2 *= 4.503599627370496E15d;
                qkm1 *= 4.503599627370496E15d;
            }
        } while (++n < 300);
        return ans;
    }

    /**
     * Power series for I_x(a, b): s = 1/a plus the sum of the terms, scaled by x^a/B(a, b). Terms
     * are added until one falls to 2^−53/a. For a = b = 1 every term is 0, so s = 1 and the result
     * is x.
     */
    private static double betaSeries(double a, double b, double x) {
        double ai = 1.0d / a;
        double u = (1.0d - b) * x;
        double v = u / (a + 1.0d);
        double t1 = v;
        double t = u;
        double n = 2.0d;
        double s = 0.0d;
        double threshold = 1.1102230246251565E-16d * ai;
        while (Math.abs(v) > threshold) {
            t *= (n - b) * x / n;
            v = t / (a + n);
            s += v;
            n += 1.0d;
        }
        s += t1 + ai;
        u = a * Math.log(x);
        double result;
        // The same choice as in incbet: direct while Γ(a + b) and x^a stay finite, otherwise logs,
        // with a floor at −708.4 that returns 0.
        if (a + b < 171.6243769563027d && Math.abs(u) < 709.782712893384d) {
            result = s * (gamma(a + b) / (gamma(a) * gamma(b))) * Math.pow(x, a);
        } else {
            double y = gammaln(a + b) - gammaln(a) - gammaln(b) + u + Math.log(s);
            result = y < -708.3964185322641d ? 0.0d : Math.exp(y);
        }
        return result;
    }

    /**
     * Lower regularized incomplete gamma P(a, x) = γ(a, x)/Γ(a), which rises from 0 at x = 0 to 1;
     * non-positive x or a gives 0. For x above both 1 and a it returns 1 − igamc; otherwise it
     * sums a series, e.g. igam(1, x) = 1 − e^−x.
     */
    public static double igam(double a, double x) {
        if (x <= 0.0d || a <= 0.0d) {
            return 0.0d;
        }
        // igamc calls back into igam only when x < 1 or x < a, the opposite of this test, so the
        // two recurse into each other at most once.
        if (x > 1.0d && x > a) {
            return 1.0d - igamc(a, x);
        }
        // ax is the log of x^a e^−x/Γ(a); below −709.78 the code returns 0 rather than take the
        // exponential.
        double ax = a * Math.log(x) - x - gammaln(a);
        if (ax < -709.782712893384d) {
            return 0.0d;
        }
        ax = Math.exp(ax);
        double r = a;
        double c = 1.0d;
        double ans = 1.0d;
        // Sums the series 1 + x/(a+1) + x²/((a+1)(a+2)) + ..., stopping when a term is below 2^−53
        // of the sum, then scales by ax/a.
        do {
            r += 1.0d;
            c *= x / r;
            ans += c;
        } while (c / ans > 1.1102230246251565E-16d);
        return ans * ax / a;
    }

    /**
     * Upper regularized incomplete gamma Q(a, x) = 1 − P(a, x); non-positive x or a gives 1. For x
     * below 1 or below a it returns 1 − igam. Otherwise it uses a continued fraction scaled by x^a
     * e^−x/Γ(a), e.g. igamc(1, 1) = e^−1.
     */
    public static double igamc(double a, double x) {
        if (x <= 0.0d || a <= 0.0d) {
            return 1.0d;
        }
        if (x < 1.0d || x < a) {
            return 1.0d - igam(a, x);
        }
        double ax = a * Math.log(x) - x - gammaln(a);
        if (ax < -709.782712893384d) {
            return 0.0d;
        }
        ax = Math.exp(ax);
        double y = 1.0d - a;
        double z = x + y + 1.0d;
        double c = 0.0d;
        double pkm2 = 1.0d;
        double qkm2 = x;
        double pkm1 = x + 1.0d;
        double qkm1 = z * x;
        double ans = pkm1 / qkm1;
        double t;
        do {
            c += 1.0d;
            y += 1.0d;
            z += 2.0d;
            double yc = y * c;
            double pk = pkm1 * z - pkm2 * yc;
            double qk = qkm1 * z - qkm2 * yc;
            if (qk != 0.0d) {
                double r = pk / qk;
                t = Math.abs((ans - r) / r);
                ans = r;
            } else {
                t = 1.0d;
            }
            pkm2 = pkm1;
            pkm1 = pk;
            qkm2 = qkm1;
            qkm1 = qk;
            // Only the numerator's size is tested; all four terms are scaled by 2^−52 together, so
            // pk/qk is unchanged.
            if (Math.abs(pk) > 4.503599627370496E15d) {
                pkm2 *= 2.220446049250313E-16d;
                pkm1 *= 2.220446049250313E-16d;
                qkm2 *= 2.220446049250313E-16d;
                qkm1 *= 2.220446049250313E-16d;
            }
        } while (t > 1.1102230246251565E-16d);
        return ans * ax;
    }

    /**
     * Inverse of igamc: returns x with Q(a, x) = y0. It brackets the root between x1 (where Q ≥
     * y0) and x0 (where Q < y0) and tries up to ten Newton steps. It then widens the bracket if
     * needed and narrows it by interval halving for up to 400 rounds.
     */
    public static double igami(double a, double y0) {
        double x0 = 1.7976931348623153E308d;
        double yl = 0.0d;
        double x1 = 0.0d;
        double yh = 1.0d;
        double dithresh = 5.551115123125783E-16d;
        double d = 1.0d / (9.0d * a);
        // y0 below 1e−20 returns +∞ and y0 ≥ 1 returns 0, since Q falls from 1 at x = 0 toward 0.
        if (y0 < 1.0E-20d) {
            return Double.POSITIVE_INFINITY;
        }
        if (y0 >= 1.0d) {
            return 0.0d;
        }
        // initial approximation, then Newton steps
        double y = 1.0d - d - normsinv(y0) * Math.sqrt(d);
        // The start is x = a·y³, with y = 1 − d − z·sqrt(d), d = 1/(9a) and z the normal quantile
        // of y0. For a = 1 and y0 = 0.5, z = 0 and x = (8/9)³ ≈ 0.70, near the true 0.693.
        double x = a * y * y * y;
        double lgm = gammaln(a);
        double step;
        // Newton stops if x leaves the bracket, if Q falls outside [yl, yh], or if the density
        // underflows. Each step tightens x0 or x1 before it moves.
        for (int i = 0; i < 10 && !(x > x0) && !(x < x1); x -= step, i++) {
            double yc = igamc(a, x);
            if (yc < yl || yc > yh) {
                break;
            }
            if (yc < y0) {
                x0 = x;
                yl = yc;
            } else {
                x1 = x;
                yh = yc;
            }
            double t = (a - 1.0d) * Math.log(x) - x - lgm;
            if (t < -709.782712893384d) {
                break;
            }
            // The slope of Q in x is −x^(a−1)e^(−x)/Γ(a), i.e. −exp(t), so this is a Newton step;
            // a relative step below 5·2^−53 returns x.
            step = (yc - y0) / -Math.exp(t);
            if (Math.abs(step / x) < dithresh) {
                return x;
            }
        }
        double grow = 0.0625d;
        // If no point with Q below y0 has been seen, x grows by factors of 1 + 1/16, 1 + 1/8, 1 +
        // 1/4 and so on until one is found, giving the bracket's upper end. A non-positive x
        // restarts at 1.
        if (x0 == 1.7976931348623153E308d) {
            if (x <= 0.0d) {
                x = 1.0d;
            }
            while (x0 == 1.7976931348623153E308d) {
                x = (1.0d + grow) * x;
                double yc = igamc(a, x);
                if (yc < y0) {
                    x0 = x;
                    yl = yc;
                    break;
                }
                grow += grow;
            }
        }
        // interval halving
        double di = 0.5d;
        int dir = 0;
        // x is placed a fraction di of the way from x1 to x0. di starts at ½, the first moves in a
        // direction use linear interpolation on the bracket's Q values, and a reversal resets di
        // to ½. After more than two moves the same way, di is pushed further in that direction.
        for (int i = 0; i < 400; i++) {
            x = x1 + di * (x0 - x1);
            double yc = igamc(a, x);
            if (Math.abs((x0 - x1) / (x1 + x0)) < dithresh || Math.abs((yc - y0) / y0) < dithresh || x <= 0.0d) {
                break;
            }
            if (yc >= y0) {
                x1 = x;
                yh = yc;
                if (dir < 0) {
                    dir = 0;
                    di = 0.5d;
                } else if (dir > 1) {
                    di = 0.5d * di + 0.5d;
                } else {
                    di = (y0 - yl) / (yh - yl);
                }
                dir++;
            } else {
                x0 = x;
                yl = yc;
                if (dir > 0) {
                    dir = 0;
                    di = 0.5d;
                } else if (dir < -1) {
                    di = 0.5d * di;
                } else {
                    di = (y0 - yl) / (yh - yl);
                }
                dir--;
            }
        }
        return x;
    }

    /**
     * Inverse of incbet: returns x in [0, 1] with I_x(aa, bb) = yy0. It starts from an estimate,
     * narrows a bracket [x0, x1] by interval halving and refines with at most one Newton phase.
     * rflg records whether the search runs on the reflected problem I_(1−x)(bb, aa) = 1 − yy0,
     * which is undone at the end.
     */
    public static double incbi(double aa, double bb, double yy0) {
        if (yy0 <= 0.0d) {
            return 0.0d;
        }
        if (yy0 >= 1.0d) {
            return 1.0d;
        }
        double x0 = 0.0d;
        double yl = 0.0d;
        double x1 = 1.0d;
        double yh = 1.0d;
        int nflg = 0;
        int newton = 0;
        int rflg;
        double x;
        estimate: {
            double dithresh;
            double a;
            double b;
            double y0;
            double y;
            // With both shapes above 1, a normal-based estimate is used, and the problem is
            // reflected when yy0 is above ½. The halving tolerance is 1e−4 here and 1e−6 in the
            // other branch.
            if (!(aa <= 1.0d) && !(bb <= 1.0d)) {
                dithresh = 1.0E-4d;
                double yp = -normsinv(yy0);
                if (yy0 > 0.5d) {
                    rflg = 1;
                    a = bb;
                    b = aa;
                    y0 = 1.0d - yy0;
                    yp = -yp;
                } else {
                    rflg = 0;
                    a = aa;
                    b = bb;
                    y0 = yy0;
                }
                double lgm = (yp * yp - 3.0d) / 6.0d;
                double h = 2.0d / (1.0d / (2.0d * a - 1.0d) + 1.0d / (2.0d * b - 1.0d));
                double d = 2.0d * (yp * Math.sqrt(h + lgm) / h - (1.0d / (2.0d * b - 1.0d) - 1.0d / (2.0d * a - 1.0d)) * (lgm + 0.8333333333333334d - 2.0d / (3.0d * h)));
                if (d < -708.3964185322641d && 1.0d <= 0.0d) {
                    x = 0.0d;
                    break estimate;
                }
                // The estimate is x = a/(a + b·e^d); if its value is within 20% of the target,
                // halving is skipped and Newton starts at once.
                x = a / (a + b * Math.exp(d));
                y = incbet(a, b, x);
                if (Math.abs((y - y0) / y0) < 0.2d) {
                    newton = 1;
                }
            } else {
                dithresh = 1.0E-6d;
                rflg = 0;
                a = aa;
                b = bb;
                y0 = yy0;
                // With a shape at or below 1, the search starts from the mean a/(a + b).
                x = a / (a + b);
                y = incbet(a, b, x);
            }
            search: while (true) {
                if (newton == 0) {
                    // interval halving
                    int dir = 0;
                    double di = 0.5d;
                    // The first round reuses the start point's x and y instead of recomputing
                    // them, and an x of exactly 1 is pulled to the double just below 1. Halving
                    // hands over to Newton once the relative bracket width or the relative error
                    // is below dithresh.
                    for (int i = 0; i < 100; i++) {
                        if (i != 0) {
                            x = x0 + di * (x1 - x0);
                            if (x == 1.0d) {
                                x = 0.9999999999999999d;
                            }
                            if (x == 0.0d) {
                                di = 0.5d;
                                x = x0 + di * (x1 - x0);
                                if (x == 0.0d && x <= 0.0d) {
                                    x = 0.0d;
                                    break search;
                                }
                            }
                            y = incbet(a, b, x);
                            if (Math.abs((x1 - x0) / (x1 + x0)) < dithresh) {
                                newton = 1;
                                continue search;
                            }
                            if (Math.abs((y - y0) / y0) < dithresh) {
                                newton = 1;
                                continue search;
                            }
                        }
                        // A y below the target raises the lower end x0. The first moves use
                        // interpolation, further moves upward push di toward 1, and a reversal
                        // resets di to ½.
                        if (y < y0) {
                            x0 = x;
                            yl = y;
                            if (dir < 0) {
                                dir = 0;
                                di = 0.5d;
                            } else if (dir > 3) {
                                di = 1.0d - (1.0d - di) * (1.0d - di);
                            } else if (dir > 1) {
                                di = 0.5d * di + 0.5d;
                            } else {
                                di = (y0 - y) / (yh - yl);
                            }
                            dir++;
                            // A lower end past 0.75 restarts the halving on the reflected problem
                            // at 1 − x, with a fresh bracket [0, 1].
                            if (x0 > 0.75d) {
                                // switch to the other tail
                                if (rflg != 0) {
                                    rflg = 0;
                                    a = aa;
                                    b = bb;
                                    y0 = yy0;
                                } else {
                                    rflg = 1;
                                    a = bb;
                                    b = aa;
                                    y0 = 1.0d - yy0;
                                }
                                x = 1.0d - x;
                                y = incbet(a, b, x);
                                x0 = 0.0d;
                                yl = 0.0d;
                                x1 = 1.0d;
                                yh = 1.0d;
                                continue search;
                            }
                        } else {
                            // A y at or above the target lowers the upper end x1. In the reflected
                            // problem, an x1 below 2^−53 ends the search with x = 0, which the
                            // final reflection turns into the double just below 1.
                            x1 = x;
                            if (rflg != 0 && x1 < 1.1102230246251565E-16d) {
                                x = 0.0d;
                                break search;
                            }
                            yh = y;
                            if (dir > 0) {
                                dir = 0;
                                di = 0.5d;
                            } else if (dir < -3) {
                                di *= di;
                            } else if (dir < -1) {
                                di = 0.5d * di;
                            } else {
                                di = (y - y0) / (yh - yl);
                            }
                            dir--;
                        }
                        // A lower end reaching 1 ends the search just below 1.
                        if (x0 >= 1.0d) {
                            x = 0.9999999999999999d;
                            break search;
                        }
                    }
                    // Halving that does not settle in 100 rounds hands over to Newton, or ends the
                    // search if Newton has run.
                    if (x > 0.0d) {
                        newton = 1;
                        continue;
                    }
                    x = 0.0d;
                    break;
                }
                // nflg lets Newton run only once; reaching this point a second time leaves the
                // search with the current x.
                if (nflg != 0) {
                    break;
                }
                nflg = 1;
                // Newton refinement
                double lgm = gammaln(a + b) - gammaln(a) - gammaln(b);
                for (int i = 0; i < 8; i++) {
                    if (i != 0) {
                        y = incbet(a, b, x);
                    }
                    // Each step first keeps the bracket consistent: a y outside [yl, yh] snaps
                    // back to the matching end, and otherwise the end on y's side of the target
                    // moves to x.
                    if (y < yl) {
                        x = x0;
                        y = yl;
                    } else if (y > yh) {
                        x = x1;
                        y = yh;
                    } else if (y < y0) {
                        x0 = x;
                        yl = y;
                    } else {
                        x1 = x;
                        yh = y;
                    }
                    if (x == 1.0d || x == 0.0d) {
                        break;
                    }
                    double d = (a - 1.0d) * Math.log(x) + (b - 1.0d) * Math.log(1.0d - x) + lgm;
                    // A density too small to exponentiate accepts x as the result; one too large
                    // leaves Newton for halving.
                    if (d < -708.3964185322641d) {
                        break search;
                    }
                    if (d > 709.782712893384d) {
                        break;
                    }
                    double step = (y - y0) / Math.exp(d);
                    double xt = x - step;
                    // A step at or past an end of the bracket is replaced by a point between that
                    // end and x. If that point reaches 0 or 1, Newton stops.
                    if (xt <= x0) {
                        y = (x - x0) / (x1 - x0);
                        xt = x0 + 0.5d * y * (x - x0);
                        if (xt <= 0.0d) {
                            break;
                        }
                    }
                    if (xt >= x1) {
                        y = (x1 - x) / (x1 - x0);
                        xt = x1 - 0.5d * y * (x1 - x);
                        if (xt >= 1.0d) {
                            break;
                        }
                    }
                    x = xt;
                    // A relative step below 2^−46 ends the search.
                    if (Math.abs(step / x) < 1.4210854715202004E-14d) {
                        break search;
                    }
                }
                // If Newton did not settle, halving resumes with the tighter tolerance 2^−45.
                dithresh = 2.842170943040401E-14d;
                newton = 0;
            }
        }
        // For the reflected problem the answer is 1 − x, with an x at or below 2^−53 mapped to the
        // double just below 1.
        if (rflg != 0) {
            if (x <= 1.1102230246251565E-16d) {
                x = 0.9999999999999999d;
            } else {
                x = 1.0d - x;
            }
        }
        return x;
    }

    /**
     * Student t CDF P(T <= t) with k degrees of freedom. Below t = -2 or above 10000 degrees of
     * freedom it uses incbet; otherwise it uses a finite series, arctangent-based for odd k (0.6366
     * is 2/π). Example k = 1, t = 1: p = atan(1)·2/π = 0.5, so the result is 0.75.
     */
    public static double stdtr(long k, double t) {
        if (t == 0.0d) {
            return 0.5d;
        }
        // For t below −2, P(T ≤ t) = ½·I_w(k/2, ½) with w = k/(k + t²); k = 1 and t = −3 give
        // ½·(2/π)·asin(sqrt(0.1)) ≈ 0.102.
        if (t < -2.0d) {
            double rk = k;
            return 0.5d * incbet(0.5d * rk, 0.5d, rk / (rk + t * t));
        }
        // The series would take its coarse steps past 10000 terms and lose accuracy; there P(|T| <
        // |t|) is I_w(1/2, k/2) with w = t²/(k + t²).
        if (k > 10000) {
            double rk = k;
            double p0 = 0.5d * incbet(0.5d, 0.5d * rk, t * t / (rk + t * t));
            return t < 0.0d ? 0.5d - p0 : 0.5d + p0;
        }
        double x;
        if (t < 0.0d) {
            x = -t;
        } else {
            x = t;
        }
        double rk = k;
        // z = 1 + x²/k, and the series below runs in powers of 1/z.
        double z = 1.0d + x * x / rk;
        double p;
        if ((k & 1) != 0) {
            // odd degrees of freedom
            double xsqk = x / Math.sqrt(rk);
            p = Math.atan(xsqk);
            if (k > 1) {
                double f = 1.0d;
                double tz = 1.0d;
                long j = 3;
                double dk = 1.0d;
                // Terms run for j up to k - 2 and stop once a term is below 2^-53 of the sum. Past
                // j = 10000·dk the step would grow tenfold with tz multiplied by the ratio raised to
                // dk, a coarse approximation; k above 10000 takes incbet instead, so it is not used.
                while (j <= k - 2 && !(tz / f <= 1.1102230246251565E-16d)) {
                    if (dk > 1.0d) {
                        tz *= Math.pow((j - 1) / (z * j), dk);
                    } else {
                        tz *= (j - 1) / (z * j);
                    }
                    f += dk * tz;
                    j = (long) (j + dk * 2.0d);
                    if (j > 10000.0d * dk) {
                        dk *= 10.0d;
                    }
                }
                p += f * xsqk / z;
            }
            p *= 0.6366197723675814d;
        } else {
            // even degrees of freedom
            double f = 1.0d;
            double tz = 1.0d;
            long j = 2;
            double dk = 1.0d;
            while (j <= k - 2 && !(tz / f <= 1.1102230246251565E-16d)) {
                if (dk > 1.0d) {
                    tz *= Math.pow((j - 1) / (z * j), dk);
                } else {
                    tz *= (j - 1) / (z * j);
                }
                f += dk * tz;
                j = (long) (j + dk * 2.0d);
                if (j > 10000.0d * dk) {
                    dk *= 10.0d;
                }
            }
            // For even k the sum is x·f/sqrt(kz). k = 2 and t = 1 run no loop rounds, so f = 1, p
            // = 1/sqrt(3) ≈ 0.577 and the result is ≈ 0.789.
            p = f * x / Math.sqrt(z * rk);
        }
        // The series gives the symmetric part for |t|; the sign of t decides which side of ½ the
        // result falls on.
        if (t < 0.0d) {
            p = -p;
        }
        return 0.5d + 0.5d * p;
    }

    /**
     * Inverse of stdtr: returns the t with P(T ≤ t) = p. Inside (0.25, 0.75) it solves I_w(½, k/2)
     * = |1 − 2p| for w = t²/(k + t²). Outside that band it works in the lower tail, reflecting p ≥
     * 0.5.
     */
    public static double stdtri(long k, double p) {
        double rk = k;
        if (p > 0.25d && p < 0.75d) {
            if (p == 0.5d) {
                return 0.0d;
            }
            double z = incbi(0.5d, 0.5d * rk, Math.abs(1.0d - 2.0d * p));
            // t = sqrt(k·w/(1 − w)). k = 1 and p = 0.7 give w ≈ 0.345 and t ≈ 0.727, whose CDF is
            // ½ + atan(0.727)/π = 0.7.
            double t = Math.sqrt(rk * z / (1.0d - z));
            if (p < 0.5d) {
                t = -t;
            }
            return t;
        }
        int rflg = -1;
        if (p >= 0.5d) {
            p = 1.0d - p;
            rflg = 1;
        }
        // In the tails I_z(k/2, ½) = 2p with z = k/(k + t²), so t = sqrt(k/z − k); k = 1 and p =
        // 0.25 give z = 0.5 and t = −1.
        double z2 = incbi(0.5d * rk, 0.5d, 2.0d * p);
        // When z is so small that k/z would pass the huge bound, the result is infinite with the
        // tail's sign.
        if (1.7976931348623153E308d * z2 < rk) {
            return rflg <= 0 ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        }
        return rflg * Math.sqrt(rk / z2 - rk);
    }
}
