/*
 * The wrapped throwable is stored as the standard cause and read back as the nested exception.
 */
package dev.lang;

/**
 * A runtime exception that wraps another (checked) exception.
 */
public class NestedException extends RuntimeException
{
	public NestedException(Throwable nested)
	{
		super(nested);
	}

	public Throwable getNestedException()
	{
		return getCause();
	}
}
