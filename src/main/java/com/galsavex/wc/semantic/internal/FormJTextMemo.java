/*
 * A multi-line form component, a JTextArea inside a scroll pane, that shows fixed text or a STRING
 * or CLOB fact attribute. Styling, the read-only and editing LookData snapshots and the edit-mode
 * switching follow the same pattern as the single-line field, using initTextMemoStyle. Tab and
 * Shift+Tab move focus out of the area instead of typing a tab character. refreshData and
 * commitChanges read and write the current row's value as a plain string.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class FormJTextMemo extends JScrollPane implements EditableFormComponent {
    /**
     * All text, focus and editability calls are delegated to this inner area, while the scroll
     * pane supplies only the border.
     */
    private JTextArea textArea = new JTextArea();
    private int type = 0;
    private FactDscrAttrValue factDscrAttrValue;
    private FactMediator factMediator;
    private LookData noEditLook;
    private LookData editLook;

    public FormJTextMemo(int componentType, String text,
                         FactDscrAttrValue factDscrAttrValue,
                         final FactMediator factMediator, String cssAttrs) {
        this.factMediator = factMediator;
        this.type = componentType;
        setViewportView(textArea);
        switch (this.type) {
        case FormComponent.TEXT: // Текст
            textArea.setText(text);
            break;
        // VALUE mode accepts a null attribute; a non-null one must be STRING or CLOB.
        case FormComponent.VALUE: // Значение атрибута, допускаются только текстовые типы
            this.factDscrAttrValue = factDscrAttrValue;
            if (this.factDscrAttrValue != null &&
                this.factDscrAttrValue.getType() != FieldTypes.STRING &&
                this.factDscrAttrValue.getType() != FieldTypes.CLOB) {
                throw new IllegalArgumentException(
                        "FDA type is not text");
            }
            break;
        default:
            throw new IllegalArgumentException(
                    "Component type is not a TEXT or VALUE");
        }
        Kernel.getInstance().getCssHelper().initTextMemoStyle(this, cssAttrs, factDscrAttrValue);
        // Captures the first styling pass as the read-only look.
        noEditLook = new LookData();
        if (factDscrAttrValue != null && factDscrAttrValue.isEditable() &&
            !factDscrAttrValue.isRelation()) {
            cssAttrs = cssAttrs == null ?
                       "dedit" :
                       cssAttrs + " dedit";
            Kernel.getInstance().getCssHelper().initTextMemoStyle(this, cssAttrs, factDscrAttrValue);
            editLook = new LookData();
            // Restoring the read-only look is needed only when the second styling pass actually
            // ran.
            noEditLook.setUp();
        }
        textArea.addKeyListener(new KeyAdapter() {
            // Переход фокуса по TAB и Shift+TAB
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    if (e.isShiftDown()) {
                        transferFocusBackward();
                    } else {
                        transferFocus();
                    }
                    // Consuming the event stops the text area from also inserting a tab character.
                    e.consume();
                }
            }
        });
        textArea.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textArea.getCaret().setVisible(true);
                // As in the single-line field, focus moves the viewer's current column to this
                // attribute's column.
                if (FormJTextMemo.this.factDscrAttrValue != null && factMediator != null) {
                    factMediator.getCurrentFactViewer().
                            fireChangeCurrentColumn(
                                    new ChangeViewEvent(FormJTextMemo.this,
                            factMediator.getCurrentFactViewer().
                            getColumnIndexByFactDscrAttr(getFactDscrAttrId())));
                }
            }
        });
    }

    public FactDscrAttrValue getFactDscrAttr() {
        return factDscrAttrValue;
    }

    public int getFactDscrAttrId() {
        if (factDscrAttrValue != null) {
            return factDscrAttrValue.getId();
        }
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

    public void setEditMode(boolean isEditable) throws MetaException {
        // Unlike the single-line field, the component type is not checked here; a requested edit
        // goes straight to the FactModel permission check by the attribute's object id.
        boolean canEdit = isEditable;
        if (canEdit) {
            FactModel factModel = factMediator.getInternalFacade().getFactModel();
            if (factMediator.getInternalFacade().isCreatingObject()) {
                canEdit = factModel.canCreateAttr(factDscrAttrValue.getObjectId());
            } else {
                canEdit = factModel.canChangeAttr(factDscrAttrValue.getObjectId());
            }
        }
        textArea.setEditable(canEdit);
        if (canEdit) {
            editLook.setUp();
            // Focus is checked on the inner area, since the area and not the scroll pane receives
            // keyboard focus.
            if (textArea.isFocusOwner()) {
                factMediator.getFactForm().setEditingComponent(this);
            }
        } else {
            noEditLook.setUp();
        }
    }

    public boolean isEditMode() {
        return textArea.isEditable();
    }

    public void refreshData() {
        if (type != FormComponent.VALUE) {
            return;
        }
        // The value is cast straight to String, matching the STRING and CLOB check made in the
        // constructor.
        String str = (String)factMediator.getCurrentFactViewer().
                     getValueAtCurrentRow(getFactDscrAttr());
        textArea.setText(str);
        // Moving the caret to the start keeps the top of long text in view.
        textArea.setCaretPosition(0);
    }

    public void commitChanges() {
        if (isEditMode()) {
            // Text is committed as typed, with no parsing or trimming, so an empty area stores an
            // empty string rather than null.
            factMediator.getInternalFacade().getFactModel().
                    setFactAttrValue(textArea.getText(),
                                     factMediator.getCurrentFactViewer().
                                     getCurrentRow(), factDscrAttrValue);
        }
    }

    /**
     * Overridden so callers asking whether this component owns focus get the inner text area's
     * answer.
     */
    public boolean isFocusOwner() {
        return textArea.isFocusOwner();
    }

    public void setCurrentComponent() {
        textArea.requestFocus(); 
        // selectAll is deferred so it runs after the focus request has been handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                textArea.selectAll();
            }
        });
    }

    /**
     * Colors and font are taken from the text area, and the border from the enclosing scroll pane.
     */
    private class LookData {
        private Color foreground;
        private Color background;
        private boolean opaque;
        private java.awt.Font font;
        private javax.swing.border.Border border;

        private LookData() {
            this.foreground = textArea.getForeground();
            this.background = textArea.getBackground();
            this.opaque = textArea.isOpaque();
            this.font = textArea.getFont();
            this.border = FormJTextMemo.this.getBorder();
        }

        public void setUp() {
            textArea.setForeground(foreground);
            // Read-only or disabled text keeps the normal foreground color.
            textArea.setDisabledTextColor(foreground);
            textArea.setBackground(background);
            textArea.setOpaque(opaque);
            textArea.setFont(font);
            FormJTextMemo.this.setBorder(border);
        }
    }
}
