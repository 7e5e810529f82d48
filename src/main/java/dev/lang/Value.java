/*
 * Wraps one object reference that can be read and replaced, with no check for null.
 */
package dev.lang;

/**
 * A mutable holder of one value (lets an inner class hand a result back).
 */
public class Value
{
	protected Object fValue;

	public Value(Object value)
	{
		fValue = value;
	}

	public Object getValue()
	{
		return fValue;
	}

	public void setValue(Object value)
	{
		fValue = value;
	}
}
