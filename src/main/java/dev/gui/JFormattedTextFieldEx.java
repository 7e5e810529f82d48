/*
 * Passes the formatter to JFormattedTextField and adds nothing else, giving the toolkit its own
 * field type.
 */
package dev.gui;

import javax.swing.JFormattedTextField;

/**
 * Formatted text field of the toolkit.
 */
public class JFormattedTextFieldEx extends JFormattedTextField
{
	public JFormattedTextFieldEx(AbstractFormatter formatter)
	{
		super(formatter);
	}
}
