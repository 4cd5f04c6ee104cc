/*
 * Static helpers for Swing screens. They fix column and component sizes and derive fonts. They
 * turn edits of text fields, calendar boxes and combo boxes into calls of one value listener. They
 * also place a bordered message popup over a component and lay a hidden wait label over a
 * component. The only state is per component: wrapWaitLabel stores its label in a client property
 * of the wrapped component, and showWaitLabel and hideWaitLabel read it back from there. Those two
 * therefore act only on a component that went through wrapWaitLabel first.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.OverlayLayout;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

/**
 * Helpers of the procedure screens: fonts, fixed sizes, column widths, value listeners, a wait
 * label over a component and a message popup.
 */
public class SwingUtil {

    /**
     * Client property key under which wrapWaitLabel stores the label on the wrapped component and
     * setWaitLabelVisible finds it again.
     */
    private static final String WAIT_LABEL = "SwingUtil.waitLabel";

    private SwingUtil() {
    }

    public enum ColumnWidthType {
        /** The column keeps the width. */
        CONST,
        /** The width is a weight: such columns share the rest of the table width. */
        PROPORTIONAL
    }

    /**
     * One entry for setColumnsWidth, pairing a column index with a width and how to apply it.
     */
    public static class ColumnWidth {
        /**
         * Index into the table's column model, so in view order; an index at or past the column
         * count is skipped.
         */
        private final int column;
        /**
         * Pixels for a CONST column; for a PROPORTIONAL column, the preferred width the table
         * starts its resizing from.
         */
        private final int width;
        private final ColumnWidthType type;

        public ColumnWidth(int column, int width, ColumnWidthType type) {
            this.column = column;
            this.width = width;
            this.type = type;
        }
    }

    /**
     * CONST columns get a fixed width; PROPORTIONAL ones their width as preferred width and
     * resize with the table.
     */
    public static void setColumnsWidth(JTable table, ColumnWidth[] widths) {
        TableColumnModel columns = table.getColumnModel();
        for (ColumnWidth cw : widths) {
            // Only indexes at or past the column count are skipped, so one array can serve tables
            // with fewer columns; a negative index still reaches getColumn.
            if (cw.column >= columns.getColumnCount())
                continue;
            TableColumn column = columns.getColumn(cw.column);
            if (cw.type == ColumnWidthType.CONST) {
                // Setting min, max and preferred to the same value keeps the user and the table's
                // resize mode from changing the column; CONST 80 gives 80/80/80.
                column.setMinWidth(cw.width);
                column.setMaxWidth(cw.width);
                column.setPreferredWidth(cw.width);
            } else {
                // Minimum and maximum stay as they were, so the table may stretch or shrink this
                // column from the preferred width.
                column.setPreferredWidth(cw.width);
            }
        }
    }

    /**
     * Calls the listener with the new value whenever the value of the component changes: the text
     * of a text component (the date of a CalendarComboBox) or the selected item of a combo box.
     */
    @SuppressWarnings("unchecked")
    public static void installValueChangeListener(final JComponent component, final ValueChangeListener2 listener) {
        // A calendar reports its date, not its text, and it reports from two sources: its action
        // events and every edit of its document.
        if (component instanceof CalendarComboBox) {
            final CalendarComboBox calendar = (CalendarComboBox) component;
            calendar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    listener.valueChanged(component, calendar.getDate());
                }
            });
            // The anonymous subclass overrides value(), so the document listener passes getDate()
            // where a plain text component would pass getText().
            calendar.getDocument().addDocumentListener(new TextListener(calendar, listener) {
                protected Object value() {
                    return calendar.getDate();
                }
            });
        } else if (component instanceof JTextComponent) {
            ((JTextComponent) component).getDocument().addDocumentListener(new TextListener(component, listener));
        } else if (component instanceof JComboBox) {
            ((JComboBox) component).addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // A combo box fires DESELECTED for the old item and SELECTED for the new one;
                    // only the latter passes, so one change gives one call and clearing the
                    // selection gives none.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        listener.valueChanged(component, e.getItem());
                }
            });
        } else {
            // Any other component type is refused here; a null component also ends here and fails
            // on getClass() with a NullPointerException.
            throw new IllegalArgumentException("No value of " + component.getClass().getName());
        }
    }

    /**
     * Reports the component's value after every document event; replacing text can arrive as a
     * remove followed by an insert, so the listener may see the value in between.
     */
    private static class TextListener implements DocumentListener {
        private final JComponent component;
        private final ValueChangeListener2 listener;

        private TextListener(JComponent component, ValueChangeListener2 listener) {
            this.component = component;
            this.listener = listener;
        }

        /**
         * The base version casts to JTextComponent, so a subclass wrapping anything else must
         * override this method.
         */
        protected Object value() {
            return ((JTextComponent) component).getText();
        }

        @SuppressWarnings("unchecked")
        private void changed() {
            listener.valueChanged(component, value());
        }

        public void insertUpdate(DocumentEvent e) {
            changed();
        }

        public void removeUpdate(DocumentEvent e) {
            changed();
        }

        /**
         * Attribute-only changes also report, passing the unchanged value again.
         */
        public void changedUpdate(DocumentEvent e) {
            changed();
        }
    }

    /**
     * The font with the given style and size; null keeps the font's own bold, italic, name or
     * size.
     */
    public static Font setFont(Font font, String name, Boolean bold, Boolean italic, Integer size) {
        // The existing style bits are kept and only the named bit changes: a BOLD|ITALIC font with
        // bold false gives 3 & ~1 = ITALIC, and italic null leaves that bit untouched.
        int style = font.getStyle();
        if (bold != null)
            style = bold ? style | Font.BOLD : style & ~Font.BOLD;
        if (italic != null)
            style = italic ? style | Font.ITALIC : style & ~Font.ITALIC;
        return new Font(name != null ? name : font.getName(), style, size != null ? size : font.getSize());
    }

    /**
     * Sets the changed font on the component (see setFont(Font, ...)).
     */
    public static void setFont(JComponent component, String name, Boolean bold, Boolean italic, Integer size) {
        component.setFont(setFont(component.getFont(), name, bold, italic, size));
    }

    public static Font setFontSize(Font font, int size) {
        // The float cast matters: deriveFont(float) sets the size and keeps the style, while
        // deriveFont(int) would take the number as a style.
        return font.deriveFont((float) size);
    }

    public static void fixComponentSize(JComponent component, int width, int height) {
        Dimension d = new Dimension(width, height);
        component.setMinimumSize(d);
        component.setPreferredSize(d);
        component.setMaximumSize(d);
    }

    /**
     * The larger width and the larger height of the two.
     */
    public static Dimension max(Dimension a, Dimension b) {
        // For example, (100, 20) and (80, 30) give (100, 30); neither argument is changed.
        return new Dimension(Math.max(a.width, b.width), Math.max(a.height, b.height));
    }

    /**
     * The window of the component; the component itself when it is one.
     */
    public static Window getWindowForComponent(Component component) {
        // A null component gives null instead of failing.
        if (component == null)
            return null;
        if (component instanceof Window)
            return (Window) component;
        return SwingUtilities.getWindowAncestor(component);
    }

    /**
     * The icon from a class path resource of the class, null when there is none.
     */
    public static ImageIcon loadImageIcon(Class<?> clazz, String path) {
        // Class.getResource resolves a relative path against the class's package and a leading
        // slash from the class path root; a missing resource gives null rather than a broken icon.
        URL url = clazz.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }

    /**
     * A bordered message over the middle of the owner, shown by its show().
     */
    public static Popup createMessagePopup(Component owner, String message) {
        JLabel label = new JLabel(message, SwingConstants.CENTER);
        label.setOpaque(true);
        label.setBackground(new Color(0xffffe1));
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(10, 20, 10, 20)));
        Dimension size = label.getPreferredSize();
        // The label is centred in owner coordinates first: an owner of 400x300 and a label of
        // 200x40 give (100, 130); a label wider than the owner gives a negative x.
        Point p = new Point((owner.getWidth() - size.width) / 2, (owner.getHeight() - size.height) / 2);
        // PopupFactory takes screen coordinates, so the point is moved from owner space to the
        // screen before the popup is made.
        SwingUtilities.convertPointToScreen(p, owner);
        return PopupFactory.getSharedInstance().getPopup(owner, label, p.x, p.y);
    }

    /**
     * A panel holding the component with a hidden wait label over it; showWaitLabel and
     * hideWaitLabel on the component turn the label on and off.
     */
    public static JComponent wrapWaitLabel(JComponent component, String text) {
        JPanel wrapper = new JPanel();
        // OverlayLayout stacks the two children in the same area, and the centre alignments set on
        // both put their centres together.
        wrapper.setLayout(new OverlayLayout(wrapper));
        JLabel label = new JLabel(text, SwingConstants.CENTER);
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        label.setAlignmentY(Component.CENTER_ALIGNMENT);
        // The label starts hidden, so the wrapped component shows normally until showWaitLabel is
        // called.
        label.setVisible(false);
        JPanel labelPanel = new JPanel(new BorderLayout());
        // Not opaque, so the panel itself paints nothing over the component behind it.
        labelPanel.setOpaque(false);
        labelPanel.add(label, BorderLayout.CENTER);
        component.setAlignmentX(Component.CENTER_ALIGNMENT);
        component.setAlignmentY(Component.CENTER_ALIGNMENT);
        // Added first, so the label panel is first in the z-order and is painted above the
        // component.
        wrapper.add(labelPanel);
        wrapper.add(component);
        // Stored on the inner component, not on the wrapper, so show/hide calls take the component
        // the caller already holds.
        component.putClientProperty(WAIT_LABEL, label);
        return wrapper;
    }

    public static void showWaitLabel(JComponent component) {
        setWaitLabelVisible(component, true);
    }

    public static void hideWaitLabel(JComponent component) {
        setWaitLabelVisible(component, false);
    }

    private static void setWaitLabelVisible(JComponent component, boolean visible) {
        Object label = component.getClientProperty(WAIT_LABEL);
        // A component never passed to wrapWaitLabel has no such property, and the call then does
        // nothing.
        if (label instanceof JLabel) {
            ((JLabel) label).setVisible(visible);
            // The component is hidden while the label shows, so the label alone fills the wrapper
            // instead of being drawn over live content.
            component.setVisible(!visible);
            // Visibility changes alter the wrapper's layout, so it is revalidated and repainted
            // through getParent(), which is the wrapper.
            component.getParent().revalidate();
            component.getParent().repaint();
        }
    }
}
