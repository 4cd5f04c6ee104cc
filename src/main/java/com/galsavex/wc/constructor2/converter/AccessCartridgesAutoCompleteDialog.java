/*
 * Builds a modal dialog with four labelled rows, each holding a text field and a browse button
 * that picks a directory and writes its absolute path into that row's field. All four buttons
 * share one listener, which tells them apart by event source, and one file chooser, which is
 * created on first use and then kept. The rows sit in a three-column GridBagLayout of label, field
 * and button.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AccessCartridgesAutoCompleteDialog extends EscapeDialogExt {

    /**
     * Public, so code outside the dialog can read or preset the path, whether it was typed or
     * chosen with the button.
     */
    public JTextField dataField = new JTextField();

    public JTextField archField = new JTextField();

    public JTextField clssField = new JTextField();

    public JTextField clssArchField = new JTextField();

    /**
     * Null until the first button click; after that the same chooser serves all four buttons, so
     * each browse opens in the directory the last one ended in.
     */
    private JFileChooser fc;

    /**
     * Both constructors differ only in owner type and build the same GUI.
     */
    public AccessCartridgesAutoCompleteDialog(Dialog owner)
    {
	super(owner);
	createGui();
    }

    public AccessCartridgesAutoCompleteDialog(Frame owner)
    {
	super(owner);
	createGui();
    }

    private void createGui()
    {
	// If the icon resource is absent, getResource returns null and constructing the ImageIcon
	// throws, so the dialog cannot be built.
	ImageIcon icon = new ImageIcon(this.getClass().getResource(
		"/pictures/open_1.gif"));

	// The buttons are final so the anonymous listener can compare the event source against them.
	final JButton loadButton1 = new JButton(icon);

	final JButton loadButton2 = new JButton(icon);

	final JButton loadButton3 = new JButton(icon);

	final JButton loadButton4 = new JButton(icon);

	ActionListener l = new ActionListener() {
	    public void actionPerformed(ActionEvent e)
	    {

		if (fc == null)
		{
		    fc = new JFileChooser();
		    // Directory mode, so every field receives a folder path rather than a file path.
		    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}

		// The clicked button is the chooser's parent, so the chooser is placed relative to it.
		int returnVal = fc.showOpenDialog((Component) e.getSource());
		// Cancel or closing the chooser leaves the field unchanged.
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{

		    // Identity comparison of the source picks which field receives the path.
		    if (e.getSource() == loadButton1)
		    {
			dataField.setText(fc.getSelectedFile().getAbsolutePath());
		    }
		    else if (e.getSource() == loadButton2)
		    {
			archField.setText(fc.getSelectedFile().getAbsolutePath());
		    }
		    else if (e.getSource() == loadButton3)
		    {
			clssField.setText(fc.getSelectedFile().getAbsolutePath());
		    }
		    else if (e.getSource() == loadButton4)
		    {
			clssArchField.setText(fc.getSelectedFile().getAbsolutePath());
		    }

		}
	    }
	};

	loadButton1.addActionListener(l);
	loadButton2.addActionListener(l);
	loadButton3.addActionListener(l);
	loadButton4.addActionListener(l);

	JPanel panel = new JPanel(new GridBagLayout());
	// Labels and buttons get x-weight 1 and fields get 100, so the fields take about 100 of every
	// 102 pixels of extra width; buttons use fill NONE and keep their natural size.
	GridBagConstraints con = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(new JLabel("Путь к данным"), con);

	con = new GridBagConstraints(1, 0, 1, 1, 100.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(dataField, con);

	con = new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(loadButton1, con);

	con = new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(new JLabel("Путь к архиву данных"), con);

	con = new GridBagConstraints(1, 1, 1, 1, 100.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(archField, con);

	con = new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(loadButton2, con);

	con = new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(new JLabel("Путь к классификаторам"), con);

	con = new GridBagConstraints(1, 2, 1, 1, 100.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(clssField, con);

	con = new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(loadButton3, con);

	con = new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(new JLabel("Путь к архиву классификаторов"), con);

	con = new GridBagConstraints(1, 3, 1, 1, 100.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(clssArchField, con);

	con = new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0,
		GridBagConstraints.EAST, GridBagConstraints.NONE,
		new Insets(5, 5, 5, 5), 0, 0);

	panel.add(loadButton4, con);

	add(panel, BorderLayout.CENTER);

	// Fixed size of 500 by 200; being modal, setVisible(true) blocks the caller until the dialog
	// closes.
	setSize(500, 200);
	setModal(true);

	setTitle("Автозаполнение картриджей");

	// Called after setSize so the position is computed from the final size.
	setLocationRelativeTo(getParent());

    }
}
