/*
 * Modal picker over a DefaultListModel of meta objects, each shown by its getName. work refills
 * the list with the non-null objects whose getMetaObjectType equals the type fixed in the
 * constructor, clears the previous result and runs the modal work. onClosing records the result
 * before it notifies the close listeners, so a listener can already read getSelected. The event's
 * command tells "ok" from "cancel".
 */
package com.galsavex.wc.swing.dialog.metaobject;

import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Offers meta objects of one type (others given are left out), shown by name, for picking one or
 * several. The close listeners are told when the dialog closes; getSelected is then the pick, or
 * null when it was cancelled.
 */
public class SelectMetaObjectsDialog<T extends MetaObject> extends EscapeDialogExt {

    private final int metaObjectType;
    private final DefaultListModel<T> items = new DefaultListModel<T>();
    private final JList<T> list = new JList<T>(items);
    private final List<ActionListener> closeListeners = new ArrayList<ActionListener>();
    /**
     * Result of the last close. It is null before any close, after work resets it and after a
     * cancel; otherwise it is a copy of the selected values, which may be empty.
     */
    private List<T> selected;

    public SelectMetaObjectsDialog(Window owner, int metaObjectType, String title, boolean multiSelection) {
        super(owner, title, true);
        this.metaObjectType = metaObjectType;
        // In single mode the result is still a list, holding at most one element.
        list.setSelectionMode(multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                : ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean isSelected, boolean focus) {
                // Passes the name instead of the object, so the default renderer shows it as text;
                // the cast holds because the model only contains T, which extends MetaObject.
                return super.getListCellRendererComponent(l, ((MetaObject) value).getName(), index, isSelected, focus);
            }
        });
        JPanel content = new JPanel(new BorderLayout());
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(350, 300));
        content.add(scroll, BorderLayout.CENTER);
        setContent(content);
        pack();
        setLocationRelativeTo(owner);
    }

    public void addCloseListener(ActionListener listener) {
        closeListeners.add(listener);
    }

    public void removeCloseListener(ActionListener listener) {
        closeListeners.remove(listener);
    }

    /**
     * Offers the objects of the dialog's type and shows the dialog.
     */
    public void work(List<? extends T> objects) {
        items.clear();
        for (T o : objects) {
            // Nulls and objects of another type are dropped; the dialog opens even when nothing is
            // left.
            if (o != null && o.getMetaObjectType() == metaObjectType)
                items.addElement(o);
        }
        // Cleared before showing, so a result from an earlier run is never read as this run's
        // result.
        selected = null;
        work();
    }

    @Override
    protected void onClosing() {
        // Set before super.onClosing and before the listeners fire; an OK with nothing selected
        // gives an empty list, not null.
        selected = isOkResult() ? new ArrayList<T>(list.getSelectedValuesList()) : null;
        super.onClosing();
        ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, isOkResult() ? "ok" : "cancel");
        // A copy lets a listener remove itself while being notified.
        for (ActionListener l : new ArrayList<ActionListener>(closeListeners))
            l.actionPerformed(e);
    }

    public List<T> getSelected() {
        return selected;
    }
}
