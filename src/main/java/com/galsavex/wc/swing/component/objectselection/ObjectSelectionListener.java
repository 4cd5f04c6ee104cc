/*
 * Declares the callbacks through which a selection model reports entries inserted at one position
 * or removed at a set of indexes, for each side.
 */
package com.galsavex.wc.swing.component.objectselection;

/**
 * Told of entries inserted into or removed from the left and right lists of a selection model.
 */
public interface ObjectSelectionListener {

    void insertLeft(int position);

    void insertRight(int position);

    void removeLeft(int[] indexes);

    void removeRight(int[] indexes);
}
