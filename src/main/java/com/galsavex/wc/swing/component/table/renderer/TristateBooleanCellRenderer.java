/*
 * Shows a table cell as a centred three-state check box. The shared component is restyled for
 * selection and then for focus, and its state is then set from the cell value.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.swing.component.TristateCheckBox;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class TristateBooleanCellRenderer extends TristateCheckBox implements TableCellRenderer {

    private static final Color selectionColor = new Color(0x9abde6);
    private static final Color focusColor = new Color(0x274383);

    private LineBorder focusBorder = new LineBorder(Color.yellow);
    private LineBorder unfocusBorder = new LineBorder(Color.white);

    public TristateBooleanCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
        this.setBackground(Color.white);
    }

    public Component getTableCellRendererComponent(JTable tab,
            Object comp,
            boolean selected,
            boolean focused,
            int row,
            int column) {
        // The border is reset first because the same instance paints every cell; only the focused
        // cell gets the yellow border.
        this.setBorder(unfocusBorder);
        if (selected) {
            this.setBackground(selectionColor);
            this.setForeground(Color.yellow);
        } else {
            this.setBackground(Color.white);
            this.setForeground(Color.black);
        }

        // Focus overrides the selection background, so the focused cell always shows the dark
        // colour.
        if (focused) {
            this.setBackground(focusColor);
            this.setBorder(focusBorder);
        }
        // The cell value is cast to State without a check, so a value of another type throws
        // ClassCastException.
        this.setState((State)comp);
        return this;
    }

}
