/*
 * Exercises CustomerPane's validation and its transfer of data to and from the form. Each test
 * starts from a complete, valid customer loaded with toForm, changes one field, then calls
 * checkValid. The pane's error method is overridden to collect messages instead of showing them. A
 * test can then count the messages and read fInvalidComponent to see which field was blamed.
 */
package com.jp.comp.pane;

import static org.junit.Assert.*;

import dev.entities.Customer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class CustomerPaneTest
{
	private final List<String> errors = new ArrayList<String>();
	private CustomerPane pane;

	@Before
	public void fillValidForm()
	{
		// Overriding error keeps the test free of dialogs, and every message checkValid reports
		// lands in errors; JUnit makes a new test instance per test, so the list starts empty each
		// time.
		pane = new CustomerPane()
		{
			protected void error(String message)
			{
				errors.add(message);
			}
		};
		Customer c = new Customer();
		c.setFirstName("Ann");
		c.setLastName("Lee");
		c.setTitle("Dr");
		c.setCompany("Acme");
		c.setPhone("555 0100");
		c.setEmail("ann@acme.example");
		c.setAddress("1 Main St");
		c.setCity("Springfield");
		c.setZip("12345");
		c.setState("CA");
		// Taking the country from the combo box's own first item keeps the value one the pane can
		// display.
		c.setCountry(pane.cbxCountry.getItemAt(0).toString());
		pane.toForm(c);
	}

	/**
	 * Expects exactly one reported error, so the check must stop at the first invalid field and
	 * name that same component.
	 */
	private void assertRefused(Object invalidField)
	{
		assertFalse(pane.checkValid());
		assertSame(invalidField, pane.fInvalidComponent);
		assertEquals(1, errors.size());
	}

	@Test
	public void validFormPassesAndRoundTrips()
	{
		assertTrue(pane.checkValid());
		assertTrue(errors.isEmpty());
		Customer back = new Customer();
		pane.fromForm(back);
		assertEquals("Ann", back.getFirstName());
		assertEquals("Lee", back.getLastName());
		assertEquals("Acme", back.getCompany());
		assertEquals("ann@acme.example", back.getEmail());
		assertEquals("12345", back.getZip());
		assertEquals("CA", back.getState());
	}

	@Test
	public void emptyRequiredFieldIsRefused()
	{
		// Two spaces rather than an empty text: the required-field check is expected to treat a
		// blank value as missing.
		pane.edtCity.setText("  ");
		assertRefused(pane.edtCity);
	}

	@Test
	public void malformedEmailIsRefused()
	{
		pane.edtEmail.setText("ann.acme.example");
		assertRefused(pane.edtEmail);
		errors.clear();
		// A second case after clearing the collected error: an address with nothing before the at
		// sign must also be refused.
		pane.edtEmail.setText("@acme.example");
		assertRefused(pane.edtEmail);
	}

	@Test
	public void differingConfirmationIsRefused()
	{
		pane.setConfirmEmail(true);
		// Only the letter case differs from the email and checkValid still passes, so the
		// confirmation comparison ignores case.
		pane.edtConfirmEmail.setText("ANN@acme.example");
		assertTrue(pane.checkValid());
		pane.edtConfirmEmail.setText("bob@acme.example");
		assertRefused(pane.edtConfirmEmail);
	}
}
