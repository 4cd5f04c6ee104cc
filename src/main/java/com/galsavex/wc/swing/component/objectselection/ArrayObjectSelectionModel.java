/*
 * Keeps a fixed list of values and divides their positions between two index lists, left and
 * right. Moving an item moves only its index, never the value. A move removes the given positions
 * from one list, fires one removal with those positions, then appends each taken index to the
 * other list and fires an insertion at its new last position.
 */
package com.galsavex.wc.swing.component.objectselection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArrayObjectSelectionModel<T> extends ObjectSelectionModelSupportSort<T> {

    private List<T>       values;
    private List<Integer> left;
    private List<Integer> right;

    public ArrayObjectSelectionModel(T... values) {
        this(Collections.<Integer>emptyList(), Arrays.asList(values));
    }

    public ArrayObjectSelectionModel(List<Integer> rightIndexes, T... values) {
        this(rightIndexes, Arrays.asList(values));
    }

    /**
     * rightIndexes is copied, so later changes to the caller's list do not reach the model; e.g. 4
     * values with rightIndexes [2] give right [2] and left [0, 1, 3].
     */
    public ArrayObjectSelectionModel(List<Integer> rightIndexes, List<T> values) {
        this.values = values;
        if (rightIndexes == null)
            rightIndexes = Collections.emptyList();
        right = new ArrayList<Integer>(rightIndexes);
        // Only a capacity hint, but if rightIndexes has more entries than values it is negative
        // and ArrayList throws IllegalArgumentException.
        left = new ArrayList<Integer>(this.values.size() - rightIndexes.size());
        for (int i = 0; i < this.values.size(); i++) {
            if (!rightIndexes.contains(i))
                left.add(i);
        }
    }

    @Override
    protected T removeRight(int position) {
        // position is an int, so List.remove(int) removes by position and returns the stored value
        // index, which is then looked up in values.
        return values.get(right.remove(position));
    }

    @Override
    protected void addRight(int position, T value) {
        // indexOf stores the first equal position, so equal duplicate values map to the same
        // index.
        right.add(position, values.indexOf(value));
    }

    @Override
    public void moveRight(int[] indexes) {
        int[] buffer = new int[indexes.length];
        // Removing from the highest position down keeps lower positions valid, which assumes
        // indexes ascending; e.g. left [0, 1, 3] with indexes [0, 2] removes 3 then 0, giving
        // buffer [0, 3] and left [1].
        for (int i = indexes.length - 1; i >= 0; i--) {
            int index = indexes[i];
            buffer[i] = left.remove(index);
        }
        fireRemoveLeft(indexes);

        // Taken items are appended to right in their original order, one insertRight per item.
        for (int index : buffer) {
            right.add(index);
            fireInsertRight(right.size() - 1);
        }
    }

    @Override
    public void moveLeft(int[] indexes) {
        int[] buffer = new int[indexes.length];
        // Same high-to-low removal as moveRight, applied to right.
        for (int i = indexes.length - 1; i >= 0; i--) {
            int index = indexes[i];
            buffer[i] = right.remove(index);
        }
        fireRemoveRight(indexes);

        for (int index : buffer) {
            left.add(index);
            fireInsertLeft(left.size() - 1);
        }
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
        return values.get(right.get(index));
    }

    @Override
    public T getLeft(int index) {
        return values.get(left.get(index));
    }

    @Override
    public List<Integer> getRightIndexes() {
        // Read-only views backed by the live lists, so they reflect later moves.
        return Collections.unmodifiableList(right);
    }

    @Override
    public List<Integer> getLeftIndexes() {
        return Collections.unmodifiableList(left);
    }
}
