/*
 * Keeps both sides in ArrayLists and fires listener events after each change: one per value for
 * appends, and one index array for removals. Moving between sides removes the chosen entries,
 * reports their old indexes, and appends them in their old order to the other side, which reports
 * one insert per value. The sort support reorders the right list through removeRight and addRight.
 */
package com.galsavex.wc.swing.component.objectselection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the values of both lists itself; values may be added to the left list and all cleared.
 */
public class SimpleObjectSelectionModel<T> extends ObjectSelectionModelSupportSort<T> {

    private List<T> left = new ArrayList<T>();
    private List<T> right = new ArrayList<T>();

    public SimpleObjectSelectionModel() {
    }

    /**
     * Either list may be null for empty.
     */
    public SimpleObjectSelectionModel(Collection<T> left, Collection<T> right) {
        if (left != null)
            this.left.addAll(left);
        if (right != null)
            this.right.addAll(right);
    }

    public void clear() {
        // The index arrays are built before the lists are cleared, so listeners learn every old
        // position; an empty side fires nothing.
        int[] l = range(left.size());
        int[] r = range(right.size());
        left.clear();
        right.clear();
        if (l.length > 0)
            fireRemoveLeft(l);
        if (r.length > 0)
            fireRemoveRight(r);
    }

    private static int[] range(int size) {
        int[] result = new int[size];
        for (int i = 0; i < size; i++)
            result[i] = i;
        return result;
    }

    /**
     * Each value is appended and reported at its new last position, one event per value.
     */
    public void addLeft(Collection<T> values) {
        for (T value : values) {
            left.add(value);
            fireInsertLeft(left.size() - 1);
        }
    }

    public void addRight(Collection<T> values) {
        for (T value : values) {
            right.add(value);
            fireInsertRight(right.size() - 1);
        }
    }

    /**
     * Returns a copy, so changing it leaves the model unchanged.
     */
    public List<T> getLeftValues() {
        return new ArrayList<T>(left);
    }

    public List<T> getRightValues() {
        return new ArrayList<T>(right);
    }

    @Override
    protected T removeRight(int position) {
        return right.remove(position);
    }

    @Override
    protected void addRight(int position, T value) {
        right.add(position, value);
    }

    @Override
    public List<Integer> getRightIndexes() {
        // Positions 0 to size - 1; for example, three right entries give [0, 1, 2].
        return range(right.size(), 0);
    }

    @Override
    public List<Integer> getLeftIndexes() {
        return range(left.size(), 0);
    }

    /** Positions of the entries in their own list. */
    private static List<Integer> range(int size, int from) {
        List<Integer> result = new ArrayList<Integer>(size);
        for (int i = 0; i < size; i++)
            result.add(from + i);
        return result;
    }

    @Override
    public void moveRight(int[] indexes) {
        // Removing from the last index down keeps the smaller indexes valid, and inserting at 0
        // restores their order. Indexes [1, 3] on [a, b, c, d] take d, then b, and give [b, d].
        // This needs the indexes in ascending order.
        List<T> moved = new ArrayList<T>(indexes.length);
        for (int i = indexes.length - 1; i >= 0; i--)
            moved.add(0, left.remove(indexes[i]));
        // Listeners are told of the removal by the old indexes before the values are appended and
        // reported one by one.
        fireRemoveLeft(indexes);
        addRight(moved);
    }

    @Override
    public void moveLeft(int[] indexes) {
        // Same steps as moveRight, with the sides swapped.
        List<T> moved = new ArrayList<T>(indexes.length);
        for (int i = indexes.length - 1; i >= 0; i--)
            moved.add(0, right.remove(indexes[i]));
        fireRemoveRight(indexes);
        addLeft(moved);
    }

    @Override
    public int getRightSize() {
        return right.size();
    }

    @Override
    public int getLeftSize() {
        return left.size();
    }

    @Override
    public T getRight(int index) {
        return right.get(index);
    }

    @Override
    public T getLeft(int index) {
        return left.get(index);
    }
}
