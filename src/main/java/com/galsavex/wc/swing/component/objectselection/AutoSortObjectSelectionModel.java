/*
 * Wraps another ObjectSelectionModel and shows its left and/or right list in Comparator order
 * without reordering the wrapped model. Each sorted side keeps a list mapping view position to
 * base position. Getters, moves and events are translated through that list, and an unsorted side
 * passes straight through. Change events from the wrapped model arrive in
 * MyObjectSelectionListener, which updates the mapping and re-fires them to this model's listeners
 * in view positions.
 */
package com.galsavex.wc.swing.component.objectselection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AutoSortObjectSelectionModel<T> extends AbstractObjectSelectionModel<T> {

    private ObjectSelectionModel<T>                         model;
    private Comparator<T>                                   comparator;
    /**
     * Null when the right side is unsorted; otherwise entry i is the base index of the item shown
     * at view position i.
     */
    private List<Integer>                                   right               = null;
    private AutoSortObjectSelectionModel<T>.SubComparator    rightComparator     = null;
    private List<Integer>                                   left                = null;
    private AutoSortObjectSelectionModel<T>.SubComparator    leftComparator      = null;

    public AutoSortObjectSelectionModel(ObjectSelectionModel<T> wrappedModel, Comparator<T> comparator, boolean sortLeft, boolean sortRight) {
        this.model = wrappedModel;
        this.comparator = comparator;
        wrappedModel.addListener(new MyObjectSelectionListener());
        if (sortLeft) {
            left = new ArrayList<Integer>();
            leftComparator = new SubComparator(true, left);
        }
        if (sortRight) {
            right = new ArrayList<Integer>();
            rightComparator = new SubComparator(false, right);
        }
        initSort();
    }

    /**
     * Fills each mapping with base order and sorts it; e.g. right base items [c, a, b] give [0, 1,
     * 2], sorted to [1, 2, 0].
     */
    private void initSort() {
        if (right != null) {
            int i = 0;
            while (i < model.getRightSize()) {
                right.add(i++);
            }
            Collections.sort(right, rightComparator);
        }
        if (left != null) {
            int i = 0;
            while (i < model.getLeftSize()) {
                left.add(i++);
            }
            Collections.sort(left, leftComparator);
        }
    }

    @Override
    public int getRightSize() {
        return model.getRightSize();
    }

    @Override
    public int getLeftSize() {
        return model.getLeftSize();
    }

    @Override
    public void moveUp(int[] indexes) {
        model.moveUp(indexes);
    }

    @Override
    public void moveDown(int[] indexes) {
        model.moveDown(indexes);
    }

    @Override
    public boolean isSupportSort() {
        // Reports no sort support while the right side is auto-sorted; otherwise defers to the
        // wrapped model.
        if (right != null)
            return false;
        return model.isSupportSort();
    }

    @Override
    public T getRight(int index) {
        if (right != null)
            index = right.get(index);
        return model.getRight(index);
    }

    @Override
    public T getLeft(int index) {
        if (left != null)
            index = left.get(index);
        return model.getLeft(index);
    }

    /**
     * Maps view positions to base positions and sorts them, so the wrapped model receives
     * ascending positions; e.g. mapping [1, 2, 0] and view [0, 2] give [1, 0], sorted to [0, 1].
     */
    private int[] view2base(List<Integer> indexes, int[] sourceIndexes) {
        if (indexes == null)
            return sourceIndexes;
        int[] viewIndexes = new int[sourceIndexes.length];
        for (int i = 0; i < sourceIndexes.length; i++) {
            viewIndexes[i] = indexes.get(sourceIndexes[i]);
        }
        Arrays.sort(viewIndexes);
        return viewIndexes;
    }

    /**
     * Reverse lookup by indexOf, a linear scan per entry; the result is also sorted ascending.
     */
    private int[] base2view(List<Integer> indexes, int[] viewIndexes) {
        if (indexes == null)
            return viewIndexes;
        int[] sourceIndexes = new int[viewIndexes.length];
        for (int i = 0; i < viewIndexes.length; i++) {
            sourceIndexes[i] = indexes.indexOf(viewIndexes[i]);
        }
        Arrays.sort(sourceIndexes);
        return sourceIndexes;
    }

    @Override
    public void moveRight(int[] sourceIndexes) {
        sourceIndexes = view2base(left, sourceIndexes);
        model.moveRight(sourceIndexes);
    }

    @Override
    public void moveLeft(int[] sourceIndexes) {
        sourceIndexes = view2base(right, sourceIndexes);
        model.moveLeft(sourceIndexes);
    }

    /**
     * Requires a sorted left side (left non-null); reads base items directly, in view order.
     */
    public List<T> getSortedLeft() {
        List<T> result = new ArrayList<T>(left.size());
        for (Integer index : left) {
            result.add(model.getLeft(index));
        }
        return result;
    }

    public List<T> getSortedRight() {
        List<T> result = new ArrayList<T>(right.size());
        for (Integer index : right) {
            result.add(model.getRight(index));
        }
        return result;
    }

    private class MyObjectSelectionListener implements ObjectSelectionListener {

        /**
         * base2view runs first, so view positions are computed against the mapping as it was
         * before removal. sourceRemoveIndexes must be ascending for binarySearch.
         */
        private int[] removeIndexes(List<Integer> indexes, int[] sourceRemoveIndexes) {
            int[] viewIndexes = base2view(indexes, sourceRemoveIndexes);
            for (int i = 0; i < indexes.size(); i++) {
                Integer selfValue = indexes.get(i);
                int index = Arrays.binarySearch(sourceRemoveIndexes, selfValue);
                if (index >= 0) {
                    // The entry's base item was removed, so it is dropped; i-- keeps the next
                    // entry from being skipped.
                    indexes.remove(i--);
                    continue;
                }
                // A miss returns -(insertion point)-1, so index+1 is minus the count of removed
                // base indexes below the entry; e.g. removed [1, 3] and entry 4 give -3, then -2,
                // and the entry becomes 2.
                index = index + 1;
                if (index == 0) 
                    continue;
                indexes.set(i, selfValue + index);
            }
            return viewIndexes;
        }

        /**
         * Returns the view position where the new base index was placed.
         */
        private int insertIndex(List<Integer> indexes, int value, SubComparator comparator) {
            Integer shift;
            int i;
            int pos = -1;
            for (i = 0; i < indexes.size(); i++) {
                shift = indexes.get(i);
                // The wrapped model already holds the new item, so stored base indexes at or above
                // value move up by one before any comparison.
                if (shift >= value) {
                    shift++;
                }
                indexes.set(i, shift);
                // The first entry whose item is not smaller wins, so the new item lands before
                // equal items; e.g. mapping [2, 0, 1] and new base 1 first become [3, 0, 2].
                if (pos < 0 && comparator.compareSub(value, shift) <= 0) {
                    pos = i;
                }
            }
            // No entry compared not smaller, so the item is appended at the end.
            if (pos < 0)
                pos = i;
            indexes.add(pos, value);
            return pos;
        }

        @Override
        public void removeRight(int[] indexes) {
            if (right == null) {
                fireRemoveRight(indexes);
                return;
            }
            // The removal is re-fired with view positions, not base ones.
            int[] viewIndexes = removeIndexes(right, indexes);
            fireRemoveRight(viewIndexes);
        }

        @Override
        public void insertRight(int position) {
            if (right == null) {
                fireInsertRight(position);
                return;
            }
            int viewIndex = insertIndex(right, position, rightComparator);
            fireInsertRight(viewIndex);
        }

        @Override
        public void removeLeft(int[] indexes) {
            if (left == null) {
                fireRemoveLeft(indexes);
                return;
            }
            int[] viewIndexes = removeIndexes(left, indexes);            
            fireRemoveLeft(viewIndexes);
        }

        @Override
        public void insertLeft(int position) {
            if (left == null) {
                fireInsertLeft(position);
                return;
            }
            int viewIndex = insertIndex(left, position, leftComparator);
            fireInsertLeft(viewIndex);
        }
    }

    /**
     * Orders base indexes by the items they denote on one side of the wrapped model.
     */
    private class SubComparator implements Comparator<Integer> {

        private boolean      sortLeft;
        private List<Integer>  indexes;

        private SubComparator(boolean sortLeft, List<Integer> indexes) {
            this.sortLeft = sortLeft;
            this.indexes = indexes;
        }

        @Override
        public int compare(Integer o1, Integer o2) {
            // the compared values are base indexes; the sorted list itself changes while sorting
            T v1 = getValue(o1);
            T v2 = getValue(o2);
            return comparator.compare(v1, v2);
        }

        public int compareSub(Integer o1, Integer o2) {
            T v1 = getValue(o1);
            T v2 = getValue(o2);
            return comparator.compare(v1, v2);
        }

        /**
         * Reads the wrapped model, not this wrapper, so index is a base index.
         */
        private T getValue(int index) {
            T result;
            if (sortLeft)
                result = model.getLeft(index);
            else
                result = model.getRight(index);
            return result;
        }
    }
}
