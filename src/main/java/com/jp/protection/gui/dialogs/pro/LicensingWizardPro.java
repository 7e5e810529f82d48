/*
 * Builds the licensing wizard that, besides the base wizard's panes, gets a license from the
 * licensing web service through a facade or from a licensing server. Finishing a request pane
 * makes doFinish remember that pane and switch to the progress pane. The progress pane then runs
 * request(), which chooses the source from the operation picked on the first pane, updates the
 * progress operations and saves the license bytes it gets. request() leaves its outcome in
 * fRequestResult and fRequestMessage, which processRequestResult reads afterwards. setLicenseHost
 * must be called before a licensing-server request, because that path uses the host without a null
 * check.
 */
package com.jp.protection.gui.dialogs.pro;

import com.jp.protection.gui.SerialNumberTextField;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.gui.dialogs.panes.LicensingWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.CustomerWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingServerWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.LicensingWizardProgressPane;
import com.jp.protection.gui.dialogs.pro.panes.RequestEvaluationWizardPane;
import com.jp.protection.gui.dialogs.pro.panes.SerialNumberCustomerWizardPane;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.pub.pro.LicensingServiceSupport;
import com.jp.protection.pub.pro.integration.LicenseDescr;
import com.jp.protection.pub.pro.integration.LicensingFacade;
import com.jp.protection.pub.pro.integration.LicensingFacadeResult;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.utils.LicenseUtils;

import dev.entities.Customer;
import dev.gui.UIUtils;
import dev.gui.wizard.ProgressWizardPane;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;
import dev.util.StringUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Licensing wizard of the professional edition: besides loading a license file and the
 * offline request it gets a license from the licensing web service (evaluation, serial
 * number; customer form first) or from a licensing server.
 */
public class LicensingWizardPro extends LicensingWizard
{
	/**
	 * One bundle for the whole class, shared with the inner serial-number pane.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("");

	protected SerialNumberWizardPane fSerialNumberWizardPane;
	protected SerialNumberCustomerWizardPane fSerialNumberCustomerWizardPane;
	protected RequestEvaluationWizardPane fRequestEvaluationWizardPane;
	protected LicensingServerWizardPane fLicensingServerWizardPane;
	protected LicensingWizardProgressPane fLicensingWizardProgressPane;
	/**
	 * The middle one of the three operations on the progress pane; both request paths set its
	 * status, 4 on every failure and 3 on success.
	 */
	protected ProgressWizardPane.Operation fRequestOperation =
		new ProgressWizardPane.Operation(res.getString(""), res.getString(""));

	/**
	 * getProductId, createLicenseDescr and the licensing-server path read this host; the server
	 * path dereferences it directly.
	 */
	protected LicenseHostPro fLicenseHost;
	/**
	 * Login and password are passed unchanged to the facade and stay null unless their setters
	 * were called.
	 */
	protected String fLogin;
	protected String fPassword;

	/** Pane the request was started from; the wizard returns to it when the request fails. */
	protected WizardPane fFinishWizardPane;
	/**
	 * Written by request() and read by processRequestResult(), so both must refer to the same
	 * request run.
	 */
	protected boolean fRequestResult;
	protected String fRequestMessage;

	public LicensingWizardPro(Component owner)
	{
		super(owner);
		// init runs after the superclass constructor, so the inherited first pane and the
		// fInitOperation and fSaveLicenseOperation it reuses already exist.
		init();
	}

	public LicensingWizardPro()
	{
		this(null);
	}

	private void init()
	{
		fSerialNumberWizardPane = new SerialNumberWizardPane();
		addWizardPane(fSerialNumberWizardPane);
		fSerialNumberCustomerWizardPane = new SerialNumberCustomerWizardPane();
		addWizardPane(fSerialNumberCustomerWizardPane);
		fRequestEvaluationWizardPane = new RequestEvaluationWizardPane();
		addWizardPane(fRequestEvaluationWizardPane);
		fLicensingServerWizardPane = new LicensingServerWizardPane();
		addWizardPane(fLicensingServerWizardPane);

		// The operations are added in the order init, request, save, matching the order the
		// request steps set their statuses.
		fLicensingWizardProgressPane = new LicensingWizardProgressPane();
		fLicensingWizardProgressPane.addOperation(fInitOperation);
		fLicensingWizardProgressPane.addOperation(fRequestOperation);
		fLicensingWizardProgressPane.addOperation(fSaveLicenseOperation);
		addWizardPane(fLicensingWizardProgressPane);

		UIUtils.applyComponentOrientation(this);
	}

	public void setLicenseHost(LicenseHostPro licenseHost)
	{
		fLicenseHost = licenseHost;
		// A reader that was set explicitly is kept; the host's reader only fills an empty slot,
		// and a null host leaves the reader unchanged.
		if (licenseHost != null && getLicenseReader() == null)
		{
			setLicenseReader(licenseHost.getLicenseReader());
		}
	}

	public void setLogin(String login)
	{
		fLogin = login;
	}

	public void setPassword(String password)
	{
		fPassword = password;
	}

	public void setProtocol(String protocol)
	{
		// The licensing-server pane is created in the constructor, so the protocol can be set any
		// time after construction.
		fLicensingServerWizardPane.setProtocol(protocol);
	}

	public boolean isSkipCustomerInfoForSerialNumbers()
	{
		// The flag is one bit of the inherited options; toggleBit sets it for true and clears it
		// for false, leaving the other bits as they are.
		return BitTools.checkBit(getOptions(), OPTION_SKIP_CUSTOMER_INFO_S_N);
	}

	public void setSkipCustomerInfoForSerialNumbers(boolean skip)
	{
		setOptions(BitTools.toggleBit(getOptions(), OPTION_SKIP_CUSTOMER_INFO_S_N, skip));
	}

	/**
	 * Finishing a request pane (customer form, serial number, licensing server) starts the
	 * request on the progress pane instead of closing the wizard.
	 */
	protected int doFinish()
	{
		// The customer form is matched by type, so both the serial-number customer pane and the
		// evaluation pane start a request.
		WizardPane pane = fActiveWizardPane;
		if (pane instanceof CustomerWizardPane || pane == fSerialNumberWizardPane || pane == fLicensingServerWizardPane)
		{
			// finish() returns 1 only when the pane's checks pass; otherwise the wizard stays on
			// the pane, which has already shown its error.
			if (pane.finish() == 1)
			{
				fFinishWizardPane = pane;
				// The progress pane gets the name of the pane to go back to, and fFinishWizardPane
				// keeps the pane itself for processRequestResult.
				fLicensingWizardProgressPane.setBackPaneName(pane.getName());
				setActiveWizardPane(fLicensingWizardProgressPane);
			}
			// 0 is returned on both branches so the wizard stays open while the request runs on
			// the progress pane.
			return 0;
		}
		return super.doFinish();
	}

	/**
	 * Gets the license the user chose on the first pane and saves it. Runs on the progress
	 * pane's thread; {@link #processRequestResult()} follows on the event thread.
	 */
	public void request()
	{
		// Both fields are cleared first so that a failed retry cannot report the result or message
		// of an earlier run.
		fRequestResult = false;
		fRequestMessage = null;
		try
		{
			byte[] licenseBytes;
			// Every selection other than the licensing server, such as serial number or either
			// evaluation, goes to the facade.
			if (fLicensingWizardPane.getSelectedOperation() == LicensingWizardPane.OPERATION_GET_FROM_LS)
			{
				licenseBytes = requestFromLicensingServer();
			}
			else
			{
				licenseBytes = requestFromLicensingFacade();
			}
			// Null bytes mean the request method has already marked the failure and set the
			// message, so fRequestResult stays false.
			if (licenseBytes != null)
			{
				fRequestResult = saveLicense(licenseBytes);
			}
		}
		catch (Throwable t)
		{
			error(t);
			// Runtime exceptions rethrown by the facade path end here too; the exception's message
			// is appended to the bundle text.
			fRequestMessage = res.getString("") + t.getMessage();
		}
	}

	protected Customer getCustomer()
	{
		if (fLicensingWizardPane.getSelectedOperation() == LicensingWizardPane.OPERATION_GET_BY_S_N)
		{
			// When serial numbers skip the customer form, an empty Customer is sent rather than
			// whatever the unseen form holds.
			return isSkipCustomerInfoForSerialNumbers() ? new Customer() : fSerialNumberCustomerWizardPane.getCustomer();
		}
		return fRequestEvaluationWizardPane.getCustomer();
	}

	protected byte[] requestFromLicensingFacade()
	{
		int operation = fLicensingWizardPane.getSelectedOperation();
		// The customer is read from the form before the status changes, so its values are the ones
		// sent and then stored.
		Customer customer = getCustomer();
		LicensingFacade facade = getLicensingFacade();
		fRequestOperation.setStatus(2);
		LicensingFacadeResult result;
		try
		{
			if (operation == LicensingWizardPane.OPERATION_GET_BY_S_N)
			{
				result = facade.getLicense(fSerialNumberWizardPane.getSerialNumber(), customer, fLogin, fPassword, null);
			}
			else
			{
				result = facade.getLicense(createLicenseDescr(), customer, fLogin, fPassword, null);
			}
		}
		catch (RuntimeException e)
		{
			fRequestOperation.setStatus(4);
			throw e;
		}
		// Success requires result code 1 and license bytes; a null result has no message of its
		// own, so one comes from the bundle.
		if (result == null || result.getResult() != 1 || result.getLicenseBytes() == null)
		{
			fRequestOperation.setStatus(4);
			fRequestMessage = result == null ? res.getString("") : result.getMessage();
			return null;
		}
		fRequestOperation.setStatus(3);
		// The customer details are stored under the product's preferences only after a successful
		// request.
		customer.toPreferences(LicenseUtils.getCustomerPreferences(getProductId()));
		return result.getLicenseBytes();
	}

	protected byte[] requestFromLicensingServer()
	{
		// The init operation covers pointing the host's licensing support at the server address
		// typed on the server pane.
		fInitOperation.setStatus(2);
		LicensingServiceSupport support = fLicenseHost.getLicensingServiceSupport();
		support.setLicensingServerAddress(fLicensingServerWizardPane.getLicensingServer());
		fInitOperation.setStatus(3);
		fRequestOperation.setStatus(2);
		LicensingServiceResult.LicenseResult result = support.getLicense(createLicenseRequest());
		LicenseData.Response response = result.getLicense();
		// A call that returns but is not SUCCESS, or returns no license bytes, is a failure, and
		// the server's message is what the user sees.
		if (result.getResult() != LicensingServiceResult.SUCCESS || response == null || response.getLicenseBytes() == null)
		{
			fRequestOperation.setStatus(4);
			fRequestMessage = result.getMessage();
			return null;
		}
		fRequestOperation.setStatus(3);
		return response.getLicenseBytes();
	}

	protected String getProductId()
	{
		return fLicenseHost != null ? fLicenseHost.getProductId() : null;
	}

	/**
	 * @return what the web service is asked for: an evaluation (type 1) or an extended one (type 2)
	 *  of the product and version the host checks
	 */
	protected LicenseDescr createLicenseDescr()
	{
		LicenseDescr descr = new LicenseDescr();
		descr.setLicenseType(fLicensingWizardPane.getSelectedOperation() == LicensingWizardPane.OPERATION_GET_EXT_EVAL ? 2 : 1);
		descr.setProduct(getProductId());
		// Without a host the major version stays at whatever LicenseDescr starts with, and the
		// product is null.
		if (fLicenseHost != null)
		{
			descr.setProductMajorVersion(fLicenseHost.getProductVersion());
		}
		return descr;
	}

	/**
	 * @return the request for the licensing server: the host's license, or the product and version when there is none
	 */
	protected LicenseData.Request createLicenseRequest()
	{
		// This path needs a non-null host; with a license, the host's own support builds the
		// request instead of product and version alone.
		if (fLicenseHost.getLicense() != null)
		{
			return fLicenseHost.getLicensingServiceSupport().createRequest();
		}
		LicenseDataImpl.RequestImpl request = new LicenseDataImpl.RequestImpl();
		request.setProduct(getProductId());
		request.setProductMajorVersion(fLicenseHost.getProductVersion());
		return request;
	}

	/**
	 * Shows the outcome of {@link #request()}: closes the wizard when the license was saved,
	 * otherwise tells why and goes back to the pane the request started from.
	 */
	public void processRequestResult()
	{
		if (fRequestResult)
		{
			// Modal result 1 and hiding the dialog end the wizard; nothing else in this method
			// runs after a saved license.
			setModalResult(1);
			setVisible(false);
			return;
		}
		// A failed save without an exception leaves the message null, so the wizard goes back
		// without showing an error.
		if (fRequestMessage != null)
		{
			error(fRequestMessage);
		}
		// doFinish sets the back pane, so it is null only if the request was started another way;
		// the wizard then stays on the progress pane.
		if (fFinishWizardPane != null)
		{
			setActiveWizardPane(fFinishWizardPane);
		}
	}

	/**
	 * Pane where the user types the serial number; the customer form follows unless the
	 * option to skip it is set.
	 */
	public class SerialNumberWizardPane extends WizardPane
	{
		protected WizardPaneHeader pnlHeader = new WizardPaneHeader();
		protected JLabel lblSerialNumber = new JLabel();
		protected SerialNumberTextField edtSerialNumber = new SerialNumberTextField();

		public SerialNumberWizardPane()
		{
			setName(NAME_ENTER_SERIAL_NUMBER_WIZARD_PANE);
			setLayout(new GridBagLayout());
			pnlHeader.setNameText(res.getString(""));
			pnlHeader.setDescriptionText(res.getString(""));
			lblSerialNumber.setText(res.getString(""));
			lblSerialNumber.setLabelFor(edtSerialNumber);
			// Row 0 holds the header across both columns, row 1 the label and field, and the empty
			// panel in row 2 takes all extra height so the content stays at the top.
			add(pnlHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			add(lblSerialNumber, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
			add(edtSerialNumber, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(15, 5, 0, 0), 0, 0));
			add(new JPanel(), new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}

		/**
		 * @return the serial number typed, or null when it does not fit the serial-number mask
		 */
		public String getSerialNumber()
		{
			return edtSerialNumber.getSerialNumber();
		}

		protected boolean checkValid()
		{
			// A typed text that does not fit the mask comes back as null, so it is rejected the
			// same way as an empty field.
			if (StringUtils.noValue(getSerialNumber()))
			{
				error(res.getString(""));
				edtSerialNumber.requestFocus();
				return false;
			}
			return true;
		}

		public boolean canNext()
		{
			// canNext and canFinish are opposites: with the skip option this pane finishes and
			// starts the request itself; without it the customer form follows and its finish
			// starts the request.
			return !isSkipCustomerInfoForSerialNumbers();
		}

		public String next()
		{
			// Returning null keeps the wizard on this pane after checkValid has shown its error.
			return checkValid() ? SerialNumberCustomerWizardPane.NAME : null;
		}

		public boolean canFinish()
		{
			return isSkipCustomerInfoForSerialNumbers();
		}

		public int finish()
		{
			return checkValid() ? 1 : 0;
		}
	}
}
