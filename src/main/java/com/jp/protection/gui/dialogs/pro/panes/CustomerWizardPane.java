/*
 * Wizard pane that shows a customer form under a header, with a filler panel below. Next is
 * offered only when a next pane name is set, and finish always is. Both are allowed only after the
 * form's checkValid passes; otherwise the wizard stays on the pane. getCustomer builds a new
 * Customer from the form on each call.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.comp.pane.CustomerPane;

import dev.entities.Customer;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Wizard pane holding the customer form. Moving on (next or finish) is allowed only
 * when the form passes its checks.
 */
public class CustomerWizardPane extends WizardPane
{
	protected WizardPaneHeader pnlHeader = new WizardPaneHeader();
	protected CustomerPane pnlCustomer = new CustomerPane();
	protected JPanel pnlFill = new JPanel();

	public CustomerWizardPane()
	{
		setLayout(new GridBagLayout());
		// A zero minimum size lets the filler shrink entirely, so when space is short the form
		// keeps its height.
		pnlFill.setMinimumSize(new Dimension(0, 0));
		add(pnlHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(pnlCustomer, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
		add(pnlFill, new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void setDescriptionText(String text)
	{
		pnlHeader.setDescriptionText(text);
	}

	public void setNameText(String text)
	{
		pnlHeader.setNameText(text);
	}

	/**
	 * @return a new Customer filled from the form
	 */
	public Customer getCustomer()
	{
		Customer customer = new Customer();
		pnlCustomer.fromForm(customer);
		return customer;
	}

	public boolean canNext()
	{
		// fNextPaneName is inherited; when it is null the pane is the last one and only finish
		// applies.
		return fNextPaneName != null;
	}

	public String next()
	{
		return pnlCustomer.checkValid() ? fNextPaneName : null;
	}

	public boolean canFinish()
	{
		return true;
	}

	public int finish()
	{
		return pnlCustomer.checkValid() ? 1 : 0;
	}

	public void activate(String lastPane)
	{
		super.activate(lastPane);
		// Focus is requested later from the event queue, so it runs after activate and the current
		// event handling have returned.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				pnlCustomer.requestFocus();
			}
		});
	}
}
