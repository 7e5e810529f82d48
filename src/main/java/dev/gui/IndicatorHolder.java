/*
 * Implemented by JTextFieldEx and JComboBoxEx, which draw the indicator string in red on top of
 * their own painting.
 */
package dev.gui;

/**
 * Component that can show an indicator (for example the mark of a required field).
 * A null indicator shows none.
 */
public interface IndicatorHolder
{
	void setIndicator(String indicator);
}
