/*
 * Uses java.beans introspection to move property values between beans by name. beanCopy resolves
 * each name with getPropertyDescriptor against each bean's own class; that method scans the
 * descriptors from getPropertyDescriptors. beanCopy then passes the source getter's result to the
 * target setter. Checked failures of introspection or invocation are wrapped in NestedException,
 * while lookup failures stay IllegalArgumentException.
 */
package dev.beans;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import dev.lang.NestedException;

/**
 * JavaBeans helpers.
 */
public class BeanTools
{
	/**
	 * Copies the named properties from one bean to another (the beans may be of different classes).
	 * @throws IllegalArgumentException if a property can't be read from <code>from</code> or written to <code>to</code>
	 * @throws NestedException if a getter or setter fails
	 */
	public static void beanCopy(Object from, Object to, String[] propertyNames)
	{
		for (int i = 0; i < propertyNames.length; i++)
		{
			// Descriptors are looked up per class, so the two beans need matching property names,
			// not a shared type. A missing property fails here before anything is written for that
			// name.
			Method getter = getPropertyDescriptor(from.getClass(), propertyNames[i]).getReadMethod();
			Method setter = getPropertyDescriptor(to.getClass(), propertyNames[i]).getWriteMethod();
			// The loop stops at the first failure, so properties earlier in the array have already
			// been copied when this throws.
			if (getter == null || setter == null)
				throw new IllegalArgumentException(propertyNames[i]);
			try
			{
				setter.invoke(to, new Object[] { getter.invoke(from, new Object[0]) });
			}
			catch (IllegalArgumentException ex)
			{
				// Rethrown unwrapped so that a value of the wrong type for the setter keeps its
				// IllegalArgumentException type; this clause must come before the general
				// Exception clause.
				throw ex;
			}
			catch (Exception ex)
			{
				// Catches the InvocationTargetException of a throwing getter or setter, and
				// IllegalAccessException.
				throw new NestedException(ex);
			}
		}
	}

	/**
	 * @throws IllegalArgumentException if the class has no property of that name
	 */
	public static PropertyDescriptor getPropertyDescriptor(Class beanClass, String propertyName)
	{
		PropertyDescriptor[] pds = getPropertyDescriptors(beanClass);
		// Matches names exactly and case-sensitively; a getter named getFirstName gives the
		// property "firstName".
		for (int i = 0; i < pds.length; i++)
		{
			if (pds[i].getName().equals(propertyName))
				return pds[i];
		}
		throw new IllegalArgumentException(beanClass.getName() + "." + propertyName);
	}

	public static PropertyDescriptor[] getPropertyDescriptors(Class beanClass)
	{
		try
		{
			// The array includes the read-only "class" property inherited from Object, so asking
			// beanCopy to copy "class" fails its setter check.
			return Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
		}
		catch (IntrospectionException ex)
		{
			throw new NestedException(ex);
		}
	}
}
