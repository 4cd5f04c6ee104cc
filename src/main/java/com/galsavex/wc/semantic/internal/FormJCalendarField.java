/*
 * Date/time field of a fact form bound to one attribute. It shows the current row's value from the
 * mediator's viewer and writes it back to the fact model in edit mode. Gaining focus announces its
 * attribute's column to the viewer. Typed text is committed by the input verifier and by a
 * double-click, which then opens the calendar popup; a failed commit shows an error and keeps
 * focus. Two saved looks switch its appearance between edit and view modes.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.util.FieldTypes;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FormJCalendarField extends CalendarComboBox implements EditableFormComponent {

    private int type;
    private FactDscrAttrValue fda;
    private FactMediator factMediator;
    private LookData noEditLook;
    private LookData editLook;

    public FormJCalendarField(final int type, final FactDscrAttrValue fda, final FactMediator factMediator, @Nullable String style) {
        super(false, false);

        this.type = type;
        // Only VALUE components are allowed; a null attribute is accepted, but a non-null one must
        // be date/time.
        if (this.type != FormComponent.VALUE)
            throw new IllegalArgumentException("type=" + type);

        this.fda = fda;
        if (this.fda!=null)
            if (this.fda.getType()!=FieldTypes.DATETIME)
                throw new IllegalArgumentException("FDA type is not date/time");


        this.factMediator = factMediator;
        // The drop-down button is hidden; the popup opens on double-click.
        setButtonVisible(false);
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(@NotNull FocusEvent e) {
                // Without an attribute or a mediator the focus change is not reported.
                if (FormJCalendarField.this.fda != null && FormJCalendarField.this.factMediator != null) {
                    FormJCalendarField.this.factMediator.getCurrentFactViewer().fireChangeCurrentColumn(new ChangeViewEvent(FormJCalendarField.this,FormJCalendarField.this.factMediator.getCurrentFactViewer().getColumnIndexByFactDscrAttr(FormJCalendarField.this.getFactDscrAttrId())));
                }
            }
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(@NotNull MouseEvent e) {
                if (e.getClickCount() == 2) {
                    //позиция курсора в момент нажатия мыши
                    int pos = getCaretPosition();
                    setSelectionStart(pos);
                    setSelectionEnd(pos);
                    // In edit mode the popup opens only if the typed text commits.
                    if (!isEditMode() || commit())
                        showPopup();
                }
            }
        });

        this.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(@NotNull JComponent input) {
                // Focus may leave only when not editing or when the text commits.
                return !isEditMode() || commit();
            }
        });
        Kernel.getInstance().getCssHelper().initTextFieldStyle(this, style, fda);

        // Look of the base style, captured before the edit style is added.
        noEditLook = new LookData();
        // Editable non-relation attributes also get the dedit style class; that look is saved as
        // editLook and the base look is put back, so the field starts in view look.
        if (fda != null && fda.isEditable() && !fda.isRelation()) {

            style = (style == null) ? "dedit" : style + " dedit";
            Kernel.getInstance().getCssHelper().initTextFieldStyle(this, style, fda);
            editLook = new LookData();
            noEditLook.setUp();
        }
    }

    @NotNull
    @Override
    protected CalendarPopup initPopup(boolean showSeconds, boolean showOftenUsedYears) {
        // Ignores its arguments: seconds are always shown, often-used years never.
        return super.initPopup(true, false);
    }

    /**
     * Supplies no focus-lost listener; here commit runs from the input verifier and the
     * double-click handler.
     */
    @Nullable
    protected FocusListener getFocusLostListener() {
        return null;
    }

    @Override
    protected boolean commit() {
        // On failure the message shows the current date in the field's format as an example of
        // valid input.
        boolean result=super.commit();
        if (!result) {
            JOptionPane.showMessageDialog(this, MessageFormat.format(LocaleResource.getString("dialogText.errorInputDateFormat"),getFormat().format(new Date())), LocaleResource.getString("dialogTitle.errorInput"), JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

    public FactDscrAttrValue getFactDscrAttr() {
        return fda;
    }

    public int getFactDscrAttrId() {
        if (fda != null) {
            return fda.getId();
        }
        return -1;
    }

    @Nullable
    public String getFactDscrAttrAlias() {
        if (fda != null) {
            return fda.getAlias().toLowerCase();
        }
        return null;
    }

    public int getType() {
        return this.type;
    }

    public void releaselinks() {
    }

    public void reinit() {
    }

    public void setEditMode(boolean enable) throws MetaException {
        // Editing needs the request, a VALUE component and an attribute, then the metamodel's
        // permission: create rights while a new object is being created, change rights otherwise.
        boolean edit = enable && type==FormComponent.VALUE && fda != null;
        if (edit) {
            //можно редактировать если разрешено метамоделью
            FactModel factModel = factMediator.getInternalFacade().getFactModel();
            if (factMediator.getInternalFacade().isCreatingObject()) {
                edit = factModel.canCreateAttr(fda.getObjectId());
            } else {
                edit = factModel.canChangeAttr(fda.getObjectId());
            }
        }
        setCalendarEditable(edit);
        if (edit) {
            editLook.setUp();
            // A focused field becomes the form's editing component at once.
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

    public void refreshData() {
        // The value at the current row is cast to Date; a null value clears the field's date.
        Date date=(Date) factMediator.getCurrentFactViewer().getValueAtCurrentRow(getFactDscrAttr());
        setDate(date);
    }

    public void commitChanges() {
        if (isEditMode()) {
            // Writes the field's date to the model at the viewer's current row; nothing is written
            // outside edit mode.
            factMediator.getInternalFacade().getFactModel().setFactAttrValue(getDate(), factMediator.getCurrentFactViewer().getCurrentRow(), fda);
        }
    }

    public void setCurrentComponent() {
        requestFocus();
    }

    /**
     * Snapshot of the field's colours, opacity, font, alignment and border, taken when it is
     * created.
     */
    private class LookData {
        private Color foreground;
        private Color background;
        private boolean opaque;
        private Font font;
        private int align;
        private Border border;

        private LookData() {
            this.foreground = FormJCalendarField.this.getForeground();
            this.background = FormJCalendarField.this.getBackground();
            this.opaque = FormJCalendarField.this.isOpaque();
            this.font = FormJCalendarField.this.getFont();
            this.align = FormJCalendarField.this.getHorizontalAlignment();
            this.border = FormJCalendarField.this.getBorder();

        }

        public void setUp() {
            FormJCalendarField.this.setForeground(this.foreground);
            // The disabled text colour follows the foreground, so a read-only field keeps its
            // normal text colour.
            FormJCalendarField.this.setDisabledTextColor(this.foreground);

            FormJCalendarField.this.setBackground(this.background);
            FormJCalendarField.this.setOpaque(this.opaque);

            FormJCalendarField.this.setFont(this.font);
            FormJCalendarField.this.setHorizontalAlignment(this.align);
            FormJCalendarField.this.setBorder(this.border);
        }


    }


}
