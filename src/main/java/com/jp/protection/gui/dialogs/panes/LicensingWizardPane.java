/*
 * Provides a wizard page where the user picks how to obtain a license: from a license server, by
 * serial number, from a license file, by requesting an evaluation or extended evaluation, by an
 * offline request, or by restoring a backup. Which choices are visible comes from the option bit
 * mask fOptions combined with whether licensing providers are registered. updateOptions recomputes
 * this whenever setOptions changes the mask and each time activate runs. getSelectedOperation
 * turns the selected button into an OPERATION_ code, and next names the following pane. Restore
 * from backup is the one choice completed on this page itself, through canFinish and finish, using
 * the LicenseReader of the owning BasicLicenseWizard.
 */
package com.jp.protection.gui.dialogs.panes;

import com.jp.protection.gui.dialogs.BasicLicenseWizard;
import com.jp.protection.gui.dialogs.LicensingWizard;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;

import dev.gui.DividerLabel;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * One listener instance handles the clicks of all six radio buttons and dispatches on the event
 * source.
 */
public class LicensingWizardPane
    extends WizardPane implements ActionListener
{
    public final static String NAME = decodeString(decodeChars(""));
    protected WizardPaneHeader pnlHeader = new WizardPaneHeader();
    protected JRadioButton rbtnGetLS = new JRadioButton();
    protected JRadioButton rbtnSpecifyFile = new JRadioButton();
    protected JRadioButton rbtnRequestOffline = new JRadioButton();
    protected JRadioButton rbtnRequestEvaluation = new JRadioButton();
    protected JRadioButton rbtnRestoreFromBackup = new JRadioButton();
    protected DividerLabel divRestoreFromBackup = new DividerLabel();
    /**
     * All six radio buttons are registered here in jbInit, so at most one is selected at a time;
     * getSelectedOperation and next rely on that.
     */
    protected ButtonGroup fButtonGroup = new ButtonGroup();
    /**
     * Placed far below the other rows with weighty 1.0, so it absorbs spare vertical space and
     * keeps the choices packed under the header.
     */
    protected JPanel pnlFill = new JPanel();
	/**
	 * Loaded once when the class initializes; button labels, header texts and the restore error
	 * message are all looked up in it by key.
	 */
	static ResourceBundle res = ResourceBundle.
		getBundle(decodeString(decodeChars("")));
    /**
     * Bit mask of LicensingWizard.OPTION_ flags, read with BitTools.checkBit; it starts from the
     * wizard's default set.
     */
    protected int fOptions = LicensingWizard.DEFAULT_OPTIONS;

    /**
     * Codes returned by getSelectedOperation; OPERATION_NONE means no button is selected, and
     * GET_EVAL versus GET_EXT_EVAL share one button and are told apart by fRequestExtEvaluation.
     */
    public final static int OPERATION_NONE = 0;
    public final static int OPERATION_CHOOSE_FILE = 1;
    public final static int OPERATION_GET_EVAL = 2;
    public final static int OPERATION_GET_EXT_EVAL = 3;
    public final static int OPERATION_GET_BY_S_N = 4;
    public final static int OPERATION_GET_OFFLINE = 5;
    public final static int OPERATION_GET_FROM_LS = 6;
    public final static int OPERATION_RESTORE_FROM_BACKUP = 7;

    public int getOptions()
    {
        return fOptions;
    }

    public void setOptions(int aOptions)
    {
        // An unchanged mask skips the visibility pass; provider availability changes are still
        // picked up because activate calls updateOptions unconditionally.
        if (fOptions != aOptions)
        {
            fOptions = aOptions;
            updateOptions();
        }
    }

    protected void updateOptions()
    {
        // Registered licensing facades gate the serial-number and evaluation choices; the
        // license-server choice checks the service provider factory separately, and offline
        // depends only on its option bit.
        boolean boServiceFound = LicensingFacadeProvider.hasProviders();

        rbtnGetLS.setVisible(LicensingServiceProviderFactory.getInstance().
                             hasProviders()
                             && BitTools.checkBit(fOptions, LicensingWizard.OPTION_ALLOW_GETTING_LS));

        rbtnEnterSerialNumber.setVisible(
            boServiceFound
           && BitTools.checkBit(fOptions, LicensingWizard.OPTION_ALLOW_S_N));

        rbtnRequestOffline.setVisible(
            BitTools.checkBit(fOptions, LicensingWizard.OPTION_ALLOW_OFFLINE));

        // The flag decides which option bit governs the shared evaluation button; for example,
        // with the flag true and only OPTION_ALLOW_EVAL set, the button stays hidden because
        // OPTION_ALLOW_EXT_EVAL is required.
        if (fRequestExtEvaluation)
        {
            rbtnRequestEvaluation.setVisible(
                boServiceFound
               && BitTools.checkBit(fOptions, LicensingWizard.OPTION_ALLOW_EXT_EVAL));
            rbtnRequestEvaluation.setText(res.getString(strs[1]));
        }
        else
        {
            rbtnRequestEvaluation.setVisible(
                boServiceFound
               && BitTools.checkBit(fOptions, LicensingWizard.OPTION_ALLOW_EVAL));
            rbtnRequestEvaluation.setText(res.getString(strs[0]));
        }
    }

    public LicensingWizardPane()
    {
        setName(NAME);
        // Any exception from building the layout is printed and not rethrown, so construction
        // itself never fails.
        try
        {
            jbInit();
            // Set only after the layout is built; both key and value come from the strs table.
            putClientProperty(strs[16], strs[15]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only restore from backup completes on this page; every other choice moves on to another
     * pane, which is the complement that canNext tests.
     */
    public boolean canFinish()
    {
        return (getSelectedOperation() == OPERATION_RESTORE_FROM_BACKUP);
    }

    /**
     * Returns 1 when the backup restore succeeds and 0 when it fails or when any other operation
     * is selected, since no other case is handled.
     */
    public int finish()
    {
        int iActionSuccessful = 0;
        switch (getSelectedOperation())
        {
        case OPERATION_RESTORE_FROM_BACKUP:
            iActionSuccessful = restoreFromBackup() ? 1 : 0;
            break;
        }
        return iActionSuccessful;
    }

    public boolean canNext()
    {
        return getSelectedOperation() != OPERATION_RESTORE_FROM_BACKUP;
    }

    /**
     * Reads selection without checking visibility, so a selected button that is hidden still
     * determines the result; no selection yields OPERATION_NONE.
     */
    public int getSelectedOperation()
    {
        int operation = OPERATION_NONE;
        if (rbtnSpecifyFile.isSelected())
        {
            operation = OPERATION_CHOOSE_FILE;
        }
        else if (rbtnRequestEvaluation.isSelected())
        {
            // For example, with fRequestExtEvaluation true the evaluation button yields 3,
            // otherwise 2.
            operation = isRequestExtEvaluation() ? OPERATION_GET_EXT_EVAL :
                OPERATION_GET_EVAL;
        }
        else if (rbtnRequestOffline.isSelected())
        {
            operation = OPERATION_GET_OFFLINE;
        }
        else if (rbtnEnterSerialNumber.isSelected())
        {
            operation = OPERATION_GET_BY_S_N;
        }
        else if (rbtnGetLS.isSelected())
        {
            operation = OPERATION_GET_FROM_LS;
        }
        else if (rbtnRestoreFromBackup.isSelected())
        {
            operation = OPERATION_RESTORE_FROM_BACKUP;
        }
        return operation;
    }

    /**
     * Returns a pane name from the strs table, the same one for plain and extended evaluation;
     * restore or no selection gives null, matching canNext returning false for restore.
     */
    public String next()
    {
        String sNextPane = null;
        if (rbtnSpecifyFile.isSelected())
        {
            sNextPane = strs[5];
        }
        else if (rbtnRequestEvaluation.isSelected())
        {
            sNextPane = strs[6];
        }
        else if (rbtnRequestOffline.isSelected())
        {
            sNextPane = strs[2];
        }
        else if (rbtnEnterSerialNumber.isSelected())
        {
            sNextPane = strs[4];
        }
        else if (rbtnGetLS.isSelected())
        {
            sNextPane = strs[3];
        }
        return sNextPane;
    }

    /**
     * The issue name and description are the header's texts; jbInit fills them from the bundle and
     * these setters overwrite them.
     */
    public String getIssueDescription()
    {
        return pnlHeader.getDescriptionText();
    }

    public void setIssueDescription(String aIssueDescription)
    {
        pnlHeader.setDescriptionText(aIssueDescription);
    }

    public String getIssueName()
    {
        return pnlHeader.getNameText();
    }

    public void setIssueName(String aIssueName)
    {
        pnlHeader.setNameText(aIssueName);
    }

    /**
     * @return whether the option to request an evaluation is enabled
     */
    public boolean isRequestEvalEnabled()
    {
        return BitTools.checkBit(fOptions, LicensingWizard.OPTION_ALLOW_EVAL);
    }

    public void setRequestEvalEnabled(boolean aRequestEvalEnabled)
    {
        // Flips only the evaluation bit and goes through setOptions, so button visibility is
        // refreshed at once when the mask actually changes.
        setOptions(BitTools.toggleBit(fOptions, LicensingWizard.OPTION_ALLOW_EVAL,
            aRequestEvalEnabled));
    }

    /**
     * @return whether the option to enter a serial number is enabled
     */
    public boolean isEnterSerialNumberEnabled()
    {
        return BitTools.checkBit(fOptions, LicensingWizard.OPTION_ALLOW_S_N);
    }

    public void setEnterSerialNumberEnabled(boolean aEnterSerialNumberEnabled)
    {
        // Same pattern as the evaluation setter, for the serial-number bit.
        setOptions(BitTools.toggleBit(fOptions, LicensingWizard.OPTION_ALLOW_S_N,
            aEnterSerialNumberEnabled));
    }

    GridBagLayout gridBagLayout = new GridBagLayout();
    /**
     * The button the user last clicked, recorded by the per-button handlers; activate refocuses it
     * instead of choosing a default, and it stays null until the first click.
     */
    protected JComponent fSelected;
    /**
     * Header spans three columns at row 0, a gap panel sits at row 2, the choices occupy column 0
     * at rows 4, 5, 6, 11, 12 and 14, and the filler sits at column 2, row 21. Empty GridBagLayout
     * rows take no height, so the jumps in row numbers add no space.
     */
    private void jbInit() throws Exception
    {
        this.setLayout(gridBagLayout);
        pnlHeader.setDescriptionText(res.getString(strs[11]));
        pnlHeader.setNameText(res.getString(strs[13]));

        rbtnGetLS.setText(res.getString(strs[12]));

        // The license-server, evaluation and serial-number buttons start hidden; updateOptions
        // reveals them according to options and providers when the pane is activated.
        rbtnGetLS.setVisible(false);
        rbtnGetLS.addActionListener(this);

        rbtnRequestOffline.setText(res.getString(strs[9]));
        rbtnRequestOffline.addActionListener(this);

        // Preselecting the file choice guarantees a selection exists before activate applies its
        // own default.
        rbtnSpecifyFile.setSelected(true);
        rbtnSpecifyFile.setText(res.getString(strs[8]));
        rbtnSpecifyFile.addActionListener(this);

        rbtnRequestEvaluation.setVisible(false);
        rbtnRequestEvaluation.setText(res.getString(strs[1]));
        rbtnRequestEvaluation.addActionListener(this);
        pnlFill.setMinimumSize(new Dimension(0, 0));
        rbtnEnterSerialNumber.setVisible(false);
        rbtnEnterSerialNumber.setText(res.getString(strs[10]));
        rbtnEnterSerialNumber.addActionListener(this);

        rbtnRestoreFromBackup.setText(res.getString(strs[14]));
        rbtnRestoreFromBackup.addActionListener(this);
        divRestoreFromBackup.setStyle(4);
        pnlGap.setMinimumSize(new Dimension(0, 0));
        // About 15 pixels of spacing under the header, with a zero minimum so it can collapse when
        // height is short.
        pnlGap.setPreferredSize(new Dimension(1, 15));
        // Grouping makes the buttons mutually exclusive.
        fButtonGroup.add(rbtnRequestOffline);
        fButtonGroup.add(rbtnSpecifyFile);
        fButtonGroup.add(rbtnRequestEvaluation);
        fButtonGroup.add(rbtnGetLS);
        fButtonGroup.add(rbtnEnterSerialNumber);
        fButtonGroup.add(rbtnRestoreFromBackup);
        this.add(pnlHeader,
                 new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0
                                        , GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(0, 0, 0, 0), 0, 0));
        this.add(rbtnGetLS,
                 new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.LINE_START,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 0, 0), 0, 0));

        this.add(rbtnEnterSerialNumber,
                 new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.LINE_START,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 0, 0), 0, 0));

        this.add(rbtnSpecifyFile,
                 new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.LINE_START,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 0, 0), 0, 0));
        this.add(rbtnRequestEvaluation,
                 new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.LINE_START,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 0, 0), 0, 0));
        this.add(rbtnRequestOffline,
                 new GridBagConstraints(0, 12, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.LINE_START,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 5, 0, 0), 0, 0));
        this.add(pnlFill,
                 new GridBagConstraints(2, 21, 1, 1, 0.0, 1.0
                                        , GridBagConstraints.CENTER,
                                        GridBagConstraints.VERTICAL,
                                        new Insets(0, 0, 0, 0), 0, 0));
        this.add(pnlGap,
                 new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.CENTER,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 0, 0), 0, 0));
        this.add(divRestoreFromBackup,
                 new GridBagConstraints(0, 13, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(5, 5, 0, 0), 0, 0));
        this.add(rbtnRestoreFromBackup,
                 new GridBagConstraints(0, 14, 1, 1, 0.0, 0.0
                                        , GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.NONE,
                                        new Insets(5, 5, 0, 0), 0, 0));

    }

    public boolean isRequestExtEvaluation()
    {
        return fRequestExtEvaluation;
    }

    /**
     * Changes only the button label; visibility under the other evaluation bit is recomputed on
     * the next updateOptions, from setOptions or activate.
     */
    public void setRequestExtEvaluation(boolean requestExtEvaluation)
    {
        if (fRequestExtEvaluation != requestExtEvaluation)
        {
            fRequestExtEvaluation = requestExtEvaluation;
            rbtnRequestEvaluation.setText(
                fRequestExtEvaluation ? res.getString(strs[0]) :
                res.getString(strs[1]));
        }
    }

    /**
     * Chooses between plain and extended evaluation for the shared button in updateOptions and
     * getSelectedOperation.
     */
    protected boolean fRequestExtEvaluation = false;
    /**
     * Only stored and returned by this class.
     */
    protected ProductInfo fProductInfo;
    /**
     * Each button handler calls update and then records its button in fSelected for later
     * refocusing.
     */
    void rbtnRequestOffline_actionPerformed(ActionEvent e)
    {
        update();
        fSelected = rbtnRequestOffline;
    }

    void rbtnSpecifyFile_actionPerformed(ActionEvent e)
    {
        update();
        fSelected = rbtnSpecifyFile;
    }

    void rbtnRequestEvaluation_actionPerformed(ActionEvent e)
    {
        update();
        fSelected = rbtnRequestEvaluation;
    }

    void rbtnEnterSerialNumber_actionPerformed(ActionEvent e)
    {
        update();
        fSelected = rbtnEnterSerialNumber;
    }

    void rbtnGetLS_actionPerformed(ActionEvent e)
    {
        update();
        fSelected = rbtnGetLS;
    }

    /**
     * Visibility is recomputed at once, while focus and default selection are deferred through
     * invokeLater to run on the event dispatch thread after the current event finishes.
     */
    public void activate(String lastPane)
    {
        super.activate(lastPane);
        updateOptions();
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Preference order is the previous choice, then license server, then serial
                // number, then file; for example, with no providers both first buttons are hidden
                // and the file choice gets selected.
                if (fSelected != null)
                {
                    fSelected.requestFocus();
                }
                else if (rbtnGetLS.isVisible())
                {
                    rbtnGetLS.requestFocus();
                    rbtnGetLS.setSelected(true);
                }
                else if (rbtnEnterSerialNumber.isVisible())
                {
                    rbtnEnterSerialNumber.requestFocus();
                    rbtnEnterSerialNumber.setSelected(true);
                }
                else
                {
                    rbtnSpecifyFile.requestFocus();
                    rbtnSpecifyFile.setSelected(true);
                }

                // The restore choice and its divider are shown only when the LicenseReader reports
                // a restorable backup, checked again on every activation.
                boolean boLicenseFileBackedUp = getLicenseReader().
                    canRestoreLicenseFromBackup();
                divRestoreFromBackup.setVisible(boLicenseFileBackedUp);
                rbtnRestoreFromBackup.setVisible(boLicenseFileBackedUp);

                // Called after the default selection is applied so the page reflects it.
                update();
            }

        });
    }

    public ProductInfo getProductInfo()
    {
        return fProductInfo;
    }

    public void setProductInfo(ProductInfo productInfo)
    {
        fProductInfo = productInfo;
    }

    /**
     * Each block compares the source by identity; a click reaches exactly one matching handler.
     */
    public void actionPerformed(ActionEvent e)
    {
        {
            if (e.getSource() == rbtnGetLS)
            {
                rbtnGetLS_actionPerformed(e);
            }
        }
        {
            if (e.getSource() == rbtnRequestOffline)
            {
                rbtnRequestOffline_actionPerformed(e);
            }
        }
        {
            if (e.getSource() == rbtnSpecifyFile)
            {
                rbtnSpecifyFile_actionPerformed(e);
            }
        }
        {
            if (e.getSource() == rbtnRequestEvaluation)
            {
                rbtnRequestEvaluation_actionPerformed(e);
            }
        }
        {
            if (e.getSource() == rbtnEnterSerialNumber)
            {
                rbtnEnterSerialNumber_actionPerformed(e);
            }
        }
        {
            if (e.getSource() == rbtnRestoreFromBackup)
            {
                rbtnRestoreFromBackup_actionPerformed(e);
            }
        }
    }

    /**
     * Declared after the constructor yet ready for jbInit, because all instance field initializers
     * run before the constructor body.
     */
    JRadioButton rbtnEnterSerialNumber = new JRadioButton();
    JPanel pnlGap = new JPanel();
    void rbtnRestoreFromBackup_actionPerformed(ActionEvent e)
    {
        update();
        fSelected = rbtnRestoreFromBackup;
    }

    /**
     * Casts the owning dialog, so a dialog that is not a BasicLicenseWizard causes a
     * ClassCastException, and an unset dialog causes a NullPointerException.
     */
    protected LicenseReader getLicenseReader()
    {
        return ( (BasicLicenseWizard) fWizardDialog).getLicenseReader();
    }

    /**
     * On failure an error message from the bundle is shown through error and false is returned,
     * which finish turns into 0.
     */
    protected boolean restoreFromBackup()
    {
        boolean bActionSuccess = getLicenseReader().restoreLicenseFromBackup();
        if (!bActionSuccess)
        {
            error(res.getString(strs[7]));
        }
        return bActionSuccess;
    }

	/**
	 * Works on the copy made by toCharArray. Arrays of two or more chars are XORed per position
	 * with a key picked by index mod 5 (58, 83, 87, 108, 30), so position 7 uses 87. A single char
	 * is XORed with 30 only, and a zero-length array is returned untouched.
	 */
	private static char[] decodeChars(String s)
	{
		char c[] = s.toCharArray();

		if (c.length < 2)
		{
			switch (c.length)
			{
			case 0:
				break;

			default:
				c[0] ^= 30;
			}
		}
		else
		{
			for (int i = 0; i < c.length; i++)
			{
				switch (i % 5)
				{
				case 0:
					c[i] ^= 58;
					break;

				case 1:
					c[i] ^= 83;
					break;

				case 2:
					c[i] ^= 87;
					break;

				case 3:
					c[i] ^= 108;
					break;

				default:
					c[i] ^= 0x1e;
				}
			}
		}

		return c;
	}

	/**
	 * buffer aliases the argument, so for arrays of length zero or one the mod-5 XOR pass modifies
	 * the caller's array in place; longer arrays are converted unchanged. A one-char array thus
	 * gets XOR 58 on top of the 30 applied by decodeChars. The result is interned.
	 */
	private static String decodeString(char[] c)
	{
		char buffer[] = c;

		if (c.length <= 1)
		{
			for (int i = 0; i < buffer.length; i++)
			{
				switch (i % 5)
				{
				case 0:
					buffer[i] ^= 58;
					break;

				case 1:
					buffer[i] ^= 83;
					break;

				case 2:
					buffer[i] ^= 87;
					break;

				case 3:
					buffer[i] ^= 108;
					break;

				default:
					buffer[i] ^= 0x1e;
				}
			}
		}

		return (new String(buffer)).intern();
	}

	/**
	 * Seventeen entries, indices 0 to 16, built when the class initializes; they serve as resource
	 * keys, pane names and the client property. They are initialized after NAME and res, which do
	 * not use them.
	 */
	private static final String[] strs = {
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")) };
}
