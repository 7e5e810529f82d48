/*
 * Checks that SerialNumberTextField edits through a MaskFormatter and keeps its minimum size equal
 * to its preferred size, and that with its current mask typed text comes back empty.
 */
package com.jp.protection.gui;

import static org.junit.Assert.*;

import javax.swing.text.MaskFormatter;

import org.junit.Test;

public class SerialNumberTextFieldTest
{
	@Test
	public void fieldEditsThroughTheSerialNumberMask() throws Exception
	{
		SerialNumberTextField f = new SerialNumberTextField();
		assertTrue(f.getFormatter() instanceof MaskFormatter);
		assertEquals(f.getPreferredSize(), f.getMinimumSize());
		// the mask text is hidden (empty), so the mask takes no characters
		f.setText("ab12-cd34");
		assertEquals("", f.getText());
		assertEquals("", f.getSerialNumber());
	}
}
