package core;

/**
 * Base of the evaluator helpers that keep their own state between the values they are given.
 */
public abstract class FunctionEvaluator
{
}
