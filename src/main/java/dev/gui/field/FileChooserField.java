/*
 * Pairs a text field that holds a path with a button. Pressing the button opens a file chooser on
 * the current text. An approved choice replaces the text, while cancelling leaves it alone. Any
 * filters are added again each time a new chooser is built.
 */
package dev.gui.field;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Text field for a file path with a button that opens a file chooser.
 */
public class FileChooserField extends JPanel implements ActionListener
{
	protected JTextField edtField = new JTextField();
	protected JButton btnChoose = new JButton("...");
	/**
	 * Null or empty means the chooser keeps only its default filter; the array is kept as given,
	 * not copied.
	 */
	protected FileFilter[] fChoosableFileFilters;

	public FileChooserField()
	{
		super(new BorderLayout(2, 0));
		add(edtField, BorderLayout.CENTER);
		add(btnChoose, BorderLayout.LINE_END);
		btnChoose.addActionListener(this);
	}

	public JComponent getField()
	{
		return edtField;
	}

	public String getValue()
	{
		return edtField.getText();
	}

	public void setButtonText(String text)
	{
		btnChoose.setText(text);
	}

	public void setButtonToolTipText(String text)
	{
		btnChoose.setToolTipText(text);
	}

	public FileFilter[] getChoosableFileFilters()
	{
		return fChoosableFileFilters;
	}

	public void setChoosableFileFilters(FileFilter[] filters)
	{
		fChoosableFileFilters = filters;
	}

	/**
	 * Opens a file chooser starting at <code>fileName</code> (the field's value when the
	 * button is pressed).
	 *
	 * @return the chosen path, or null when the user cancelled
	 */
	public String chooseFile(String fileName)
	{
		JFileChooser chooser = new JFileChooser();
		if (fChoosableFileFilters != null)
		{
			for (int i = 0; i < fChoosableFileFilters.length; i++)
				chooser.addChoosableFileFilter(fChoosableFileFilters[i]);
			// The first filter becomes the active one, e.g. filters {txt, csv} open the chooser
			// with txt selected.
			if (fChoosableFileFilters.length > 0)
				chooser.setFileFilter(fChoosableFileFilters[0]);
		}
		// Null or empty text opens the chooser in its default directory with nothing preselected.
		if (fileName != null && fileName.length() > 0)
			chooser.setSelectedFile(new File(fileName));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return null;
		return chooser.getSelectedFile().getPath();
	}

	/**
	 * Focus requests on the panel go to the text field, so focusing this component puts the caret
	 * where typing happens.
	 */
	public void requestFocus()
	{
		edtField.requestFocus();
	}

	public void actionPerformed(ActionEvent e)
	{
		String path = chooseFile(getValue());
		if (path != null)
			edtField.setText(path);
	}
}
