/*
 * Turns a bean into text from a template with {property} slots. applyPattern checks every slot
 * against the bean class and stores the pattern only if all pass, so a rejected pattern leaves the
 * previous one in place. print then fills each slot by calling the getter on the given bean. With
 * "{lastName}, {firstName}" and a Customer whose first name is "A" and last name is "B", print
 * gives "B, A".
 */
package dev.beans.presentation;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.beans.BeanTools;
import dev.lang.NestedException;

/**
 * Prints a bean by a pattern: every <code>{propertyName}</code> in the pattern is replaced
 * by the value of that property of the bean class; the rest of the pattern is printed as is.
 */
public class BeanPresentationPrinter
{
	/**
	 * Only word characters between braces form a slot; "{first name}" or "{}" stays in the output
	 * as literal text.
	 */
	protected static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");

	protected Class fBeanClass;
	/**
	 * Empty until applyPattern succeeds, so print called before that returns an empty string.
	 */
	protected String fPattern = "";

	public BeanPresentationPrinter(Class beanClass)
	{
		fBeanClass = beanClass;
	}

	/**
	 * @throws IllegalArgumentException if the pattern names a property the bean class can't read
	 */
	public void applyPattern(String pattern)
	{
		Matcher m = PLACEHOLDER.matcher(pattern);
		while (m.find())
		{
			// An unknown name has already thrown from getPropertyDescriptor; this test rejects a
			// property that can only be written.
			if (BeanTools.getPropertyDescriptor(fBeanClass, m.group(1)).getReadMethod() == null)
				throw new IllegalArgumentException(m.group(1));
		}
		fPattern = pattern;
	}

	public String print(Object bean)
	{
		StringBuffer sb = new StringBuffer();
		Matcher m = PLACEHOLDER.matcher(fPattern);
		try
		{
			while (m.find())
			{
				Method getter = BeanTools.getPropertyDescriptor(fBeanClass, m.group(1)).getReadMethod();
				// A null value prints as "null". quoteReplacement keeps a $ or a backslash in a
				// value from being read as a group reference.
				m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(getter.invoke(bean, new Object[0]))));
			}
		}
		catch (Exception ex)
		{
			// Every failure is wrapped, including a bean that is not of fBeanClass, for which
			// invoke throws IllegalArgumentException.
			throw new NestedException(ex);
		}
		// Copies the text after the last slot, or the whole pattern when it has no slots.
		m.appendTail(sb);
		return sb.toString();
	}
}
