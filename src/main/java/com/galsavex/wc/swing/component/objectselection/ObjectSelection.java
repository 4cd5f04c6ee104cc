/*
 * Shows the two sides of an ObjectSelectionModel in two lists with move and reorder buttons
 * between them. The lists read the model through SideModel adapters, which ask it for sizes and
 * entries on demand. The buttons and double clicks only call the model's move methods, and the
 * model reports its inserts and removals back through ModelListener, which turns them into list
 * events. Selection changes in either list go to the selected listeners with this panel as source.
 */
package com.galsavex.wc.swing.component.objectselection;

import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Two lists side by side: double click or the arrow buttons move the chosen values between the
 * left (available) and the right (selected) list; up and down reorder the right list when the
 * model supports it.
 */
public class ObjectSelection<T> extends JPanel {

    /**
     * The model read by both list adapters; protected so subclasses can set it before calling
     * init.
     */
    protected ObjectSelectionModel<T> model;

    private SideModel leftModel;
    private SideModel rightModel;
    private JList leftList;
    private JList rightList;
    private JButton upButton;
    private JButton downButton;
    private List<ValueChangeListener2<T>> selectedListeners = new ArrayList<ValueChangeListener2<T>>();
    private ObjectSelectionListener modelListener = new ModelListener();

    /**
     * For subclasses that set model themselves and then call init.
     */
    protected ObjectSelection() {
    }

    public ObjectSelection(ObjectSelectionModel<T> model) {
        this(model, null, null);
    }

    public ObjectSelection(ObjectSelectionModel<T> model, String leftTitle, String rightTitle) {
        this.model = model;
        init(leftTitle, rightTitle);
    }

    /**
     * Needs model set: it registers the listener on it and reads isSupportSort for the sort
     * buttons.
     */
    protected void init(String leftTitle, String rightTitle) {
        setLayout(new GridBagLayout());
        leftModel = new SideModel(true);
        rightModel = new SideModel(false);
        leftList = new JList(leftModel);
        rightList = new JList(rightModel);
        // From here on the model's insert and remove reports reach the two lists.
        model.addListener(modelListener);

        JButton toRight = new JButton(">");
        JButton toLeft = new JButton("<");
        upButton = new JButton("\u2191");
        downButton = new JButton("\u2193");
        toRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveRight();
            }
        });
        toLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveLeft();
            }
        });
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The same index array handed to the model is then used to reselect the rows.
                int[] indexes = rightList.getSelectedIndices();
                model.moveUp(indexes);
                rightList.setSelectedIndices(indexes);
            }
        });
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int[] indexes = rightList.getSelectedIndices();
                model.moveDown(indexes);
                rightList.setSelectedIndices(indexes);
            }
        });
        leftList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    moveRight();
            }
        });
        rightList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    moveLeft();
            }
        });
        // Both lists report to the same set of selected listeners.
        leftList.addListSelectionListener(new SelectionTracker(leftList));
        rightList.addListSelectionListener(new SelectionTracker(rightList));
        // Up and down follow isSupportSort; they are refreshed only here and in setModel.
        updateSortButtons();

        // One column of buttons, as many rows as needed, 2 pixels apart.
        JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
        buttons.add(toRight);
        buttons.add(toLeft);
        buttons.add(upButton);
        buttons.add(downButton);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        c.gridx = 0;
        add(titled(leftList, leftTitle), c);
        c.gridx = 2;
        add(titled(rightList, rightTitle), c);
        // The button column gets no extra width and no stretch, so the two lists share the spare
        // space equally.
        c.gridx = 1;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        add(buttons, c);
    }

    private static JComponent titled(JList list, String title) {
        JPanel panel = new JPanel(new BorderLayout());
        // Without a title only the scrolled list is shown.
        if (title != null)
            panel.add(new JLabel(title), BorderLayout.NORTH);
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        return panel;
    }

    private void updateSortButtons() {
        boolean sort = model.isSupportSort();
        upButton.setEnabled(sort);
        downButton.setEnabled(sort);
    }

    private void moveRight() {
        int[] indexes = leftList.getSelectedIndices();
        // An empty selection calls nothing on the model.
        if (indexes.length > 0)
            model.moveRight(indexes);
    }

    private void moveLeft() {
        int[] indexes = rightList.getSelectedIndices();
        if (indexes.length > 0)
            model.moveLeft(indexes);
    }

    public ObjectSelectionModel<T> getModel() {
        return model;
    }

    public void setModel(ObjectSelectionModel<T> model) {
        this.model.removeListener(modelListener);
        this.model = model;
        model.addListener(modelListener);
        // Selections are cleared before the lists are told, so no selected index points past the
        // new model's sizes.
        leftList.clearSelection();
        rightList.clearSelection();
        // The adapters read from the field, so one contents-changed event each is enough to show
        // the new model.
        leftModel.changed();
        rightModel.changed();
        updateSortButtons();
    }

    public List<T> getRightValues() {
        // A copy of the right side in model order; later moves do not change it.
        List<T> result = new ArrayList<T>(model.getRightSize());
        for (int i = 0; i < model.getRightSize(); i++)
            result.add(model.getRight(i));
        return result;
    }

    public List<T> getLeftValues() {
        List<T> result = new ArrayList<T>(model.getLeftSize());
        for (int i = 0; i < model.getLeftSize(); i++)
            result.add(model.getLeft(i));
        return result;
    }

    /**
     * Told with the value last selected in either list, or null when the selection is emptied.
     */
    public void addSelectedListener(ValueChangeListener2<T> listener) {
        selectedListeners.add(listener);
    }

    public void removeSelectedListener(ValueChangeListener2<T> listener) {
        selectedListeners.remove(listener);
    }

    private class SelectionTracker implements ListSelectionListener {

        private JList list;

        private SelectionTracker(JList list) {
            this.list = list;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void valueChanged(ListSelectionEvent e) {
            // Waits until a mouse drag or other adjusting selection ends, so listeners are told
            // once per finished change.
            if (e.getValueIsAdjusting())
                return;
            // JList gives the value at the smallest selected index, or null when nothing is
            // selected.
            T value = (T) list.getSelectedValue();
            for (ValueChangeListener2<T> listener : new ArrayList<ValueChangeListener2<T>>(selectedListeners))
                listener.valueChanged(ObjectSelection.this, value);
        }
    }

    private class SideModel extends AbstractListModel {

        /**
         * Chooses which side of the model this adapter shows.
         */
        private boolean left;

        private SideModel(boolean left) {
            this.left = left;
        }

        @Override
        public int getSize() {
            return left ? model.getLeftSize() : model.getRightSize();
        }

        @Override
        public Object getElementAt(int index) {
            return left ? model.getLeft(index) : model.getRight(index);
        }

        private void changed() {
            // Integer.MAX_VALUE as the end covers every row, whatever the new size is.
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }

        private void inserted(int position) {
            fireIntervalAdded(this, position, position);
        }

        /** indexes ascending, positions before the removal. */
        private void removed(int[] indexes) {
            // Fired from the highest index down so each event's index is still valid: for [1, 3],
            // row 3 goes first, since removing row 1 first would leave the old row 3 at 2.
            for (int i = indexes.length - 1; i >= 0; i--)
                fireIntervalRemoved(this, indexes[i], indexes[i]);
        }
    }

    private class ModelListener implements ObjectSelectionListener {

        @Override
        public void insertLeft(int position) {
            // Each report becomes one event on the matching side, with the model's own positions.
            leftModel.inserted(position);
        }

        @Override
        public void insertRight(int position) {
            rightModel.inserted(position);
        }

        @Override
        public void removeLeft(int[] indexes) {
            leftModel.removed(indexes);
        }

        @Override
        public void removeRight(int[] indexes) {
            rightModel.removed(indexes);
        }
    }
}
