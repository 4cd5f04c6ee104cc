/*
 * Check box of a fact form bound to one boolean attribute. It shows the current row's value from
 * the mediator's viewer, writes it back to the fact model while enabled, and reports its
 * attribute's column to the viewer when it gains focus. Being enabled is its edit mode.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.util.FieldTypes;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;

public class FormJCheckBox extends JCheckBox implements EditableFormComponent {
    private int type;
    private FactDscrAttrValue factDscrAttrValue;
    private FactMediator factMediator = null;

    public FormJCheckBox(int type, Object object, FactMediator factMediator, String style) {
        super();
        // Only VALUE components are accepted; the object is cast to an attribute, which may be
        // null but otherwise must be boolean.
        if (type != FormComponent.VALUE) {
            throw new IllegalArgumentException("Component type is not a VALUE");
        }
        this.type = type;
        this.factDscrAttrValue = (FactDscrAttrValue) object;
        if (this.factDscrAttrValue != null) {
            if (this.factDscrAttrValue.getType() != FieldTypes.BOOLEAN)
                throw new IllegalArgumentException("FDA type is not boolean");
        }

        this.factMediator = factMediator;
        Kernel.getInstance().getCssHelper().initChecBoxStyle(this, style, null);
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Without an attribute or a mediator the focus change is not reported.
                if (factDscrAttrValue != null && FormJCheckBox.this.factMediator != null) {
                    FormJCheckBox.this.factMediator.getCurrentFactViewer().fireChangeCurrentColumn(new ChangeViewEvent(FormJCheckBox.this,FormJCheckBox.this.factMediator.getCurrentFactViewer().getColumnIndexByFactDscrAttr(getFactDscrAttrId())));
                }
            }
        });
    }

    public FactDscrAttrValue getFactDscrAttr() {
        return this.factDscrAttrValue;
    }

    public int getFactDscrAttrId() {
        if (factDscrAttrValue != null)
            return factDscrAttrValue.getId();
        return -1;
    }

    public String getFactDscrAttrAlias() {
        if (factDscrAttrValue != null) {
            return factDscrAttrValue.getAlias().toLowerCase();
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void releaselinks() {
    }

    public void reinit() {
    }

    public void setEditMode(boolean enable) throws MetaException {
        // The request is checked against the metamodel: create rights while a new object is being
        // created, change rights otherwise; the box is enabled only when allowed.
        boolean edit = enable;
        if (edit) {
            FactModel factModel = factMediator.getInternalFacade().getFactModel();
            if (factMediator.getInternalFacade().isCreatingObject()) {
                edit = factModel.canCreateAttr(factDscrAttrValue.getObjectId());
            } else {
                edit = factModel.canChangeAttr(factDscrAttrValue.getObjectId());
            }
        }
        setEnabled(edit);
        if (edit) {
            // A focused box becomes the form's editing component at once.
            if (isFocusOwner())
                factMediator.getFactForm().setEditingComponent(FormJCheckBox.this);
        }
        // Focus by mouse click stays allowed in both modes.
        setRequestFocusEnabled(true);

    }

    public boolean isEditMode() {
        return isEnabled();
    }

    public void refreshData() {
        // Only Boolean.TRUE ticks the box; null or any other value clears it.
        setSelected(Boolean.TRUE.equals(factMediator.getCurrentFactViewer().getValueAtCurrentRow(getFactDscrAttr())));
    }

    public void commitChanges() {
        if (isEditMode()) {
            // The tick state is stored at the viewer's current row, and only in edit mode.
            factMediator.getInternalFacade().getFactModel().setFactAttrValue(isSelected(), factMediator.getCurrentFactViewer().getCurrentRow(), factDscrAttrValue);
        }
    }

    public void setCurrentComponent() {
        requestFocus();
    }


}
