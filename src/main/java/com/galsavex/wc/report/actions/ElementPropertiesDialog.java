/*
 * Builds and runs a modal editor for the styles of one report element or of several elements at
 * once, then writes the accepted values back. Each `work` overload clears the grid, reads the
 * element's dialog styles, and makes one label and one input row per style visible in the current
 * draw mode. It then shows the dialog and, if it is accepted, walks the same rows again to copy
 * values into the elements inside one undo block. Input components and labels are built once per
 * `Style` and cached, so each call must reset their values, flags and enabled state. A
 * `Multiplier` constraint scales values up for display and back down on apply.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.ElementManager;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.report.element.UndoOp;
import com.galsavex.wc.report.propdialogs.DialogPanel;
import com.galsavex.wc.swing.ColorChooserPanel;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.FormattedTextComboBoxEditor;
import com.galsavex.wc.swing.ImageChooserPanel;
import com.galsavex.wc.swing.dialog.JColorChooserDialog;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

/**
 * Each instance keeps its cached labels and editors for its whole lifetime, so calling `work`
 * repeatedly reuses the same Swing components for the same style.
 */
class ElementPropertiesDialog extends EscapeDialogExt {
    /**
     * Logger used for the FINER entry and return traces and for FINEST conversion failures.
     */
    private Logger log = Log.getLogger();
    /**
     * Bundle for every visible string: the title, style labels, translated choices and messages.
     * Field initializers run in textual order, so this is set before `yesNo` further down reads
     * from it.
     */
    private ResourceBundle resource = ReportApplet.getInstance().options.resources;
    /**
     * Grid that holds the label and editor rows; it is the view of the dialog's scroll pane and is
     * emptied at the start of every `work` call.
     */
    private JPanel propCont = new JPanel() {
        // keeps the preferred width small so that the scroll pane only scrolls vertically
        public Dimension getPreferredSize() {
            Dimension def = super.getPreferredSize();

            return new Dimension(10, (int) def.getHeight());
        }
    };
    /**
     * One constraints object is shared by every row; `work` changes `gridx`, `gridy` and `weightx`
     * before each `add`, and `GridBagLayout` copies the constraints when a component is added, so
     * reusing the object is fine.
     */
    private GridBagConstraints layoutConstr = new GridBagConstraints();
    /**
     * Client property key that links each editor to its `Element.DialogStyle`, so the apply loop
     * can tell which style a component edits.
     */
    private static final String STYLE = "style";
    /**
     * Added to every label by `getLabel`. A click moves focus to the component the label is bound
     * to and, for text components, selects their whole content so typing replaces it.
     */
    private MouseListener labelFor = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if (e.getComponent() instanceof JLabel) {
                JLabel label = (JLabel) e.getComponent();

                if (label.getLabelFor() != null) {
                    label.getLabelFor().requestFocus();

                    if (label.getLabelFor() instanceof JTextComponent)
                        ((JTextComponent) label.getLabelFor()).selectAll();
                }
            }
        }
    };
    /**
     * A single color chooser dialog, owned by this dialog, shared by all `ColorChooserPanel`
     * editors made in `getComponent`.
     */
    private JColorChooserDialog colorChooserDialog = new JColorChooserDialog(this,
            ReportApplet.getInstance().options.locale);

    /**
     * Sets up the fixed frame only; rows are added later by `work`. The location is taken relative
     * to the parent before any content exists.
     */
    ElementPropertiesDialog(Frame parent) {
        super(parent, true, 1);
        log.log(Level.FINER, "ENTRY (parent={0})", parent);

        setTitle(resource.getString("epd.title"));
        setLocationRelativeTo(parent);

        Container cont = getContentPane();
        // Vertical scrolling only: together with the narrow preferred width of `propCont`, rows
        // are kept to the viewport width instead of scrolling sideways.
        JScrollPane scrollPane = new JScrollPane(propCont,
                                                 JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                 JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
        cont.add(scrollPane, BorderLayout.CENTER);
        // Column 0 holds labels and column 1 holds editors; `BOTH` fill with 5-pixel side insets
        // lets each editor stretch across its cell.
        propCont.setLayout(new GridBagLayout());
        layoutConstr.insets = new Insets(0, 5, 0, 5);
        layoutConstr.fill = GridBagConstraints.BOTH;
        // Initial size; `work` keeps the current size after `pack`, so this stays as the size
        // until the user resizes the dialog.
        setSize(300, 300);

        log.log(Level.FINER, "RETURN");
    }

    /**
     * Edits one element. Returns false when the element has no dialog styles, when none is visible
     * in the current mode, or when the dialog is cancelled; returns true after the values have
     * been written back. The current draw mode style decides whether the constructor or the report
     * flags control visibility and read-only state.
     */
    public boolean work(Element element) {
        log.log(Level.FINER, "ENTRY element=" + element);

        // Components are cached across calls, so the grid is emptied first and only the rows for
        // this element are added again.
        propCont.removeAll();

        // Raw list of `Element.DialogStyle` entries; each is cast when read.
        List /*<Style.DialogStyle>*/ styles = element.getDialogStyles();

        if (styles == null) {
            log.log(Level.FINER, "RETURN false, No styles");
            return false;
        }

        // True when the element's `DrawMode` style is `Constructor`; every visibility and
        // read-only test below then uses the constructor flags, otherwise the report flags.
        boolean constructor = false;

        if (element.getStyle(Style.DrawMode) == Style.DrawModeList.Constructor)
            constructor = true;

        List<JComponent> comps = new ArrayList<JComponent>();
        int countStyles = 0;
        int row = 0;

        // First pass: load each visible style's current value into its editor and lay out its row.
        for (int i = 0; i < styles.size(); i++) {
            Element.DialogStyle ds = (Element.DialogStyle) styles.get(i);

            // Styles hidden in the current mode get no row and no editor, and are also missing
            // from `comps`, so the apply pass never touches them.
            if ((constructor && !ds.isVisibleInConstructor()) || (!constructor && !ds.isVisibleInReport()))
                continue;

            // Returns the cached editor for this style or builds one; the cast in each case below
            // relies on `getComponent` making that type for the style type.
            JComponent comp = getComponent(ds.getStyle());

            switch (ds.getStyle().getType()) {
            case Text: {
                String text;

                // The name and the text data are not read through `getStyle`: the name comes from
                // `getName` and the text data from the `TextPaneModel` text, so a `TextData` style
                // requires the element to be a `TextPaneModel`.
                if (ds.getStyle() == Style.Name)
                    text = element.getName();
                else if (ds.getStyle() == Style.TextData)
                    text = ((TextPaneModel) element).getText(null, null);
                else
                    text = (String) element.getStyle(ds.getStyle());

                // Text editors are a `JScrollPane` that wraps a `JTextArea`, so the area is
                // reached through the viewport.
                JScrollPane scrollPane = (JScrollPane) comp;
                JTextArea textField = (JTextArea) scrollPane.getViewport().getView();
                textField.setText(text);
                // Puts the caret at the start so the beginning of a long value is visible in the
                // one-row area.
                textField.setCaretPosition(0);
                // `setText` itself fires the document listener and sets the change flag to true,
                // so it is cleared afterwards; only edits made by the user after this point count
                // as changes on apply.
                textField.putClientProperty(ChangeDocumentListener.PROP_NAME, Boolean.FALSE);

                break;
            }

            case Integer: {
                JFormattedTextField textField = (JFormattedTextField) comp;
                Integer value = (Integer) element.getStyle(ds.getStyle());
                // A `Multiplier` constraint means the field shows the stored value times the
                // multiplier. For example, stored 5 with multiplier 10.0 is shown as 50; the apply
                // pass divides again.
                Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                // The product is truncated to an int by the cast, so stored 3 with multiplier 0.5
                // shows as 1.
                if (multiplier != null)
                    value = new Integer((int) (value.doubleValue() * multiplier.doubleValue()));

                textField.setValue(value);

                break;
            }

            // Spinner editors get the same scaling as plain integer fields.
            case IntegerSpin: {
                JSpinner spinner = (JSpinner) comp;
                Integer value = (Integer) element.getStyle(ds.getStyle());
                Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                if (multiplier != null)
                    value = new Integer((int) (value.doubleValue() * multiplier.doubleValue()));

                spinner.setValue(value);

                break;
            }

            case Double: {
                JFormattedTextField textField = (JFormattedTextField) comp;
                Double value;

                // Position and size are read from the element's geometry getters, not from the
                // style map, and are written back through the matching setters on apply.
                if (ds.getStyle() == Style.CoordinateX)
                    value = new Double(element.getX());
                else if (ds.getStyle() == Style.CoordinateY)
                    value = new Double(element.getY());
                else if (ds.getStyle() == Style.Width)
                    value = new Double(element.getWidth());
                else if (ds.getStyle() == Style.Height)
                    value = new Double(element.getHeight());
                else
                    value = (Double) element.getStyle(ds.getStyle());

                // Doubles keep fractions when scaled: stored 2.5 with multiplier 10.0 shows 25.0.
                Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                if (multiplier != null)
                    value = new Double(value.doubleValue() * multiplier.doubleValue());

                textField.setValue(value);

                break;
            }

            case ChoiceEnum: {
                JComboBox comboBox = (JComboBox) comp;
                // Enum values are shown through their string form, which must match the entries
                // built in `getComponent` for the combo to select them.
                String item = element.getStyle(ds.getStyle()).toString();

                // With translation on, the bundle key is the style name, a dot and the value text,
                // the same key `getComponent` uses to build the entries.
                if (ds.getStyle().getConstraint(Style.Constraint.ChoiceTranslate).equals(Boolean.TRUE))
                    item = resource.getString(ds.getStyle().getName() + '.' + item);

                // A non-editable combo box only accepts an item equal to one of its entries;
                // anything else leaves its selection unchanged.
                comboBox.setSelectedItem(item);

                break;
            }

            case ChoiceString: {
                JComboBox comboBox = (JComboBox) comp;
                String item = (String) element.getStyle(ds.getStyle());

                // Translated strings are looked up with the stored value itself as the key.
                // Without translation, an ignore-case style swaps the stored value for the entry
                // that matches it ignoring case.
                if (ds.getStyle().getConstraint(Style.Constraint.ChoiceTranslate).equals(Boolean.TRUE)) {
                    item = resource.getString(item);
                } else if (ds.getStyle().getConstraint(Style.Constraint.ChoiceIgnoreCase).equals(Boolean.TRUE)) {
                    // Finds the entry written differently only in case. For example, stored
                    // "arial" with an entry "Arial" selects "Arial", which an exact match would
                    // miss.
                    for (int ci = 0; ci < comboBox.getItemCount(); ci++)
                        if (comboBox.getItemAt(ci).toString().equalsIgnoreCase(item)) {
                            item = comboBox.getItemAt(ci).toString();

                            break;
                        }
                }

                comboBox.setSelectedItem(item);

                break;
            }

            case ChoiceDouble: {
                JComboBox comboBox = (JComboBox) comp;
                Double item = (Double) element.getStyle(ds.getStyle());
                // The entries of this combo were built already scaled by the same multiplier, so
                // the scaled value can match one of them exactly.
                Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                if (multiplier != null)
                    item = new Double(item.doubleValue() * multiplier.doubleValue());

                comboBox.setSelectedItem(item);

                break;
            }

            case ChoiceInteger: {
                JComboBox comboBox = (JComboBox) comp;
                Integer item = (Integer) element.getStyle(ds.getStyle());
                // Same scaling as `ChoiceDouble`, with the product truncated to an int, as for
                // plain integer fields.
                Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                if (multiplier != null)
                    item = new Integer((int) (item.doubleValue() * multiplier.doubleValue()));

                comboBox.setSelectedItem(item);

                break;
            }

            case Color: {
                ColorChooserPanel choose = (ColorChooserPanel) comp;
                // The color may be null; the panel is told by the `ColorAllowAbsent` constraint
                // whether leaving it unset is allowed.
                Color value = (Color) element.getStyle(ds.getStyle());

                choose.setColor(value);
                choose.setAllowNoColor((Boolean) ds.getStyle().getConstraint(Style.Constraint.ColorAllowAbsent));

                break;
            }

            case ImageStream: {
                ImageChooserPanel choose = (ImageChooserPanel) comp;
                // The raw image bytes are handed to the panel; on apply the bytes it holds are
                // written back unchanged.
                byte[] value = (byte[]) element.getStyle(ds.getStyle());

                choose.setImageBytes(value);

                break;
            }

            case BooleanYesNo: {
                JComboBox comboBox = (JComboBox) comp;
                Object b = element.getStyle(ds.getStyle());

                // Entry 0 is the yes string and entry 1 the no string, following the order of the
                // `yesNo` array; any value other than `TRUE` selects no.
                comboBox.setSelectedIndex(b.equals(Boolean.TRUE) ? 0 : 1);

                break;
            }

            case Dialog: {
                DialogPanel dialogPanel = (DialogPanel) comp;

                // `Dialog` styles are edited by a custom `DialogPanel` that gets the stored value
                // as a whole and returns it through `getData`.
                dialogPanel.setData(element.getStyle(ds.getStyle()));

                break;
            }

            case Internal: {
                log.log(Level.WARNING, "Internal style");

                break;
            }

            }

            // Counts rows actually added; `row` and `countStyles` grow together here.
            countStyles++;
            layoutConstr.gridy = row;
            row++;

            // Labels take no extra width; the editor in column 1 gets weight 1, so resizing the
            // dialog widens the editors only.
            layoutConstr.weightx = 0;
            layoutConstr.gridx = 0;

            // Labels are cached per style like the editors, so the same label is re-added and
            // re-bound on every call.
            JLabel label = getLabel(ds.getStyle());

            propCont.add(label, layoutConstr);
            // Binds the label to its editor for the click-to-focus listener.
            label.setLabelFor(comp);
            // Stored on the component so the apply loop can recover the style from the component
            // alone.
            comp.putClientProperty(STYLE, ds);
            // Cached editors keep their enabled state between calls, so it is set every time:
            // disabled when the style is read-only in the current mode.
            comp.setEnabled((constructor && !ds.isRoInConstructor()) || (!constructor && !ds.isRoInReport()));
            layoutConstr.weightx = 1;
            layoutConstr.gridx = 1;
            propCont.add(comp, layoutConstr);
            comps.add(comp);
        }

        // Having styles is not enough; if every one of them is hidden in this mode there is
        // nothing to edit.
        if (countStyles == 0) {
            log.log(Level.FINER, "RETURN false, No active styles");
            return false;
        }

        // Paired with `pcsEnable`: on cancel just below, and after all values are applied at the
        // end.
        element.pcsDisable();

        // `pack` lays out the new rows; the size from before it is then restored, so the dialog
        // does not jump to its packed size on each call.
        Dimension dur = getSize();

        pack();
        setSize(dur);

        // The inherited no-argument `work` shows the dialog; false is treated as cancel, and then
        // no value is written.
        if (!work()) {
            element.pcsEnable();
            log.log(Level.FINER, "RETURN false, Cancel");

            return false;
        }

        // A copy of the bounds from before any setter runs, compared after applying to decide
        // whether a rectangle undo step is needed.
        Object oldRect = element.getRect().clone();
        // Groups every change made by the apply loop into one undo block, closed by `blockStop`
        // after the loop.
        element.getUndoManager().blockStart();

        // Second pass: read each editor back and write its value to the element, in the same order
        // as the rows.
        for (int i = 0; i < comps.size(); i++) {
            JComponent comp = comps.get(i);
            Element.DialogStyle ds = (Element.DialogStyle) comp.getClientProperty(STYLE);

            // Read-only styles are skipped here as well, even though their editors are disabled,
            // so their stored values are never overwritten.
            if ((constructor && ds.isRoInConstructor()) || (!constructor && ds.isRoInReport()))
                continue;

            switch (ds.getStyle().getType()) {
            case Text: {
                JScrollPane scrollPane = (JScrollPane) comp;
                JTextComponent jtc = (JTextComponent) scrollPane.getViewport().getView();

                // Only text the user changed is written; an untouched field leaves the element as
                // it was, even if its value came from a non-`String` conversion.
                if (Boolean.TRUE.equals(jtc.getClientProperty(ChangeDocumentListener.PROP_NAME))) {
                    String text = jtc.getText();

                    if (ds.getStyle() == Style.Name) {
                        // A change only in letter case (or no change at all) just renames, without
                        // the uniqueness check in the manager.
                        if (text.equalsIgnoreCase(element.getName())) {
                            element.setName(text);

                            break;
                        }

                        ElementManager em = element.getElementManager();

                        // The name must be unique for the element's class; if it is taken, a
                        // message is shown and the old name is kept while the other styles are
                        // still applied.
                        if (em.contains(element.getClass(), text)) {
                            JOptionPane.showMessageDialog(this, resource.getString("epd.nameexists"));

                            break;
                        }

                        // The element is taken out while it still carries its old name, renamed,
                        // then put back, so the manager sees it under the new name.
                        em.remove(element);
                        element.setName(text);
                        em.put(element);
                    } else if (ds.getStyle() == Style.TextData)
                        ((TextPaneModel) element).setText(text);
                    else
                        element.setStyle(ds.getStyle(), text);
                }

                break;
            }

            case Integer: {
                JFormattedTextField textField = (JFormattedTextField) comp;
                // `getValue` holds the last committed value; the field's formatter commits on
                // every valid edit, so text typed into it is already reflected here.
                Integer value = objectToInteger(textField.getValue());

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    // Reverses the display scaling with truncation. For example, 75 typed with
                    // multiplier 10.0 stores 7, and shown again as 70.
                    if (multiplier != null)
                        value = new Integer((int) (value.doubleValue() / multiplier.doubleValue()));

                    element.setStyle(ds.getStyle(), value);
                }

                break;
            }

            case IntegerSpin: {
                JSpinner spinner = (JSpinner) comp;

                try {
                    // Text typed into the spinner is committed first so that `getValue` reflects
                    // it, not only values set with the arrows.
                    JSpinner.NumberEditor numberEditor = (JSpinner.NumberEditor) spinner.getEditor();

                    numberEditor.commitEdit();
                } catch (ParseException e) {
                    // the spinner keeps its last valid value
                }

                // A null result, which the conversion gives for values it cannot read, leaves the
                // style unchanged.
                Integer value = objectToInteger(spinner.getValue());

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Integer((int) (value.doubleValue() / multiplier.doubleValue()));

                    element.setStyle(ds.getStyle(), value);
                }

                break;
            }

            case Double: {
                JFormattedTextField textField = (JFormattedTextField) comp;
                // A field cleared or never given a value yields null and leaves the element
                // untouched.
                Double value = objectToDouble(textField.getValue());

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Double(value.doubleValue() / multiplier.doubleValue());

                    // Geometry styles go through the element's setters; any change in bounds is
                    // captured by the undo step after the loop.
                    if (ds.getStyle() == Style.CoordinateX)
                        element.setX(value.doubleValue());
                    else if (ds.getStyle() == Style.CoordinateY)
                        element.setY(value.doubleValue());
                    else if (ds.getStyle() == Style.Width)
                        element.setWidth(value.doubleValue());
                    else if (ds.getStyle() == Style.Height)
                        element.setHeight(value.doubleValue());
                    else
                        element.setStyle(ds.getStyle(), value);
                }

                break;
            }

            case ChoiceEnum: {
                // Index -1 means nothing is selected; then the style is not written.
                if (((JComboBox) comp).getSelectedIndex() != -1) {
                    Object[] items = (Object[]) ds.getStyle().getConstraint(Style.Constraint.ChoiceValues);
                    // The combo entries are the display strings; the stored value is the
                    // `ChoiceValues` entry at the same index, which relies on `getComponent`
                    // building entries in that order.
                    Object item = items[((JComboBox) comp).getSelectedIndex()];
                    element.setStyle(ds.getStyle(), item);
                }

                break;
            }

            case ChoiceString: {
                JComboBox cb = (JComboBox) comp;
                Object item = null;

                // A selected entry maps by index to `ChoiceValues`; if nothing matches a list
                // entry but the combo is editable, the typed text itself is stored.
                if (cb.getSelectedIndex() != -1) {
                    Object[] items = (Object[]) ds.getStyle().getConstraint(Style.Constraint.ChoiceValues);
                    item = items[((JComboBox) comp).getSelectedIndex()];
                } else if (cb.isEditable() && cb.getSelectedItem() != null)
                    item = cb.getSelectedItem();

                if (item != null)
                    element.setStyle(ds.getStyle(), item);

                break;
            }

            case ChoiceDouble: {
                JComboBox comboBox = (JComboBox) comp;
                // The selected item is used rather than the index, so a value typed into an
                // editable combo also works; it is then divided by the multiplier like the text
                // fields.
                Double value = objectToDouble(comboBox.getSelectedItem());

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Double(value.doubleValue() / multiplier.doubleValue());

                    element.setStyle(ds.getStyle(), value);
                }

                break;
            }

            case ChoiceInteger: {
                JComboBox comboBox = (JComboBox) comp;
                // Same path as `ChoiceDouble`, but converted to an Integer and truncated after
                // dividing by the multiplier.
                Integer value = objectToInteger(comboBox.getSelectedItem());

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Integer((int) (value.doubleValue() / multiplier.doubleValue()));

                    element.setStyle(ds.getStyle(), value);
                }

                break;
            }

            case Color: {
                ColorChooserPanel choose = (ColorChooserPanel) comp;

                // With a single element the panel's color is always written back, null included.
                element.setStyle(ds.getStyle(), choose.getColor());

                break;
            }

            case ImageStream: {
                ImageChooserPanel choose = (ImageChooserPanel) comp;
                // The bytes are written even when null, so clearing the image in the panel clears
                // it on the element.
                byte[] imageBytes = choose.getImageBytes();

                element.setStyle(ds.getStyle(), imageBytes);

                break;
            }

            case BooleanYesNo: {
                JComboBox comboBox = (JComboBox) comp;

                // Index 0 is yes; any other index, including no selection, stores false.
                Boolean v = (comboBox.getSelectedIndex() == 0) ? Boolean.TRUE : Boolean.FALSE;
                element.setStyle(ds.getStyle(), v);

                break;
            }

            case Dialog: {
                DialogPanel dialogPanel = (DialogPanel) comp;

                // The panel's data replaces the stored value as a whole.
                element.setStyle(ds.getStyle(), dialogPanel.getData());

                break;
            }

            case Internal: {
                log.log(Level.WARNING, "Internal style");

                break;
            }

            }
        }

        // Adds a rectangle undo step only when the bounds changed, with the saved copy as the old
        // state and a fresh copy as the new state.
        if (!oldRect.equals(element.getRect()))
            element.getUndoManager().addOp(
                                           new UndoOp(element, UndoOp.Code.ElementRectChanged, oldRect,
                                                      element.getRect().clone()));

        // Ends the undo block before re-enabling, matching the order in which they were started.
        element.getUndoManager().blockStop();
        element.pcsEnable();
        log.log(Level.FINER, "RETURN true");

        return true;
    }

    /**
     * Edits several elements together. The list must not be empty, since the first element is read
     * unconditionally. Only styles every element offers are shown; a style whose values differ is
     * shown empty, and on apply an empty or untouched editor leaves each element's own value in
     * place. Returns false as the single-element version does, plus when the elements share no
     * style.
     */
    public boolean work(List<? extends Element> elements) {
        log.log(Level.FINER, "ENTRY elements.size()=" + elements.size());

        propCont.removeAll();

        // The first element supplies the style list, the draw mode and the undo manager for the
        // whole operation.
        Element firstElement = (Element) elements.get(0);
        List styles = firstElement.getDialogStyles();

        if (styles == null) {
            log.log(Level.FINER, "RETURN false, No styles");
            return false;
        }

        // A copy is taken because entries are removed from it below and the element's own list
        // must stay as it is.
        styles = new ArrayList(styles);

        // Narrows the list to the styles every element offers: each later element removes the
        // entries it lacks.
        for (int i = 1; i < elements.size(); i++) {
            Element el = (Element) elements.get(i);
            List tmpStyles = el.getDialogStyles();

            // The index is stepped back after a removal so the entry that moved into its place is
            // checked next. For example, `[A, B, C]` against `[A, C]` removes B at index 1, then
            // checks C at index 1.
            for (int is = 0; is < styles.size(); is++)
                if (!tmpStyles.contains(styles.get(is))) {
                    styles.remove(is);
                    is--;
                }
            // Stops as soon as the intersection is empty, without looking at the remaining
            // elements.
            if (styles.isEmpty()) {
                log.log(Level.FINER, "RETURN false, No common styles");
                return false;
            }
        }

        boolean constructor = false;

        // The mode is taken from the first element only and applied to all of them.
        if (firstElement.getStyle(Style.DrawMode) == Style.DrawModeList.Constructor)
            constructor = true;

        List<JComponent> comps = new ArrayList<JComponent>();
        int countStyles = 0;
        int row = 0;

        // Same layout as the single-element pass, but each value is compared across all elements
        // first.
        for (int i = 0; i < styles.size(); i++) {
            Element.DialogStyle ds = (Element.DialogStyle) styles.get(i);

            if ((constructor && !ds.isVisibleInConstructor()) || (!constructor && !ds.isVisibleInReport()))
                continue;

            JComponent comp = getComponent(ds.getStyle());

            switch (ds.getStyle().getType()) {
            case Text: {
                // The name is never offered for several elements; `continue` here moves to the
                // next style before any row is added, so this style is neither counted nor
                // applied.
                if (ds.getStyle() == Style.Name)
                    continue;

                String text;

                // Starts from the first element's text and drops to null at the first element
                // whose text differs.
                if (ds.getStyle() == Style.TextData) {
                    text = ((TextPaneModel) firstElement).getText(null, null);

                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        // Every element must be a `TextPaneModel` for this style, as in the
                        // single-element case.
                        if (!((TextPaneModel) element).getText(null, null).equals(text)) {
                            text = null;

                            break;
                        }
                    }
                } else {
                    text = (String) firstElement.getStyle(ds.getStyle());

                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        // Compares through the later element's value, so the first element's value
                        // may be null while the others may not.
                        if (!element.getStyle(ds.getStyle()).equals(text)) {
                            text = null;

                            break;
                        }
                    }

                }

                JScrollPane scrollPane = (JScrollPane) comp;
                JTextArea textField = (JTextArea) scrollPane.getViewport().getView();
                // A null text leaves the area empty; only typing into it marks the field as
                // changed.
                textField.setText(text);
                textField.setCaretPosition(0);
                // Cleared after `setText` for the same reason as in the single-element case, so an
                // empty field for differing texts is not written unless edited.
                textField.putClientProperty(ChangeDocumentListener.PROP_NAME, Boolean.FALSE);
                break;
            }

            case Integer: {
                // Kept as `Object` so that null can mark differing values; it is cast back to
                // `Integer` only for scaling.
                Object value = firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);

                    if (!element.getStyle(ds.getStyle()).equals(value)) {
                        value = null;

                        break;
                    }
                }

                // Scaling is skipped for differing values; a null value shows an empty field,
                // which the apply pass skips.
                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Integer((int) (((Integer) value).doubleValue() * multiplier.doubleValue()));
                }

                JFormattedTextField textField = (JFormattedTextField) comp;
                textField.setValue(value);

                break;
            }

            case IntegerSpin: {
                Object value = firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);

                    if (!element.getStyle(ds.getStyle()).equals(value)) {
                        value = null;

                        break;
                    }
                }

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Integer((int) (((Integer) value).doubleValue() * multiplier.doubleValue()));
                } else {
                    // A spinner cannot show an empty value, so differing values put -1 in the
                    // field instead.
                    value = new Integer(-1);
                }

                JSpinner spinner = (JSpinner) comp;
                spinner.setValue(value);

                break;
            }

            case Double: {
                Object value;

                if (ds.getStyle() == Style.CoordinateX) {
                    double x = firstElement.getX();
                    value = new Double(x);

                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        // Coordinates and sizes are compared as plain doubles, so only exactly
                        // equal positions count as shared.
                        if (element.getX() != x) {
                            value = null;

                            break;
                        }
                    }
                } else if (ds.getStyle() == Style.CoordinateY) {
                    double y = firstElement.getY();
                    value = new Double(y);

                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        if (element.getY() != y) {
                            value = null;

                            break;
                        }
                    }
                } else if (ds.getStyle() == Style.Width) {
                    double w = firstElement.getWidth();
                    value = new Double(w);

                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        if (element.getWidth() != w) {
                            value = null;

                            break;
                        }
                    }
                } else if (ds.getStyle() == Style.Height) {
                    double h = firstElement.getHeight();
                    value = new Double(h);

                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        if (element.getHeight() != h) {
                            value = null;

                            break;
                        }
                    }
                } else {
                    // Other double styles go through `getStyle` and `equals`, as the integer case
                    // does.
                    value = firstElement.getStyle(ds.getStyle());

                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        if (!element.getStyle(ds.getStyle()).equals(value)) {
                            value = null;

                            break;
                        }
                    }
                }

                // Scaling applies only to a shared value, as for integers.
                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Double(((Double) value).doubleValue() * multiplier.doubleValue());
                }

                JFormattedTextField textField = (JFormattedTextField) comp;
                textField.setValue(value);

                break;
            }

            case ChoiceEnum: {
                JComboBox comboBox = (JComboBox) comp;
                Object item = firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);

                    if (!element.getStyle(ds.getStyle()).equals(item)) {
                        item = null;

                        break;
                    }
                }

                // A shared enum is translated with the same style-name key as in `getComponent`; a
                // null item clears the selection.
                if ((item != null) && ds.getStyle().getConstraint(Style.Constraint.ChoiceTranslate).equals(Boolean.TRUE))
                    item = resource.getString(ds.getStyle().getName() + '.' + item.toString());

                comboBox.setSelectedItem(item);

                break;
            }

            case ChoiceString: {
                JComboBox comboBox = (JComboBox) comp;
                String item = (String) firstElement.getStyle(ds.getStyle());
                // Ignore-case styles treat values that differ only in letter case as the same. For
                // example, "Arial" and "ARIAL" still show a value, while an exact compare would
                // clear it.
                boolean ignoreCase = ds.getStyle().getConstraint(Style.Constraint.ChoiceIgnoreCase).equals(Boolean.TRUE);

                if (ignoreCase) {
                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        if (!((String) element.getStyle(ds.getStyle())).equalsIgnoreCase(item)) {
                            item = null;

                            break;
                        }
                    }
                } else {
                    for (int ie = 1; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);

                        if (!element.getStyle(ds.getStyle()).equals(item)) {
                            item = null;

                            break;
                        }
                    }
                }

                // Differing values clear the selection; on apply a combo without selection stores
                // nothing unless it is editable and something was typed.
                if (item == null) {
                    comboBox.setSelectedItem(null);

                    break;
                }

                // Maps the shared value to the display form the combo holds, as in the
                // single-element case.
                if (ds.getStyle().getConstraint(Style.Constraint.ChoiceTranslate).equals(Boolean.TRUE))
                    item = resource.getString(item);
                else if (ignoreCase)
                    for (int ci = 0; ci < comboBox.getItemCount(); ci++)
                        if (comboBox.getItemAt(ci).toString().equalsIgnoreCase(item)) {
                            item = (String) comboBox.getItemAt(ci);

                            break;
                        }

                comboBox.setSelectedItem(item);

                break;
            }

            case ChoiceDouble: {
                // Compared unscaled, then scaled once for display, like the integer fields.
                Double value = (Double) firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);

                    if (!element.getStyle(ds.getStyle()).equals(value)) {
                        value = null;

                        break;
                    }
                }

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Double(value.doubleValue() * multiplier.doubleValue());
                }

                JComboBox comboBox = (JComboBox) comp;
                comboBox.setSelectedItem(value);

                break;
            }

            case ChoiceInteger: {
                // Same as `ChoiceDouble`, with truncation when scaling to an int.
                Integer value = (Integer) firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);

                    if (!element.getStyle(ds.getStyle()).equals(value)) {
                        value = null;

                        break;
                    }
                }

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Integer((int) (value.doubleValue() * multiplier.doubleValue()));
                }

                JComboBox comboBox = (JComboBox) comp;
                comboBox.setSelectedItem(value);

                break;
            }

            case Color: {
                Color value = (Color) firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);
                    Color color = (Color) element.getStyle(ds.getStyle());

                    // Compares colors null-safely: two nulls count as equal, and a null against a
                    // color, either way round, counts as different.
                    if ((color != null && !color.equals(value)) || (color == null && value != null)) {
                        value = null;

                        break;
                    }
                }

                ColorChooserPanel choose = (ColorChooserPanel) comp;
                choose.setColor(value);
                choose.setAllowNoColor((Boolean) ds.getStyle().getConstraint(Style.Constraint.ColorAllowAbsent));

                break;
            }

            case ImageStream: {
                byte[] value = (byte[]) firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);
                    byte[] image = (byte[]) element.getStyle(ds.getStyle());

                    // `Arrays.equals` compares byte content, and two null arrays also count as
                    // equal.
                    if (!Arrays.equals(image, value)) {
                        value = null;

                        break;
                    }
                }

                ImageChooserPanel choose = (ImageChooserPanel) comp;
                choose.setImageBytes(value);

                break;
            }

            case BooleanYesNo: {
                Boolean value = (Boolean) firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);

                    if (!element.getStyle(ds.getStyle()).equals(value)) {
                        value = null;

                        break;
                    }
                }

                JComboBox comboBox = (JComboBox) comp;

                // Index -1 leaves the yes/no combo empty when the elements disagree; on apply no
                // value is written then.
                if (value == null)
                    comboBox.setSelectedIndex(-1);
                else
                    comboBox.setSelectedIndex(value.equals(Boolean.TRUE) ? 0 : 1);

                break;
            }

            case Dialog: {
                Object data = firstElement.getStyle(ds.getStyle());

                for (int ie = 1; ie < elements.size(); ie++) {
                    Element element = (Element) elements.get(ie);

                    // Differing data hands null to the panel, which the apply pass treats as
                    // nothing set.
                    if (!element.getStyle(ds.getStyle()).equals(data)) {
                        data = null;

                        break;
                    }
                }

                DialogPanel dialogPanel = (DialogPanel) comp;
                dialogPanel.setData(data);

                break;
            }

            case Internal: {
                log.log(Level.WARNING, "Internal style");

                break;
            }

            }

            // Row placement, binding and enabled state match the single-element pass.
            countStyles++;
            layoutConstr.gridy = row;
            row++;

            layoutConstr.weightx = 0;
            layoutConstr.gridx = 0;

            JLabel label = getLabel(ds.getStyle());

            propCont.add(label, layoutConstr);
            label.setLabelFor(comp);

            // Stores the style on the component for the apply loop, as in the single-element pass.
            comp.putClientProperty(STYLE, ds);
            comp.setEnabled((constructor && !ds.isRoInConstructor()) || (!constructor && !ds.isRoInReport()));

            layoutConstr.weightx = 1;
            layoutConstr.gridx = 1;
            propCont.add(comp, layoutConstr);
            comps.add(comp);
        }

        if (countStyles == 0) {
            log.log(Level.FINER, "RETURN false, No active styles");
            return false;
        }

        // Calls `pcsDisable` on every element except the first; on cancel the same elements get
        // `pcsEnable` back.
        for (int i = 1; i < elements.size(); i++)
            ((Element) elements.get(i)).pcsDisable();

        // Keeps the current dialog size after laying out the new rows, as in the single-element
        // case.
        Dimension dur = getSize();
        pack();
        setSize(dur);

        // Cancelling leaves every element as it was.
        if (!work()) {
            for (int i = 1; i < elements.size(); i++)
                ((Element) elements.get(i)).pcsEnable();

            log.log(Level.FINER, "RETURN false");
            return false;
        }

        // One bounds copy per element, at the same index as in `elements`, compared after
        // applying.
        Object[] oldRects = new Object[elements.size()];

        for (int i = 0; i < elements.size(); i++)
            oldRects[i] = ((Element) elements.get(i)).getRect().clone(); // save bounds
        // All changes to every element go into one block of the first element's undo manager.
        firstElement.getUndoManager().blockStart();

        // Applies each editor's value to every element, in row order.
        for (int i = 0; i < comps.size(); i++) {
            JComponent comp = comps.get(i);
            Element.DialogStyle ds = (Element.DialogStyle) comp.getClientProperty(STYLE);

            // Read-only styles are skipped, as in the single-element pass.
            if ((constructor && ds.isRoInConstructor()) || (!constructor && ds.isRoInReport()))
                continue;

            switch (ds.getStyle().getType()) {
            case Text: {
                JScrollPane scrollPane = (JScrollPane) comp;
                JTextComponent jtc = (JTextComponent) scrollPane.getViewport().getView();

                // Only edited text is written, and it is written to every element, so one edited
                // field makes all elements equal.
                if (Boolean.TRUE.equals(jtc.getClientProperty(ChangeDocumentListener.PROP_NAME))) {
                    String text = jtc.getText();

                    if (ds.getStyle() == Style.Name) {
                        // names are not changed for several elements at once
                    } else if (ds.getStyle() == Style.TextData)
                        for (int ie = 0; ie < elements.size(); ie++) {
                            Element element = (Element) elements.get(ie);
                            ((TextPaneModel) element).setText(text);
                        } else {
                            for (int ie = 0; ie < elements.size(); ie++) {
                                Element element = (Element) elements.get(ie);
                                element.setStyle(ds.getStyle(), text);
                            }
                        }
                }

                break;
            }

            case Integer: {
                JFormattedTextField textField = (JFormattedTextField) comp;
                // A field left empty because values differed yields null, so nothing is written.
                Integer value = objectToInteger(textField.getValue());

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Integer((int) (value.doubleValue() / multiplier.doubleValue()));

                    // The same unscaled value is written to each element.
                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), value);
                    }
                }

                break;
            }

            case IntegerSpin: {
                JSpinner spinner = (JSpinner) comp;

                try {
                    JSpinner.NumberEditor numberEditor = (JSpinner.NumberEditor) spinner.getEditor();

                    numberEditor.commitEdit();
                } catch (ParseException e) {
                    // the spinner keeps its last valid value
                }

                // Text typed into the spinner was committed above, so this reads what the user
                // last entered.
                Integer value = objectToInteger(spinner.getValue());

                // -1 marks differing values among the elements
                if (value != null && !(value.intValue() == -1)) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Integer((int) (value.doubleValue() / multiplier.doubleValue()));

                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), value);
                    }
                }

                break;
            }

            case Double: {
                JFormattedTextField textField = (JFormattedTextField) comp;
                // Null when the values differed and the user typed nothing; the whole case is then
                // skipped.
                Double value = objectToDouble(textField.getValue());

                if (value == null)
                    break;

                Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                if (multiplier != null)
                    value = new Double(value.doubleValue() / multiplier.doubleValue());

                // Geometry goes to every element through the setters; each element's own bounds
                // change is recorded after the loop.
                if (ds.getStyle() == Style.CoordinateX)
                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setX(value.doubleValue());
                    } else if (ds.getStyle() == Style.CoordinateY)
                        for (int ie = 0; ie < elements.size(); ie++) {
                            Element element = (Element) elements.get(ie);
                            element.setY(value.doubleValue());
                        } else if (ds.getStyle() == Style.Width)
                        for (int ie = 0; ie < elements.size(); ie++) {
                            Element element = (Element) elements.get(ie);
                            element.setWidth(value.doubleValue());
                        } else if (ds.getStyle() == Style.Height)
                        for (int ie = 0; ie < elements.size(); ie++) {
                            Element element = (Element) elements.get(ie);
                            element.setHeight(value.doubleValue());
                        } else {
                        for (int ie = 0; ie < elements.size(); ie++) {
                            Element element = (Element) elements.get(ie);
                            element.setStyle(ds.getStyle(), value);
                        }
                    }
                break;
            }

            case ChoiceEnum: {
                // Without a selection, such as for differing values that the user left alone,
                // nothing is written.
                if (((JComboBox) comp).getSelectedIndex() != -1) {
                    Object[] items = (Object[]) ds.getStyle().getConstraint(Style.Constraint.ChoiceValues);
                    Object item = items[((JComboBox) comp).getSelectedIndex()];

                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), item);
                    }
                }

                break;
            }

            case ChoiceString: {
                JComboBox cb = (JComboBox) comp;
                Object item = null;

                // Same index mapping and editable fallback as in the single-element case, but
                // applied to every element.
                if (cb.getSelectedIndex() != -1) {
                    Object[] items = (Object[]) ds.getStyle().getConstraint(Style.Constraint.ChoiceValues);
                    item = items[((JComboBox) comp).getSelectedIndex()];
                } else if (cb.isEditable() && cb.getSelectedItem() != null)
                    item = cb.getSelectedItem();

                if (item != null)
                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), item);
                    }

                break;
            }

            case ChoiceDouble: {
                // A null selection, left by differing values, gives null and skips the write.
                Double value = objectToDouble(((JComboBox) comp).getSelectedItem());

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Double(value.doubleValue() / multiplier.doubleValue());

                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), value);
                    }
                }

                break;
            }

            case ChoiceInteger: {
                // As for `ChoiceDouble`, but as an Integer with truncation.
                Integer value = objectToInteger(((JComboBox) comp).getSelectedItem());

                if (value != null) {
                    Double multiplier = (Double) ds.getStyle().getConstraint(Style.Constraint.Multiplier);

                    if (multiplier != null)
                        value = new Integer((int) (value.doubleValue() / multiplier.doubleValue()));

                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), value);
                    }
                }

                break;
            }

            case Color: {
                ColorChooserPanel choose = (ColorChooserPanel) comp;

                // Only a color the user actually picked is applied, since null on the panel can
                // mean either differing colors or no color chosen.
                if (choose.hasChanged()) {
                    Color color = choose.getColor();

                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), color);
                    }
                }

                break;
            }

            case ImageStream: {
                ImageChooserPanel choose = (ImageChooserPanel) comp;
                byte[] imageBytes = choose.getImageBytes();

                // Null bytes, as shown for differing images, are not written, so clearing the
                // image is not applied across several elements.
                if (imageBytes != null)
                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), imageBytes);
                    }

                break;
            }

            case BooleanYesNo: {
                JComboBox comboBox = (JComboBox) comp;

                // A yes/no combo left empty for differing values writes nothing.
                if (comboBox.getSelectedIndex() != -1)
                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        Boolean v = (comboBox.getSelectedIndex() == 0) ? Boolean.TRUE : Boolean.FALSE;
                        element.setStyle(ds.getStyle(), v);
                    }

                break;
            }

            case Dialog: {
                DialogPanel dialogPanel = (DialogPanel) comp;
                Object data = dialogPanel.getData();

                // Null data means the values differed and nothing was set, so each element keeps
                // its value.
                if (data != null)
                    for (int ie = 0; ie < elements.size(); ie++) {
                        Element element = (Element) elements.get(ie);
                        element.setStyle(ds.getStyle(), data);
                    }

                break;
            }

            case Internal: {
                log.log(Level.WARNING, "Internal style");

                break;
            }

            }
        }

        // For each element, records a rectangle undo step if its bounds changed, then calls
        // `pcsEnable`. This loop covers every element, the first one included.
        for (int i = 0; i < elements.size(); i++) {
            Element element = (Element) elements.get(i);

            if (!oldRects[i].equals(element.getRect()))
                element.getUndoManager().addOp(
                                               new UndoOp(element, UndoOp.Code.ElementRectChanged, oldRects[i],
                                                          element.getRect().clone()));
            element.pcsEnable();
        }

        // The block is closed on the same undo manager it was opened on.
        firstElement.getUndoManager().blockStop();
        log.log(Level.FINER, "RETURN true");

        return true;
    }

    /**
     * Marks its text component as edited on any document change by setting a client property that
     * `work` resets after loading a value and reads on apply.
     */
    private static class ChangeDocumentListener implements DocumentListener {
        private JComponent comp;
        /**
         * Property key shared between this listener and both `work` methods.
         */
        private static final String PROP_NAME = "DATA_CHANGED";

        private ChangeDocumentListener(JComponent comp) {
            this.comp = comp;
        }

        public void insertUpdate(DocumentEvent e) {
            setChanged();
        }

        public void removeUpdate(DocumentEvent e) {
            setChanged();
        }

        public void changedUpdate(DocumentEvent e) {
            setChanged();
        }

        /**
         * Inserts, removals and attribute changes all count as edits.
         */
        private void setChanged() {
            comp.putClientProperty(PROP_NAME, Boolean.TRUE);
        }
    }

    /**
     * One label per style, keyed by the `Style` enum.
     */
    private Map<Style, JLabel> labels = new EnumMap<Style, JLabel>(Style.class);
    /**
     * Builds a style's label on first use, with text from the bundle keyed by the style name and
     * the focus listener attached, and returns the cached one afterwards.
     */
    private JLabel getLabel(Style style) {
        JLabel result = labels.get(style);

        if (result == null) {
            result = new JLabel(resource.getString(style.getName()));
            result.addMouseListener(labelFor);
            labels.put(style, result);
        }

        return result;
    }

    /**
     * One editor per style, built on first use and reused on later `work` calls.
     */
    private Map<Style, JComponent> compsMap = new EnumMap<Style, JComponent>(Style.class);
    /**
     * Entry order matters: index 0 means true and index 1 means false in every yes/no read and
     * write.
     */
    private String[] yesNo = new String[] {resource.getString("choice.yes"), resource.getString("choice.no")};
    /**
     * Builds the editor matching the style's type, applying its constraints (bounds, precision,
     * choices, editability, multiplier) once when created. Since the result is cached, constraints
     * are read only on the first call for a style.
     */
    private JComponent getComponent(Style style) {
        JComponent result = compsMap.get(style);

        if (result != null)
            return result;

        switch (style.getType()) {
        case Text: {
            // One row and 30 columns; the listener is added here, once, since the component is
            // cached.
            JTextArea textArea = new JTextArea(1, 30);
            textArea.getDocument().addDocumentListener(new ChangeDocumentListener(textArea));
            JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                                     JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // Fixed 100 by 20 size with no scroll bars, so the row keeps a single-line height
            // while the grid still stretches it sideways.
            Dimension dim = new Dimension(100, 20);
            scrollPane.setMinimumSize(dim);
            scrollPane.setMaximumSize(dim);
            scrollPane.setPreferredSize(dim);
            result = scrollPane;

            break;
        }

        case Integer: {
            Integer minv = (Integer) style.getConstraint(Style.Constraint.IntegerMinimum);
            Integer maxv = (Integer) style.getConstraint(Style.Constraint.IntegerMaximum);
            Double multiplier = (Double) style.getConstraint(Style.Constraint.Multiplier);

            // Bounds are scaled by the same multiplier as the displayed value, so limits apply to
            // what the user types. For example, a maximum of 10 with multiplier 10.0 limits the
            // field to the scaled range.
            if (multiplier != null) {
                double d = multiplier.doubleValue();

                if (minv != null)
                    minv = Math2.integerMul(minv, d);
                if (maxv != null)
                    maxv = Math2.integerMul(maxv, d);
            }

            NumberFormat integerFormat = NumberFormat.getIntegerInstance(ReportApplet.getInstance().options.locale);
            // No grouping separators, so values show as "1000" rather than with a thousands
            // separator, which keeps them easy to edit.
            integerFormat.setGroupingUsed(false);

            NumberFormatter integerFormatter = new NumberFormatter(integerFormat);
            result = new JFormattedTextField(integerFormatter);
            // Makes `getValue` return an `Integer`, which `objectToInteger` then passes through
            // unchanged.
            integerFormatter.setValueClass(java.lang.Integer.class);

            if (minv != null)
                integerFormatter.setMinimum(minv);
            if (maxv != null)
                integerFormatter.setMaximum(maxv);

            // Commits the value on every valid keystroke, so `getValue` reflects typed text
            // without pressing Enter or leaving the field.
            integerFormatter.setCommitsOnValidEdit(true);

            break;
        }

        case IntegerSpin: {
            Integer minv = (Integer) style.getConstraint(Style.Constraint.IntegerMinimum);
            Integer maxv = (Integer) style.getConstraint(Style.Constraint.IntegerMaximum);
            Double multiplier = (Double) style.getConstraint(Style.Constraint.Multiplier);

            if (multiplier != null) {
                double d = multiplier.doubleValue();

                if (minv != null)
                    minv = Math2.integerMul(minv, d);
                if (maxv != null)
                    maxv = Math2.integerMul(maxv, d);
            }

            // The default model starts at 0 with step 1 and no bounds; bounds are set only when
            // constraints exist.
            SpinnerNumberModel model = new SpinnerNumberModel();
            if (minv != null)
                model.setMinimum(minv);
            if (maxv != null)
                model.setMaximum(maxv);
            // Starts from the style's default value until `work` sets the element's value.
            model.setValue(style.getDefaultValue());
            model.setStepSize(1);
            result = new JSpinner(model);

            break;
        }

        case Double: {
            NumberFormat nf = NumberFormat.getInstance(ReportApplet.getInstance().options.locale);
            nf.setGroupingUsed(false);

            // Caps the shown fraction digits. For example, with precision 2 a value of 1.23456 is
            // displayed as 1.23.
            if (style.getConstraint(Style.Constraint.DoublePrecision) != null)
                nf.setMaximumFractionDigits(((Integer) style.getConstraint(Style.Constraint.DoublePrecision)).intValue());

            NumberFormatter formatter = new NumberFormatter(nf);
            result = new JFormattedTextField(formatter);

            Double minv = (Double) style.getConstraint(Style.Constraint.DoubleMinimum);
            Double maxv = (Double) style.getConstraint(Style.Constraint.DoubleMaximum);
            Double multiplier = (Double) style.getConstraint(Style.Constraint.Multiplier);

            if (multiplier != null) {
                double d = multiplier.doubleValue();

                if (minv != null)
                    minv = Math2.doubleMul(minv, d);
                if (maxv != null)
                    maxv = Math2.doubleMul(maxv, d);
            }

            // Parsed values come back as `Double`, so `objectToDouble` passes them through as they
            // are.
            formatter.setValueClass(java.lang.Double.class);

            if (minv != null)
                formatter.setMinimum(minv);
            if (maxv != null)
                formatter.setMaximum(maxv);

            // As for integers, each valid edit is committed at once.
            formatter.setCommitsOnValidEdit(true);

            break;
        }

        case ChoiceEnum: {
            Object[] items = (Object[]) style.getConstraint(Style.Constraint.ChoiceValues);
            String prefix = style.getName() + '.';
            String[] values = new String[items.length];
            // Translated entries use the key of style name, dot and value, the same key used to
            // select them in `work`.
            boolean translate = style.getConstraint(Style.Constraint.ChoiceTranslate).equals(Boolean.TRUE);

            // The display strings are built at the same indexes as `ChoiceValues`, which the apply
            // pass depends on when it maps a selected index back to a value.
            for (int i = 0; i < items.length; i++)
                if (translate)
                    values[i] = resource.getString(prefix + items[i].toString());
                else
                    values[i] = items[i].toString();
            // Not editable: only the listed values can be chosen.
            result = new JComboBox(values);
            ((JComboBox) result).setEditable(false);

            break;
        }

        case ChoiceString: {
            Object[] items = (Object[]) style.getConstraint(Style.Constraint.ChoiceValues);
            String[] values = new String[items.length];
            // Here each `ChoiceValues` string is itself the bundle key when translation is on.
            boolean translate = style.getConstraint(Style.Constraint.ChoiceTranslate).equals(Boolean.TRUE);

            for (int i = 0; i < items.length; i++)
                if (translate)
                    values[i] = resource.getString((String) items[i]);
                else
                    values[i] = (String) items[i];
            result = new JComboBox(values);

            // Editable only when the `ChoiceEditable` constraint is present and true; a missing
            // constraint means not editable.
            Object obj = style.getConstraint(Style.Constraint.ChoiceEditable);

            ((JComboBox) result).setEditable((obj != null) && obj.equals(Boolean.TRUE));

            break;
        }

        case ChoiceDouble: {
            Object[] items = (Object[]) style.getConstraint(Style.Constraint.ChoiceValues);
            Double multiplier = (Double) style.getConstraint(Style.Constraint.Multiplier);
            Double[] values;

            // Without a multiplier the constraint array is used as is, so it must really be a
            // `Double[]` for this cast to work.
            if (multiplier == null)
                values = (Double[]) items;
            else {
                double d = multiplier.doubleValue();
                values = new Double[items.length];

                // With a multiplier, each entry is scaled the same way as the displayed values, so
                // that `setSelectedItem` in `work` can match them.
                for (int i = 0; i < items.length; i++)
                    values[i] = Math2.doubleMul(items[i], d);
            }

            result = new JComboBox(values);

            NumberFormat nf = NumberFormat.getInstance(ReportApplet.getInstance().options.locale);
            nf.setGroupingUsed(false);

            if (style.getConstraint(Style.Constraint.DoublePrecision) != null)
                nf.setMaximumFractionDigits(((Integer) style.getConstraint(Style.Constraint.DoublePrecision)).intValue());

            NumberFormatter formatter = new NumberFormatter(nf);
            // Typed values are parsed by a number formatter like the plain double field, with the
            // same precision and bounds.
            FormattedTextComboBoxEditor editor = new FormattedTextComboBoxEditor(formatter);
            ((JComboBox) result).setEditor(editor);

            // Bounds are scaled as well, matching the scaled entries.
            Double minv = (Double) style.getConstraint(Style.Constraint.DoubleMinimum);
            Double maxv = (Double) style.getConstraint(Style.Constraint.DoubleMaximum);

            if (multiplier != null) {
                double d = multiplier.doubleValue();

                if (minv != null)
                    minv = Math2.doubleMul(minv, d);
                if (maxv != null)
                    maxv = Math2.doubleMul(maxv, d);
            }

            formatter.setValueClass(java.lang.Double.class);

            if (minv != null)
                formatter.setMinimum(minv);
            if (maxv != null)
                formatter.setMaximum(maxv);

            formatter.setCommitsOnValidEdit(true);

            Object obj = style.getConstraint(Style.Constraint.ChoiceEditable);

            ((JComboBox) result).setEditable((obj != null) && obj.equals(Boolean.TRUE));

            break;
        }

        case ChoiceInteger: {
            Object[] items = (Object[]) style.getConstraint(Style.Constraint.ChoiceValues);
            Double multiplier = (Double) style.getConstraint(Style.Constraint.Multiplier);
            Integer[] values;

            // As for doubles, the array must really be an `Integer[]` when there is no multiplier.
            if (multiplier == null)
                values = (Integer[]) items;
            else {
                double d = multiplier.doubleValue();
                values = new Integer[items.length];

                for (int i = 0; i < items.length; i++)
                    values[i] = Math2.integerMul(items[i], d);
            }

            result = new JComboBox(values);

            NumberFormat integerFormat = NumberFormat.getIntegerInstance(ReportApplet.getInstance().options.locale);
            integerFormat.setGroupingUsed(false);

            NumberFormatter integerFormatter = new NumberFormatter(integerFormat);

            // The integer formatter is attached through the combo's editor, so typed values follow
            // the same integer bounds as a plain field.
            FormattedTextComboBoxEditor editor = new FormattedTextComboBoxEditor(integerFormatter);
            ((JComboBox) result).setEditor(editor);

            Integer minv = (Integer) style.getConstraint(Style.Constraint.IntegerMinimum);
            Integer maxv = (Integer) style.getConstraint(Style.Constraint.IntegerMaximum);

            if (multiplier != null) {
                double d = multiplier.doubleValue();

                if (minv != null)
                    minv = Math2.integerMul(minv, d);
                if (maxv != null)
                    maxv = Math2.integerMul(maxv, d);
            }

            integerFormatter.setValueClass(java.lang.Integer.class);

            if (minv != null)
                integerFormatter.setMinimum(minv);
            if (maxv != null)
                integerFormatter.setMaximum(maxv);

            integerFormatter.setCommitsOnValidEdit(true);

            Object obj = style.getConstraint(Style.Constraint.ChoiceEditable);

            ((JComboBox) result).setEditable((obj != null) && obj.equals(Boolean.TRUE));

            break;
        }

        // Color panels share the one chooser dialog made with this dialog, in the configured
        // locale.
        case Color: {
            ColorChooserPanel choose = new ColorChooserPanel(colorChooserDialog,
                                                             ReportApplet.getInstance().options.locale);
            choose.setBorder(new BevelBorder(BevelBorder.LOWERED));

            result = choose;

            break;
        }

        // Image panels get only the locale and a lowered bevel border.
        case ImageStream: {
            ImageChooserPanel choose = new ImageChooserPanel(ReportApplet.getInstance().options.locale);
            choose.setBorder(new BevelBorder(BevelBorder.LOWERED));

            result = choose;

            break;
        }

        // Uses the shared yes/no strings, so the index meaning is the same for every boolean
        // style.
        case BooleanYesNo:
            result = new JComboBox(yesNo);

            break;

        case Dialog: {
            try {
                // The panel class is named by the `DialogPanel` constraint and is built through a
                // constructor taking an AWT `Dialog` and a `Locale`, with this dialog as owner.
                result = (DialogPanel) Class
                                                .forName((String) style.getConstraint(Style.Constraint.DialogPanel))
                                                .getConstructor(new Class[] {java.awt.Dialog.class, Locale.class})
                                                .newInstance(new Object[] {this, ReportApplet.getInstance().options.locale});
            } catch (Exception e) {
                // Any failure to load or build the panel is rethrown as a `NullPointerException`
                // carrying the original exception as its cause.
                NullPointerException n = new NullPointerException();
                n.initCause(e);
                throw n;
            }
            result.setBorder(new BevelBorder(BevelBorder.LOWERED));

            break;
        }

        case Internal: {
            log.log(Level.WARNING, "Internal style");

            break;
        }

        }

        // Caches the result, so the editor for a style is built only the first time it is
        // requested.
        compsMap.put(style, result);

        return result;
    }

    /**
     * Turns a field or combo value into an `Integer`. Null stays null; other numbers are
     * truncated, so 7.9 gives 7; anything else is parsed from its string, and text that fails to
     * parse gives null after a FINEST log.
     */
    private Integer objectToInteger(Object obj) {
        if (obj == null)
            return null;

        Integer i = null;

        if (obj instanceof Integer)
            i = (Integer) obj;
        else if (obj instanceof Number)
            i = new Integer(((Number) obj).intValue());
        else
            try {
                // Parsing the string form covers values typed into editable combos. For example,
                // "42" gives 42, while "4.2" fails and gives null.
                i = new Integer(obj.toString());
            } catch (Throwable t) {
                log.log(Level.FINEST, "Can't convert to integer (" + obj + ')', t);
            }

        return i;
    }

    /**
     * Converts like `objectToInteger`, but to `Double`: other numbers are widened with
     * `doubleValue`, and strings are parsed. For example, "2.5" gives 2.5, and text that cannot be
     * parsed gives null.
     */
    private Double objectToDouble(Object obj) {
        if (obj == null)
            return null;

        Double d = null;

        if (obj instanceof Double)
            d = (Double) obj;
        else if (obj instanceof Number)
            d = new Double(((Number) obj).doubleValue());
        else
            try {
                // A failed parse is logged at FINEST only, and the apply pass then skips the
                // write.
                d = new Double(obj.toString());
            } catch (Throwable t) {
                log.log(Level.FINEST, "Can't convert to Double (" + obj + ')', t);
            }

        return d;
    }
}
