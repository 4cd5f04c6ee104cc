/*
 * Shows two check boxes that set options for a text file export. Point numbers are on by default
 * and height is off. The dialog is made modal before it is shown, so a caller can read
 * getNumPoints and getZCoord once it closes.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class GalsavexTxtParamDialog extends EscapeDialogExt {
	private JCheckBox numBox;
	private JCheckBox zCoordBox;
	
    public GalsavexTxtParamDialog (Dialog parent) {
        super(parent);
        createGui();
    }
    
    public GalsavexTxtParamDialog (Frame parent) {
        super(parent);
        createGui();
    }
    
    private void createGui() {
        JPanel base = new JPanel(new GridLayout(2, 1));
        numBox = new JCheckBox("С номерами точек");
        numBox.setSelected(true);
        zCoordBox = new JCheckBox("С высотой");

        base.add(numBox);
        base.add(zCoordBox);
        
        add(base);

        pack();
        setLocationRelativeTo(getParent());
        // Modality is set here so that a later setVisible(true) blocks the caller until the dialog
        // closes.
        setModal(true);
        setTitle("Параметры файла");
    }
    
    public boolean getNumPoints() {
        return numBox.isSelected();
    }
    
    public boolean getZCoord() {
        return zCoordBox.isSelected();
    }
}
