/*
 * A Swing text field on a form that shows fixed text, a fact attribute value formatted for its
 * field type, or the name of a metaobject looked up by the attribute's id. The constructor picks
 * the mode and styles the field through the CSS helper. It styles once for the read-only look and,
 * for editable non-relation attributes, a second time with "dedit" for the editing look; LookData
 * snapshots of each let setEditMode switch between them. refreshData pulls the current-row value
 * from the CurrentFactViewer, and commitChanges parses the text back and writes it to the
 * FactModel at that same row.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.util.ArchOper;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Format;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class FormJTextField extends JTextField implements EditableFormComponent {
    /**
     * One of FormComponent.TEXT, VALUE or METAMODEL; the constructor throws on any other value.
     */
    private int type = 0;
    private FactDscrAttrValue fda = null;
    /**
     * Stays -1 unless a VALUE field gets an attribute; it drives both parsing in commitChanges and
     * the input verifier.
     */
    private int fieldType = -1;
    private FieldLogicalType logicalType = FieldLogicalType.ORDINARY;
    /**
     * Set only in VALUE mode with an attribute; setValue and commitChanges format and parse
     * through it.
     */
    private Format format = null;
    private FactMediator factMediator = null;
    /**
     * Metaobject kind resolved from the name passed as text in METAMODEL mode, used by refreshData
     * to look up the displayed object.
     */
    private int moType = 0;
    /**
     * noEditLook is always captured; editLook only when the attribute is editable and not a
     * relation.
     */
    private LookData noEditLook;
    private LookData editLook;


    public FormJTextField(int type, String text, FactDscrAttrValue fda,
                          FactMediator factMediator,
                          String cssAttrs, Locale loc) {
        this.factMediator = factMediator;
        this.type = type;
        switch (this.type) {
        case FormComponent.TEXT: // Текст
            setText(text);
            break;
        case FormComponent.VALUE: // Значение атрибута
            if (fda != null) {
                this.fda = fda;
                fieldType = this.fda.getType();
                logicalType = this.fda.getLogicalType();
                // The format depends on the physical type, the logical type and the bank
                // parameters in the build model, so for example a SQUARE double gets the bank's
                // fixed fraction digits.
                format = FormatFactory.getFormatForRenderer(fieldType, logicalType,
                        this.factMediator.getInternalFacade().getBuildModel(),
                        loc);
            }
            break;
        case FormComponent.METAMODEL: // Значение-метаобъект
            // In this mode text is not displayed but names the metaobject type, so both arguments
            // are required.
            if (fda == null || text == null) {
                throw new IllegalArgumentException("fda==null || value==null");
            }
            this.fda = fda;
            moType = MetaObjectCreator.getTypeByName(text);
            break;
        default: throw new IllegalArgumentException("type=" + this.type);
        }
        // A field with neither an attribute nor CSS attributes falls back to the plain read-only
        // data style.
        if (fda == null && cssAttrs == null) {
            cssAttrs = "ddata noedit";
        }
        // Styling is applied to the component itself, and the LookData created next snapshots
        // whatever properties it left behind.
        Kernel.getInstance().getCssHelper().initTextFieldStyle(this, cssAttrs, fda);
        noEditLook = new LookData();
        // A second pass with "dedit" appended, e.g. "ddata" becomes "ddata dedit", produces the
        // editing look, which is captured separately.
        if (fda != null && fda.isEditable() && !fda.isRelation()) {
            cssAttrs = cssAttrs == null ? "dedit" :
                    cssAttrs + " dedit";
            Kernel.getInstance().getCssHelper().initTextFieldStyle(this, cssAttrs, fda);
            editLook = new LookData();
        }
        // The second styling pass left the field in its editing look, so the read-only look is
        // restored; the field always starts out looking read-only.
        noEditLook.setUp();
        addFocusListener(new FocusAdapter() {
            // The caret is forced visible even when the field is read-only; for attribute fields
            // the viewer's current column is moved to this attribute's column so the viewer
            // follows form focus.
            public void focusGained(FocusEvent e) {
                ((JTextComponent)e.getComponent()).getCaret().setVisible(true);
                if (type == FormComponent.VALUE && fda != null &&
                    factMediator != null) {
                    factMediator.getCurrentFactViewer().fireChangeCurrentColumn(
                            new ChangeViewEvent(FormJTextField.this,
                                                factMediator.getCurrentFactViewer().
                                                getColumnIndexByFactDscrAttr(getFactDscrAttrId())));
                }
            }
        });
        // Mouse handlers and the verifier are attached only to attribute values, and not when the
        // facade is in archive mode.
        if (this.type == FormComponent.VALUE && this.fda != null &&
            !factMediator.getInternalFacade().isArchive()) {
            if (logicalType.isFk()) { // Внешний ключ
                // A foreign key shows a hand cursor and, on a double click, runs the kernel's
                // relation-up action with the click's source and modifiers.
                addMouseListener(new MouseAdapter() {
                    // Событие вызова связанной БД по двойному клику по курсору
                    public void mouseEntered(MouseEvent e) {
                        FormJTextField.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    }

                    public void mouseExited(MouseEvent e) {
                        FormJTextField.this.setCursor(Cursor.getDefaultCursor());
                    }

                    public void mouseClicked(MouseEvent e) {
                        // Exactly two clicks are needed here, whereas the graphic-id handler below
                        // also reacts to three or more.
                        if (e.getClickCount() == 2) { // двойной клик
                            Kernel.getInstance().getActionController().getRelationUpAction().actionPerformed(new ActionEvent(e.getSource(), 0, null, e.getModifiers()));
                        }
                    }
                });
            } else if (logicalType == FieldLogicalType.GRAPHIC_ID) { // Идентификатор графического объекта
                addMouseListener(new MouseAdapter() {
                    public void mouseEntered(MouseEvent e) {
                        FormJTextField.this.setCursor(new Cursor(Cursor.HAND_CURSOR));
                    }

                    public void mouseExited(MouseEvent e) {
                        FormJTextField.this.setCursor(Cursor.getDefaultCursor());
                    }

                    public void mouseClicked(MouseEvent e) {
                        if (e.getClickCount() > 1) { // двойной и более клик
                            // Asks the facade to show the current graphic object, passing false.
                            factMediator.getInternalFacade().
                                    showCurrentGraphicObject(false);
                        }
                    }
                });
            }
            // The verifier checks input against the same field type and format that commitChanges
            // uses for parsing.
            setInputVerifier(new MyTextFieldInputVerifier(fieldType, format));
        }
    }

    public FactDscrAttrValue getFactDscrAttr() {
        return fda;
    }

    /**
     * Returns -1 when no attribute is bound; the focus handler passes this to the viewer's column
     * lookup.
     */
    public int getFactDscrAttrId() {
        if (fda != null) {
            return fda.getId();
        }
        return -1;
    }

    public String getFactDscrAttrAlias() {
        if (fda != null) {
            // Aliases are returned lower-cased, so callers can compare them without regard to
            // case.
            return fda.getAlias().toLowerCase();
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

    /**
     * Editing is possible only for a VALUE field with an attribute. It is further gated by the
     * FactModel: create permission while an object is being created, otherwise change permission,
     * both checked by the attribute's object id.
     */
    public void setEditMode(boolean isEditable) throws MetaException {
        boolean canEdit = isEditable && type == FormComponent.VALUE &&
                          fda != null;
        if (canEdit) {
            FactModel factModel = factMediator.getInternalFacade().getFactModel();
            if (factMediator.getInternalFacade().isCreatingObject()) {
                canEdit = factModel.canCreateAttr(fda.getObjectId());
            } else {
                canEdit = factModel.canChangeAttr(fda.getObjectId());
            }
        }
        setEditable(canEdit);
        if (canEdit) {
            editLook.setUp();
            // If the field already holds focus when editing is switched on, it registers itself as
            // the form's editing component.
            if (isFocusOwner()) {
                factMediator.getFactForm().setEditingComponent(this);
            }
        } else {
            noEditLook.setUp();
        }
    }

    public boolean isEditMode() {
        return isEditable();
    }

    /**
     * TEXT fields are left untouched, since their text is fixed at construction.
     */
    public void refreshData() {
        CurrentFactViewer cfv = factMediator.getCurrentFactViewer();
        switch (type) {
        case FormComponent.VALUE :
            if (fda != null) {
                // A current row of -1 means the viewer has no row, so the field is cleared rather
                // than read.
                if (cfv.getCurrentRow() == -1) { // для пустого факта грида
                    setValue(null);
                } else {
                    setValue(cfv.getValueAtCurrentRow(getFactDscrAttr()));
                }
            }
            break;
        case FormComponent.METAMODEL:
            String s = null;
            // Only positive ids are resolved through the bank's metamodel manager; a missing row,
            // a null or non-positive id, or an unknown object leaves the text empty.
            if (cfv.getCurrentRow() >= 0) {
                Object value = cfv.getValueAtCurrentRow(getFactDscrAttr());
                if (value != null && ((Number)value).intValue() > 0) {
                    MetaObject mo = MetaObject.getMetaObject(moType, value,
                            Kernel.getInstance().getMetaModelManager(
                                    factMediator.getInternalFacade().getBankId()));
                    if (mo != null) {
                        s = mo.getName();
                    }
                }
            }
            setText(s);
            break;
        }
    }

    private void setValue(Object value) {
        // ZIP_OPER values are ArchOper ordinals shown as localized words; null is treated as
        // ordinal 0, so it shows whatever ArchOper.values()[0] maps to.
        if (logicalType == FieldLogicalType.ZIP_OPER) {
            Number num = (Number)value;
            int opInd = num == null ? 0 : num.intValue();
            switch (ArchOper.values()[opInd]) {
            case Change:
                setText(LocaleResource.getString("arch.change"));
                break;
            case Create:
                setText(LocaleResource.getString("arch.create"));
                break;
            case Delete:
                setText(LocaleResource.getString("arch.delete"));
                break;
            case Repair:
                setText(LocaleResource.getString("arch.repair"));
                break;
            default:
                setText(LocaleResource.getString("arch.none"));
            }
        } else {
            // Null becomes an empty string; any other value goes through the type's format.
            setText(value == null ? "" : format.format(value));
        }
        // Moving the caret to the start keeps the beginning of long values in view.
        setCaretPosition(0);
    }

    public void commitChanges() {
        if (isEditMode()) {
            String text = getText();
            Object value = null;
            // Empty text commits null. Non-empty text that fails to parse has already shown an
            // error dialog in FormatFactory.parseObject, and the model is left unchanged.
            if (text != null && text.length() > 0) {
                value = FormatFactory.parseObject(text, fieldType, format);
                if (value == null) { // Если неправильно распарсились данные
                    return;
                }
            }
            factMediator.getInternalFacade().getFactModel().setFactAttrValue(
                    value, factMediator.getCurrentFactViewer().getCurrentRow(),
                    fda);
        }
    }

    public void setCurrentComponent() {
        requestFocus();
        // The selection is deferred with invokeLater so it happens after the focus request is
        // processed, rather than before focus arrives.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                selectAll();
            }
        });
    }
    
    /**
     * A snapshot of the field's visual properties at the moment it is created, so a look can be
     * reapplied later without restyling.
     */
    private class LookData {
        private Color foreground;
        private Color background;
        private boolean opaque;
        private Font font;
        private int align; // Выравнивание текста
        private Border border;
    	
        private LookData() {
            foreground = FormJTextField.this.getForeground();
            background = FormJTextField.this.getBackground();
            opaque = FormJTextField.this.isOpaque();
            font = FormJTextField.this.getFont();
            align = FormJTextField.this.getHorizontalAlignment();
            border = FormJTextField.this.getBorder();
        }

        public void setUp() {
            FormJTextField.this.setForeground(foreground);
            // The disabled text color copies the foreground, so a disabled field keeps the same
            // text color.
            FormJTextField.this.setDisabledTextColor(foreground);
            FormJTextField.this.setBackground(background);
            FormJTextField.this.setOpaque(opaque);
            FormJTextField.this.setFont(font);
            FormJTextField.this.setHorizontalAlignment(align);
            FormJTextField.this.setBorder(border);
    	}
    }
}
