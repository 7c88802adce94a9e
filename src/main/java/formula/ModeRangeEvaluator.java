package formula;

/** MODE's collector: the numbers of all its arguments, in their order, in row 0 of the first. */
class ModeRangeEvaluator extends RangeEvaluator
{
}
