/*
 * A form button that opens the classifier dialog for the editable field whose alias it was given.
 * On click it finds that field on the form through the mediator, makes it current, reads its value
 * at the viewer's current row, and passes the form's facade, the field's attribute and that value
 * to the kernel's dialog. The button is not bound to an attribute itself, so the attribute getters
 * return null or -1, and releasing or reinitialising does nothing.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.desktop.Kernel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class FormJClsButton extends JButton implements FormComponent{
    private int type;  
    private String fieldAlias = null;
    private FactMediator factMediator;    

    public FormJClsButton(int type, String fieldAlias, FactMediator factMediator, String cssClass) {
        this.type = type;
        this.fieldAlias = fieldAlias;
        this.factMediator = factMediator;
        Kernel.getInstance().getCssHelper().initClsButtonStyle(this,cssClass);
        setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                EditableFormComponent comp = FormJClsButton.this.factMediator.getFactForm().getEditableComponentByFactDscrAttrAlias(FormJClsButton.this.fieldAlias);
                // With no editable component under this alias, the click is ignored.
                if (comp != null) {
                    comp.setCurrentComponent();
                    Object value = FormJClsButton.this.factMediator.getCurrentFactViewer().getValueAtCurrentRow(comp.getFactDscrAttr());
                    Kernel.getInstance().getClsDialog().work(FormJClsButton.this.factMediator.getFactForm().getMediator().getInternalFacade(),comp.getFactDscrAttr(),value);
                }
            }
        });        
        setIcon(new ImageIcon(getClass().getResource("/pictures/clssbtn.gif")));//$NON-NLS-1$
    }
    public FactDscrAttrValue getFactDscrAttr() {
        return null;
    }
    public int getFactDscrAttrId() {
        return -1;
    }
    public String getFactDscrAttrAlias() {
        return null;
    }
    public int getType() {
        return type;
    }
    public void releaselinks() {
    }
    public void reinit() {
    }
}
