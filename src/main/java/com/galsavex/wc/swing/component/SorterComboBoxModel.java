/*
 * Shows the elements of a wrapped list model in comparator order without copying them. A lazily
 * built list maps each view position to a model index, and reads go through it. Edits and
 * selection are passed to the wrapped model when it is a combo box model; otherwise they throw
 * UnsupportedOperationException. A listener on the wrapped model keeps the mapping in step with
 * added and removed elements and refires each change at its view position.
 */
package com.galsavex.wc.swing.component;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.Nullable;

public class SorterComboBoxModel extends AbstractListModel implements MutableComboBoxModel {
    private ListModel listModel;
    @Nullable
    private ComboBoxModel comboBoxModel = null;
    @Nullable
    private MutableComboBoxModel mutableComboBoxModel = null;
    /**
     * Maps each view position to a model index; null until getIndexes first needs it.
     */
    private List<Integer> indexes = null;

    private Comparator<Object> comparator;
    private SubComparator subComparator;

    public SorterComboBoxModel(Comparator<?> comparator, ListModel listModel) {
        this.listModel = listModel;
        this.comparator = (Comparator<Object>) comparator;
        if (listModel instanceof ComboBoxModel) {
            comboBoxModel = (ComboBoxModel) listModel;
            if (listModel instanceof MutableComboBoxModel) {
                mutableComboBoxModel = (MutableComboBoxModel) listModel;
            }
        }
        subComparator = new SubComparator(this.comparator);
        this.listModel.addListDataListener(new MyListDataListener());
    }

    /**
     * Built once from 0..n-1 sorted by element value, then kept current by insertIndex and
     * removeIndex rather than rebuilt.
     */
    protected List<Integer> getIndexes() {
        if (indexes != null)
            return indexes;
        indexes = new LinkedList<Integer>();
        for (int i = 0; i < listModel.getSize(); i++)
            indexes.add(i);
        Collections.sort(indexes, subComparator);
        return indexes;
    }

    /**
     * The size comes from the wrapped model, not from the mapping.
     */
    public int getSize() {
        return listModel.getSize();
    }

    public Object getElementAt(int index) {
        int modelIndex = view2model(index);
        return listModel.getElementAt(modelIndex);
    }

    private int view2model(int index) {
        return getIndexes().get(index);
    }

    private int model2view(int index) {
        return getIndexes().indexOf(index);
    }

    public void addElement(Object o) {
        if (mutableComboBoxModel == null)
            throw new UnsupportedOperationException();
        mutableComboBoxModel.addElement(o);
    }

    public void removeElement(Object o) {
        if (mutableComboBoxModel == null)
            throw new UnsupportedOperationException();
        mutableComboBoxModel.removeElement(o);
    }

    public void insertElementAt(Object o, int index) {
        if (mutableComboBoxModel == null)
            throw new UnsupportedOperationException();
        // The index is not used: the element is added to the wrapped model, and the comparator
        // decides its place in the view.
        addElement(o);
    }

    public void removeElementAt(int index) {
        // The view index is turned into a model index before it is passed on.
        int modelIndex = view2model(index);
        if (mutableComboBoxModel == null)
            throw new UnsupportedOperationException();
        mutableComboBoxModel.removeElementAt(modelIndex);
    }

    public void setSelectedItem(Object o) {
        if (comboBoxModel == null)
            throw new UnsupportedOperationException();
        comboBoxModel.setSelectedItem(o);
    }

    public Object getSelectedItem() {
        if (comboBoxModel == null)
            throw new UnsupportedOperationException();
        return comboBoxModel.getSelectedItem();
    }

    /**
     * Puts a newly added model index at its sorted view position and raises mapped indexes at or
     * above it by one. The wrapped model has already shifted them by added, the count of new
     * indexes from this one up that are not mapped yet. Returns that view position.
     */
    private int insertIndex(int index, int added) {
        //найти место
        int viewIndex = -1;
        List indexes = getIndexes();
        boolean inserted = false;
        for (int i = 0; i < indexes.size(); i++) {
            int i1 = (Integer) indexes.get(i);
            int t = subComparator.compareSub(index, i1 >= index ? i1 + added : i1);
            // The test is strictly less than zero, so a new element goes after existing equal
            // ones; if no element is greater, it is appended below.
            if (!inserted && t < 0) {
                // Inserting at i moves the element that was there to i + 1, and the next pass
                // visits it and shifts it like the rest.
                indexes.add(i, index);
                viewIndex = i;
                inserted = true;
            } else {
                if (i1 >= index)
                    indexes.set(i, i1 + 1);
            }
        }
        if (viewIndex == -1) {
            viewIndex = indexes.size();
            indexes.add(index);
        }
        return viewIndex;
    }

    private int removeIndex(int index) {
        // A mapping built later already lacks the element, so the model index is returned as is.
        if (indexes == null)
            return index;
        int viewIndex = model2view(index);
        List indexes = getIndexes();
        boolean removed = false;
        for (int i = 0; i < indexes.size(); i++) {
            int i1 = (Integer) indexes.get(i);
            if (!removed && i1 == index) {
                indexes.remove(i);
                // Stepping back after the removal keeps the next element from being skipped.
                i--;
                removed = true;
            } else {
                if (i1 >= index)
                    indexes.set(i, i1 - 1);
            }
        }
        return viewIndex;
    }

    private class MyListDataListener implements ListDataListener {

        /**
         * Handles the range one model index at a time from the lowest upward, firing a single-row
         * event for each, so either order works: ends 2 and 4 give 2, 3, 4.
         */
        public void intervalAdded(ListDataEvent event) {
            int index1 = event.getIndex0();
            int index2 = event.getIndex1();
            int l = index2 - index1;
            int count = Math.abs(l) + 1;
            // A mapping built now already includes the new elements, so only their positions are
            // looked up.
            boolean mapped = indexes != null;
            for (int i = 0; i < count; i++) {
                int index = Math.min(index1, index2) + i;
                // With ends 2 and 4, index 2 is placed with added 3, index 3 with 2 and index 4
                // with 1. Each placement has already raised the mapped indexes above it once.
                int viewIndex = mapped ? insertIndex(index, count - i) : model2view(index);
                fireIntervalAdded(this, viewIndex, viewIndex);
            }
        }

        public void intervalRemoved(ListDataEvent event) {
            int index1 = event.getIndex0();
            int index2 = event.getIndex1();
            int l = index2 - index1;
            int count = Math.abs(l) + 1;
            // Removal runs from index1 toward index0. With ends 2 and 4 it removes 4, then 3, then
            // 2, so each index still to remove lies below those already gone and keeps its number.
            int step = (l == 0) ? 0 : l / Math.abs(l);
            for (int i = 0; i < count; i++) {
                int viewIndex = removeIndex(index2 - step * i);
                fireIntervalRemoved(this, viewIndex, viewIndex);
            }
        }

        public void contentsChanged(ListDataEvent event) {
            // The change is refired with indexes -1, -1 instead of being mapped, and the mapping
            // is not re-sorted.
            fireContentsChanged(this, -1, -1);
        }

    }

    private class SubComparator implements Comparator<Integer> {
        private Comparator<Object> comparator;

        private SubComparator(Comparator<Object> comparator) {
            this.comparator = comparator;
        }

        /**
         * The arguments are positions in the mapping. getIndexes fills the mapping with 0..n-1
         * right before sorting, so during that sort a position equals its model index.
         */
        public int compare(Integer a, Integer b) {
            return compareSub(getIndexes().get(a), getIndexes().get(b));
        }

        /**
         * Takes model indexes directly and compares the elements stored at them.
         */
        public int compareSub(Integer a, Integer b) {
            Object va = getValue(a);
            Object vb = getValue(b);
            return comparator.compare(va, vb);
        }

        private Object getValue(int index) {
            return listModel.getElementAt(index);
        }
    }
}
