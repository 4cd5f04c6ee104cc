/*
 * Implements moveUp and moveDown for the right list by swapping each chosen entry with its
 * neighbour through the abstract removeRight and addRight, telling listeners of the removal and
 * then of the insertion. Subclasses supply the storage. The indexes array is rewritten in place
 * with the new positions, so the caller can reselect the moved entries.
 */
package com.galsavex.wc.swing.component.objectselection;

import java.util.List;

/**
 * A model whose right list may be reordered: moving is done by taking an entry out and putting it
 * back one place higher or lower.
 */
public abstract class ObjectSelectionModelSupportSort<T> extends AbstractObjectSelectionModel<T> {

    protected abstract T removeRight(int position);

    protected abstract void addRight(int position, T value);

    public abstract List<Integer> getRightIndexes();

    public abstract List<Integer> getLeftIndexes();

    @Override
    public boolean isSupportSort() {
        return true;
    }

    /**
     * indexes ascending; an entry already at the top, or blocked by a moved entry above it, stays.
     */
    @Override
    public void moveUp(int[] indexes) {
        // An entry at or above top cannot move. For example, [0, 2, 3] leaves 0, moves 2 to 1 and
        // 3 to 2, and gives [0, 1, 2], while [0, 1] stays as it is.
        int top = 0;
        for (int i = 0; i < indexes.length; i++) {
            int index = indexes[i];
            if (index <= top) {
                top = index + 1;
                continue;
            }
            T value = removeRight(index);
            fireRemoveRight(index);
            addRight(index - 1, value);
            fireInsertRight(index - 1);
            indexes[i] = index - 1;
            top = index;
        }
    }

    /**
     * indexes ascending; an entry already at the bottom, or blocked by a moved entry below it,
     * stays.
     */
    @Override
    public void moveDown(int[] indexes) {
        // Walks from the bottom so that moving a lower entry does not shift the entries still to
        // move. With five entries, [1, 4] keeps 4, moves 1 to 2, and gives [2, 4].
        int bottom = getRightSize() - 1;
        for (int i = indexes.length - 1; i >= 0; i--) {
            int index = indexes[i];
            if (index >= bottom) {
                bottom = index - 1;
                continue;
            }
            T value = removeRight(index);
            fireRemoveRight(index);
            addRight(index + 1, value);
            fireInsertRight(index + 1);
            indexes[i] = index + 1;
            bottom = index;
        }
    }
}
