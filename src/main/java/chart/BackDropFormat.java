package chart;

import drawing.Fill;
import drawing.Pen;
import format.ShapeFormat;

/**
 * A shape format with both a fill and a line, made from an area format.
 */
public class BackDropFormat extends ShapeFormat
{
	public BackDropFormat(Object aOwner, Fill aFill, Pen aPen)
	{
		// Only the fill and the pen reach the shape format.
		super(aFill, aPen);
	}
}
