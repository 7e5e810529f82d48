package com.jp.comp.pane;

import dev.entities.Customer;
import dev.gui.IndicatorHolder;
import dev.gui.JTextFieldEx;
import dev.gui.combo.CountryCombobox;
import dev.gui.combo.StateCombobox;
import dev.util.StringUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomerPane extends JPanel implements DocumentListener, ActionListener
{
	static ResourceBundle res = ResourceBundle.getBundle(decode(toChars("")));

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel lblFirstName = new JLabel();
	JTextFieldEx edtFirstName = new JTextFieldEx();
	JLabel lblLastName = new JLabel();
	JTextFieldEx edtLastName = new JTextFieldEx();
	JLabel lblTitle = new JLabel();
	JTextFieldEx edtTitle = new JTextFieldEx();
	JLabel lblCompany = new JLabel();
	JTextFieldEx edtCompany = new JTextFieldEx();
	JLabel lblPhone = new JLabel();
	JTextFieldEx edtPhone = new JTextFieldEx();
	JLabel lblEmail = new JLabel();
	JTextFieldEx edtEmail = new JTextFieldEx();
	JLabel lblState = new JLabel();
	JLabel lblCountry = new JLabel();
	CountryCombobox cbxCountry = new CountryCombobox();
	JLabel lblAddress = new JLabel();
	JTextFieldEx edtAddress = new JTextFieldEx();
	JLabel lblZip = new JLabel();
	JTextFieldEx edtZip = new JTextFieldEx();
	JLabel lblCity = new JLabel();
	JTextFieldEx edtCity = new JTextFieldEx();
	StateCombobox cbxState = new StateCombobox();
	protected JComponent fInvalidComponent;

	public CustomerPane()
	{
		try
		{
			jbInit();
			setRequired(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		edtAddress.getDocument().addDocumentListener(this);
		edtCity.getDocument().addDocumentListener(this);
		edtCompany.getDocument().addDocumentListener(this);
		edtEmail.getDocument().addDocumentListener(this);
		edtFirstName.getDocument().addDocumentListener(this);
		edtLastName.getDocument().addDocumentListener(this);
		edtPhone.getDocument().addDocumentListener(this);
		edtTitle.getDocument().addDocumentListener(this);
		edtZip.getDocument().addDocumentListener(this);
		cbxCountry.addActionListener(this);
		cbxState.addActionListener(this);
		lblCountry.setDisplayedMnemonic(res.getString(strs[24]).charAt(0));
		lblCountry.setLabelFor(cbxCountry);
		lblState.setDisplayedMnemonic(res.getString(strs[22]).charAt(0));
		lblState.setLabelFor(cbxState);
		cbxState.setMinimumWidth(70);
		cbxState.setPreferredWidth(70);
		lblCity.setDisplayedMnemonic(res.getString(strs[34]).charAt(0));
		lblCity.setLabelFor(edtCity);
		lblZip.setDisplayedMnemonic(res.getString(strs[33]).charAt(0));
		lblZip.setLabelFor(edtZip);
		lblAddress.setDisplayedMnemonic(res.getString(strs[17]).charAt(0));
		lblAddress.setLabelFor(edtAddress);
		lblEmail.setDisplayedMnemonic(res.getString(strs[29]).charAt(0));
		lblEmail.setLabelFor(edtEmail);
		lblPhone.setDisplayedMnemonic(res.getString(strs[28]).charAt(0));
		lblPhone.setLabelFor(edtPhone);
		lblCompany.setDisplayedMnemonic(res.getString(strs[26]).charAt(0));
		lblCompany.setLabelFor(edtCompany);
		lblTitle.setDisplayedMnemonic(res.getString(strs[31]).charAt(0));
		lblTitle.setLabelFor(edtTitle);
		lblLastName.setDisplayedMnemonic(res.getString(strs[14]).charAt(0));
		lblLastName.setLabelFor(edtLastName);
		lblFirstName.setDisplayedMnemonic(res.getString(strs[18]).charAt(0));
		lblFirstName.setLabelFor(edtFirstName);
		lblFirstName.setText(res.getString(strs[19]));
		this.setLayout(gridBagLayout1);
		lblLastName.setText(res.getString(strs[20]));
		edtFirstName.setText("");
		edtFirstName.setPreferredWidth(100);
		edtFirstName.setMinimumWidth(100);
		edtLastName.setText("");
		lblTitle.setText(res.getString(strs[13]));
		edtTitle.setMinimumWidth(100);
		edtTitle.setPreferredWidth(100);
		edtTitle.setText("");
		lblCompany.setText(res.getString(strs[21]));
		edtCompany.setText("");
		lblPhone.setText(res.getString(strs[25]));
		lblEmail.setText(res.getString(strs[27]));
		edtPhone.setText("");
		edtEmail.setText("");
		lblState.setText(res.getString(strs[32]));
		lblCountry.setText(res.getString(strs[23]));
		lblAddress.setText(res.getString(strs[12]));
		edtAddress.setText("");
		lblZip.setText(res.getString(strs[16]));
		edtZip.setText("");
		edtZip.setPreferredWidth(70);
		edtZip.setMinimumWidth(70);
		lblCity.setText(res.getString(strs[15]));
		edtCity.setText("");
		edtCity.setPreferredWidth(100);
		edtCity.setMinimumWidth(100);
		cbxCountry.setPreferredWidth(150);
		lblConfirmEmail.setVisible(false);
		lblConfirmEmail.setDisplayedMnemonic('C');
		lblConfirmEmail.setLabelFor(edtConfirmEmail);
		lblConfirmEmail.setText(strs[30]);
		edtConfirmEmail.setVisible(false);
		this.add(lblFirstName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(lblTitle, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(lblPhone, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(lblEmail, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(lblZip, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(lblCity, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(lblConfirmEmail, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(lblAddress, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(edtFirstName, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(edtTitle, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(edtZip, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(edtLastName, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		this.add(edtCompany, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		this.add(cbxState, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.add(edtPhone, new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		this.add(edtEmail, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		this.add(edtConfirmEmail, new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		this.add(edtAddress, new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		this.add(cbxCountry, new GridBagConstraints(3, 7, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		this.add(edtCity, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		this.add(lblLastName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		this.add(lblCompany, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		this.add(lblState, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
		this.add(lblCountry, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
	}

	public void toForm(Customer customer)
	{
		// текст
		edtFirstName.setText(customer.getFirstName());
		edtLastName.setText(customer.getLastName());
		edtTitle.setText(customer.getTitle());
		edtCompany.setText(customer.getCompany());
		edtPhone.setText(customer.getPhone());
		edtEmail.setText(customer.getEmail());
		edtAddress.setText(customer.getAddress());
		edtCity.setText(customer.getCity());
		edtZip.setText(customer.getZip());

		// списки
		cbxState.setSelectedItem(customer.getState());
		cbxCountry.setSelectedCountry(customer.getCountry());
		enableStateCombobox();
	}

	public void fromForm(Customer customer)
	{
		// текст
		customer.setFirstName(edtFirstName.getText());
		customer.setLastName(edtLastName.getText());
		customer.setTitle(edtTitle.getText());
		customer.setCompany(edtCompany.getText());
		customer.setPhone(edtPhone.getText());
		customer.setEmail(edtEmail.getText());
		customer.setAddress(edtAddress.getText());
		customer.setCity(edtCity.getText());
		customer.setZip(edtZip.getText());

		// списки
		customer.setState((String) cbxState.getSelectedItem());
		customer.setCountry((String) cbxCountry.getSelectedItem());
	}

	protected String getMessageTitle()
	{
		String rc = res.getString(strs[36]);
		for (Component parent = this.getParent(); parent != null; parent = parent.getParent())
		{
			if (parent instanceof Dialog)
			{
				rc = ((Dialog) parent).getTitle();
				break;
			}
		}
		return rc;
	}

	protected void error(String message)
	{
		JOptionPane.showMessageDialog(
				JOptionPane.getFrameForComponent(this),
				message,
				getMessageTitle(),
				JOptionPane.ERROR_MESSAGE);
	}

	protected boolean checkText(String text)
	{
		if (text != null)
		{
			text = text.trim();
		}
		return !StringUtils.noValue(text);
	}

	public void requestFocusInvalid()
	{
		if (fInvalidComponent != null)
		{
			fInvalidComponent.requestFocus();
		}
	}

	public void requestFocusInvalid(JComponent comp)
	{
		fInvalidComponent = comp;
		if (fInvalidComponent != null)
		{
			fInvalidComponent.requestFocus();
		}
	}

	public boolean checkValid()
	{
		boolean rc = true;
		if (!checkText(edtFirstName.getText()))
		{
			error(res.getString(strs[11]));
			rc = false;
			requestFocusInvalid(edtFirstName);
		}
		else if (!checkText(edtLastName.getText()))
		{
			error(res.getString(strs[5]));
			rc = false;
			requestFocusInvalid(edtLastName);
		}
		else if (!checkText(edtCompany.getText()))
		{
			error(res.getString(strs[3]));
			rc = false;
			requestFocusInvalid(edtCompany);
		}
		else if (!checkText(edtPhone.getText()))
		{
			error(res.getString(strs[9]));
			rc = false;
			requestFocusInvalid(edtPhone);
		}
		else if (!simpleCheckEmail(edtEmail.getText()))
		{
			rc = false;
			requestFocusInvalid(edtEmail);
		}
		else if (isConfirmEmail() && !simpleCheckEmail(edtConfirmEmail.getText()))
		{
			rc = false;
			requestFocusInvalid(edtConfirmEmail);
		}
		else if (isConfirmEmail() && !edtEmail.getText().equalsIgnoreCase(edtConfirmEmail.getText()))
		{
			error(strs[10]);
			rc = false;
			requestFocusInvalid(edtConfirmEmail);
		}
		else if (!checkText(edtAddress.getText()))
		{
			error(res.getString(strs[7]));
			rc = false;
			requestFocusInvalid(edtAddress);
		}
		else if (!checkText(edtCity.getText()))
		{
			error(res.getString(strs[8]));
			rc = false;
			requestFocusInvalid(edtCity);
		}
		else if (!checkText(edtZip.getText()))
		{
			error(res.getString(strs[2]));
			rc = false;
			requestFocusInvalid(edtZip);
		}
		else if (cbxState.isEnabled() && cbxState.getSelectedItem() == null)
		{
			error(res.getString(strs[4]));
			rc = false;
			requestFocusInvalid(cbxState);
		}
		else if (cbxCountry.getSelectedItem() == null)
		{
			error(res.getString(strs[6]));
			rc = false;
			requestFocusInvalid(cbxCountry);
		}
		return rc;
	}

	public void requestFocus()
	{
		edtFirstName.requestFocus();
	}

	void cbxCountry_actionPerformed(ActionEvent e)
	{
		enableStateCombobox();
	}

	protected void enableStateCombobox()
	{
		Object selectedItem = cbxCountry.getSelectedItem();
		cbxState.setEnabled(strs[0].equals(selectedItem) || strs[1].equals(selectedItem));
		if (!cbxState.isEnabled())
		{
			cbxState.setSelectedItem(null);
		}
	}

	protected boolean simpleCheckEmail(String email)
	{
		boolean rc = true;
		if (StringUtils.noValue(email))
		{
			error(res.getString(strs[41]));
			rc = false;
		}
		else
		{
			String[] parts = email.split("@");
			if (parts.length != 2)
			{
				error(res.getString(strs[42]));
				rc = false;
			}
			else if (StringUtils.noValue(parts[0]))
			{
				error(res.getString(strs[39]));
				rc = false;
			}
			else if (StringUtils.noValue(parts[1]))
			{
				error(res.getString(strs[40]));
				rc = false;
			}
			else if (parts[1].split(strs[38]).length < 2)
			{
				error(res.getString(strs[37]));
				rc = false;
			}
		}
		return rc;
	}

	public boolean isRequired()
	{
		return fRequired;
	}

	public void setRequired(boolean required)
	{
		fRequired = required;

		// цикл по всем дочерним компонентам - ищем и меняем индикаторы
		for (int i = 0; i < getComponentCount(); i++)
		{
			Component comp = getComponent(i);
			if (comp instanceof IndicatorHolder)
			{
				// исключение - должность не обязательная
				if (comp != edtTitle)
				{
					((IndicatorHolder) comp).setIndicator(fRequired ? "" : null);
				}
			}
		}
	}

	protected boolean fRequired = true;
	protected boolean fModified = false;
	JLabel lblConfirmEmail = new JLabel();
	JTextFieldEx edtConfirmEmail = new JTextFieldEx();
	protected boolean fConfirmEmail = false;

	public boolean isConfirmEmail()
	{
		return fConfirmEmail;
	}

	public void setConfirmEmail(boolean confirmEmail)
	{
		if (fConfirmEmail != confirmEmail)
		{
			fConfirmEmail = confirmEmail;
			lblConfirmEmail.setVisible(fConfirmEmail);
			edtConfirmEmail.setVisible(fConfirmEmail);
		}
	}

	public boolean isModified()
	{
		return fModified;
	}

	public void setModified(boolean mod)
	{
		if (fModified != mod)
		{
			fModified = mod;
			firePropertyChange(strs[35], !fModified, fModified);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		setModified(true);
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		setModified(true);
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cbxCountry)
		{
			cbxCountry_actionPerformed(e);
		}
		setModified(true);
	}

	private static final String[] strs =
	{
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	// short strings get their first char masked before decoding
	private static char[] toChars(String a)
	{
		char[] ca = a.toCharArray();
		if (ca.length == 1)
		{
			ca[0] = (char) (ca[0] ^ 0x48);
		}
		return ca;
	}

	private static String decode(char[] a)
	{
		for (int i = 0; i < a.length; i++)
		{
			int mask;
			switch(i % 5)
			{
				case 0: mask = 0x78; break;
				case 1: mask = 0x49; break;
				case 2: mask = 0x1d; break;
				case 3: mask = 0x3d; break;
				default: mask = 0x48; break;
			}
			a[i] = (char) (a[i] ^ mask);
		}
		return new String(a).intern();
	}
}
