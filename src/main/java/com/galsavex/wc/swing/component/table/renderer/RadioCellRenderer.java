/*
 * Draws a table cell as a centred radio button whose checked state comes from the cell value,
 * reusing this one component for every cell. Each call resets the border and colours, applies the
 * selection styling and then the focus styling, and finally sets the checked state.
 */
package com.galsavex.wc.swing.component.table.renderer;

import com.galsavex.wc.swing.component.table.container.RadioContainer;
import com.galsavex.wc.util.Parameter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class RadioCellRenderer extends JRadioButton implements TableCellRenderer {

    private static final Color selectionColor = new Color(0x9abde6);
    private static final Color    focusColor  = new Color(0x274383);

    private LineBorder focusBorder      = new LineBorder(Color.yellow);
    private LineBorder unfocusBorder    = new LineBorder(Color.white);

    public RadioCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);       
        this.setBackground(Color.white);
        this.setBorderPainted(true);
    }

    public Component getTableCellRendererComponent(JTable tab,
            Object comp,
            boolean selected,
            boolean focused,
            int row,
            int column) {
        // The border and colours are reset on every call because one instance paints all cells;
        // without this, a focused cell's yellow border would carry over to the next cell drawn.
        this.setBorder(unfocusBorder);
        if (selected) {
            this.setBackground(selectionColor);
            this.setForeground(Color.yellow);
        }else{
            this.setBackground(Color.white);
            this.setForeground(Color.black);
        }

        // Focus is applied after selection, so a focused cell shows the dark focus background even
        // when it is also selected.
        if(focused){
            this.setBackground(focusColor);                   
            this.setBorder(focusBorder);
        }
        // A Parameter's value is cast to Boolean and unboxed; any other value is cast to
        // RadioContainer without a check.
        if(comp instanceof Parameter){
            this.setSelected((Boolean)((Parameter)comp).getValue());
        }else{
            this.setSelected(((RadioContainer)comp).getValue());
        }
        return this; 
    }

}
