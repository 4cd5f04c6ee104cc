/*
 * Builds a modal list picker: the constructor creates the list through getMainContentPane, adds
 * hook buttons and controls, and sizes the window to at least 400 by 400. Each work call resets
 * the result, optionally sorts the values, loads them into the list and shows the dialog, which
 * blocks until selectValue or escapeAction hides it. The field selectedValues carries the outcome
 * from those handlers back to work. The prevModel field lets a repeated call with equal values
 * keep the user's previous selection.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.metamodel.NameComparator;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.component.ButtonsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal picker of values of one type; MetaObjects are shown and sorted by name, other values by
 * their text. work() returns the chosen values, or null on cancel.
 */
public class SelectValuesForm<T> extends EscapeDialog {
    /**
     * Created in getMainContentPane; an override of that method must still assign it, because the
     * constructor, selectionChange and work use it.
     */
    private JList myJList = null;
    private JButton selectButton;
    /**
     * Null until Select is used; reinit and escapeAction reset it so that work returns null on
     * cancel.
     */
    private T[] selectedValues = null;
    private final Class<T> type;
    private Comparator<? super T> comparator;
    /**
     * Model from the previous work call, compared with the new one to decide whether the selection
     * survives.
     */
    private ImmutableListModel prevModel;

    /**
     * A picker of MetaObjects.
     */
    @SuppressWarnings("unchecked")
    public SelectValuesForm(Frame aParent) {
        this((Class<T>) MetaObject.class, aParent, null, null, null);
    }

    /**
     * @param comparator sorting of work(..., sort = true); null: by name or text
     * @param renderer   cell renderer; null: the name or text
     * @param title      title until work() sets its own
     */
    @SuppressWarnings("unchecked")
    public SelectValuesForm(Class<T> type, Window aParent, Comparator<? super T> comparator, ListCellRenderer<? super T> renderer,
            String title) {
        super(aParent, title, ModalityType.APPLICATION_MODAL);
        this.type = type;
        // Without an explicit comparator, MetaObject types sort by name and others by
        // String.valueOf text, so the integers 10 and 9 sort as "10" before "9".
        this.comparator = comparator != null ? comparator : MetaObject.class.isAssignableFrom(type)
                ? (Comparator<? super T>) new NameComparator<MetaObject>(MetaObject.class) : Comparator.comparing(String::valueOf);

        ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());

        selectButton = new JButton(bundle.getString("button.select"));
        JButton btnCancel = new JButton(bundle.getString("button.cancel"));

        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectValue();
            }
        });

        btnCancel.addActionListener(getEscapeAction());

        getContentPane().setLayout(new BorderLayout(3, 3));

        // Must run before the renderer is set, since it is what creates myJList.
        getContentPane().add(getMainContentPane(), BorderLayout.CENTER);
        if (renderer != null) {
            myJList.setCellRenderer(renderer);
        }

        ButtonsPanel buttonsPanel = new ButtonsPanel();

        // Hook buttons are added before Select and Cancel.
        AbstractButton[] additionalButtons = getAdditionalButtons();
        if( additionalButtons != null ) {
            for( AbstractButton additionalButton : additionalButtons) {
                buttonsPanel.addButton(additionalButton);
            }
        }
        
        buttonsPanel.addButton(selectButton);
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.addButton(btnCancel);

        Component additionalControls = getAdditionalControls();
        JPanel southPanel;

        // Extra controls sit above the buttons in a nested panel; otherwise the buttons panel
        // alone fills the south edge.
        if( additionalControls != null ) {
            JPanel panelAllControls = new JPanel(new BorderLayout());
            panelAllControls.add(additionalControls, BorderLayout.CENTER);
            panelAllControls.add(buttonsPanel, BorderLayout.SOUTH);
            southPanel = panelAllControls;
        }
        else {
            southPanel = buttonsPanel;
        }

        getContentPane().add(southPanel, BorderLayout.SOUTH);

        // Enter triggers Select, but only while selectionChange keeps the button enabled.
        getRootPane().setDefaultButton(selectButton);

        pack();

        setSize(Math.max(getWidth(), 400), Math.max(getHeight(), 400));
        setLocationRelativeTo(getOwner());
    }

    protected Component getMainContentPane() {
        myJList = new JList();
        myJList.setBackground(Color.LIGHT_GRAY);

        JScrollPane scrollPane = new JScrollPane(myJList);

        myJList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, value instanceof MetaObject ? ((MetaObject) value).getName() : value,
                        index, isSelected, cellHasFocus);
            }
        });

        myJList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                selectionChange();
            }
        });

        MouseListener mouseListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A double click selects only when some row is selected, matching the Select
                // button's enabled state.
                if( e.getClickCount() == 2 ) {
                    if( isSelectEnable() ) {
                        selectValue();
                    }
                }
            }
        };

        myJList.addMouseListener(mouseListener);
        
        return scrollPane;
    }

    protected Component getAdditionalControls() {
        return null;
    }

    protected AbstractButton[] getAdditionalButtons() {
        return null;
    }

    protected void selectValue() {
        // Stored before hiding so that the blocked setVisible in work returns with the choice
        // available.
        selectedValues = getCurrentSelectedValues();

        setVisible(false);
    }

    protected void selectionChange() {
        selectButton.setEnabled(isSelectEnable());
    }

    protected boolean isSelectEnable() {
        int selIndex = myJList.getSelectedIndex();

        // getSelectedIndex returns -1 with no selection.
        return selIndex >= 0;
    }

    @SuppressWarnings("unchecked")
    protected T[] getCurrentSelectedValues() {
        // If the list holds anything other than the picker's type, arraycopy throws ArrayStoreException.
        Object[] objs = myJList.getSelectedValues();
        // Array.newInstance gives an array whose runtime type is T[], so callers can use it as a
        // typed array.
        T[] values = (T[]) Array.newInstance(type, objs.length);
        System.arraycopy(objs, 0, values, 0, objs.length );

        return values;
    }

    @Override
    public void escapeAction() {
        selectedValues = null;

        setVisible(false);
    }

    public T[] work(java.util.List<? extends T> values, String title, int selectionMode, boolean sort) {
        reinit();

        setTitle(title);

        if( sort ) {
            // Sorts the caller's list in place, so the list must be modifiable.
            Collections.sort(values, comparator);
        }

        ImmutableListModel nextModel = new ImmutableListModel(values);
        // Indices are captured before setModel, which clears the selection, and restored only when
        // the new model equals the previous one.
        int[] selIndexes = myJList.getSelectedIndices();
        myJList.setModel(nextModel);
        myJList.setSelectionMode(selectionMode);

        if( nextModel.equals(prevModel) ) {
            myJList.setSelectedIndices(selIndexes);
        }

        prevModel = nextModel;

        // Syncs the Select button with the selection just restored or cleared.
        selectionChange();

        setVisible(true);

        return selectedValues;
    }

    public T[] work(T[] values, String title, int selectionMode, boolean sort) {
        reinit();

        setTitle(title);

        if( sort ) {
            Arrays.sort(values, comparator);
        }

        // The selection is kept by leaving an equal model in place instead of restoring indices;
        // Arrays.sort above reorders the caller's array.
        ImmutableListModel nextModel = new ImmutableListModel((Object[]) values);

        if( !nextModel.equals(prevModel) ) {
            myJList.setModel(nextModel);
        }

        myJList.setSelectionMode(selectionMode);
        
        prevModel = nextModel;

        setVisible(true);

        return selectedValues;
    }

    /**
     * Called first in each work call so an earlier result never leaks into the next one.
     */
    protected void reinit() {
        selectedValues = null;
    }
}
