package chart;

/**
 * The up or down bars of a line or stock chart group.
 */
public class UpDownBars extends BackDrop
{
}
