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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal picker for MetaObjects. work() returns the chosen values, or null on cancel.
 */
public class SelectValuesForm extends EscapeDialog {
    private JList myJList = null;
    private JButton selectButton;
    private MetaObject[] selectedValues = null;
    private NameComparator<MetaObject> comparator = new NameComparator<MetaObject>(MetaObject.class);
    private ImmutableListModel prevModel;

    public SelectValuesForm(Frame aParent) {
        super(aParent, true);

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

        getContentPane().add(getMainContentPane(), BorderLayout.CENTER);

        ButtonsPanel buttonsPanel = new ButtonsPanel();

        // These hooks run from this constructor. Overrides therefore run before the subclass's
        // field initializers, so they must set up the fields they use themselves.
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

        // Enter triggers Select.
        getRootPane().setDefaultButton(selectButton);

        pack();

        // The dialog is at least 400x400, even when its packed size is smaller.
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
                // The list must hold only MetaObjects, because each cell shows getName() and the
                // cast fails for any other type.
                return super.getListCellRendererComponent(list, ((MetaObject)value).getName(), index, isSelected, cellHasFocus);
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
                // A double click selects the values, but only when a row is selected.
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
        selectedValues = getCurrentSelectedValues();

        // Hiding the dialog releases the modal setVisible(true) in work(), which then returns
        // selectedValues.
        setVisible(false);
    }

    protected void selectionChange() {
        selectButton.setEnabled(isSelectEnable());
    }

    protected boolean isSelectEnable() {
        int selIndex = myJList.getSelectedIndex();

        return selIndex >= 0;
    }

    protected MetaObject[] getCurrentSelectedValues() {
        // If the list holds anything other than MetaObjects, arraycopy throws ArrayStoreException.
        Object[] objs = myJList.getSelectedValues();
        MetaObject[] values = new MetaObject[objs.length];
        System.arraycopy(objs, 0, values, 0, objs.length );

        return values;
    }

    @Override
    public void escapeAction() {
        // Cancel makes work() return null.
        selectedValues = null;

        setVisible(false);
    }

    public MetaObject[] work(java.util.List<? extends MetaObject> values, String title, int selectionMode, boolean sort) {
        // Clears the previous result so it cannot be returned again.
        reinit();

        setTitle(title);

        if( sort ) {
            // Sorts the caller's list in place.
            Collections.sort(values, comparator);
        }

        ImmutableListModel nextModel = new ImmutableListModel(values);
        // Read before setModel, because a new model clears the selection. The selection is
        // restored only when the new model equals the previous one, so reopening the same list
        // keeps the earlier choice.
        int[] selIndexes = myJList.getSelectedIndices();
        myJList.setModel(nextModel);
        myJList.setSelectionMode(selectionMode);

        if( nextModel.equals(prevModel) ) {
            myJList.setSelectedIndices(selIndexes);
        }

        prevModel = nextModel;

        // Brings the Select button in line with the restored or empty selection.
        selectionChange();

        setVisible(true);

        return selectedValues;
    }

    public MetaObject[] work(MetaObject[] values, String title, int selectionMode, boolean sort) {

        setTitle(title);

        if( sort ) {
            // Sorts the caller's array in place.
            Arrays.sort(values, comparator);
        }

        ImmutableListModel nextModel = new ImmutableListModel((Object[]) values);

        // When the new model equals the previous one, the current model and its selection stay as
        // they are.
        if( !nextModel.equals(prevModel) ) {
            myJList.setModel(nextModel);
        }

        myJList.setSelectionMode(selectionMode);
        
        prevModel = nextModel;

        setVisible(true);

        return selectedValues;
    }

    protected void reinit() {
        selectedValues = null;
    }
}
