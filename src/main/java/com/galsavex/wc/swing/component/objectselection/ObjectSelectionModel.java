/*
 * Defines what a two-list chooser relies on: the size and entries of each side, moving entries
 * between sides, optional reordering of the right side, and listeners that are told of each
 * change.
 */
package com.galsavex.wc.swing.component.objectselection;

/**
 * Two lists of values: the left one holds what may be chosen, the right one what is chosen.
 */
public interface ObjectSelectionModel<T> {

    void addListener(ObjectSelectionListener listener);

    void removeListener(ObjectSelectionListener listener);

    int getLeftSize();

    int getRightSize();

    T getLeft(int index);

    T getRight(int index);

    /** Moves the left entries at the ascending indexes to the end of the right list. */
    void moveRight(int[] indexes);

    /** Moves the right entries at the ascending indexes to the end of the left list. */
    void moveLeft(int[] indexes);

    /** Whether the right list may be reordered by moveUp and moveDown. */
    boolean isSupportSort();

    void moveUp(int[] indexes);

    void moveDown(int[] indexes);
}
