/*
 * Extends JDialog with an int result that callers read after the dialog hides. Subclass buttons
 * set it through setModalResult, and closing the window from its frame sets 2, so a caller can
 * tell confirmation apart from every other way out.
 */
package dev.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Dialog that remembers how it was closed (its modal result: 1 - OK, 2 - cancel,
 * 0 - not closed by a button yet).
 */
public class JCDialog extends JDialog
{
	/**
	 * Keeps its last value when the dialog is shown again, because nothing here resets it.
	 */
	protected int fModalResult = 0;

	public JCDialog()
	{
		this(null);
	}

	public JCDialog(Component owner)
	{
		// JDialog needs a Window owner, so a plain component is replaced by the window that
		// contains it, and null gives a dialog with no owner.
		super(owner == null || owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner));
		// Hiding rather than disposing keeps the dialog and its fields usable after it closes.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// closing the window is a cancel
				setModalResult(2);
			}
		});
	}

	public int getModalResult()
	{
		return fModalResult;
	}

	public void setModalResult(int modalResult)
	{
		fModalResult = modalResult;
	}

	/**
	 * Centers the dialog on its owner, or on the screen when the owner is not shown.
	 */
	public void centerOnOwner()
	{
		Window owner = getOwner();
		setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
	}
}
