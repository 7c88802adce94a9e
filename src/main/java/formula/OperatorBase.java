package formula;

/**
 * Base of the operator table entries.
 */
public class OperatorBase
{
}
