/*
 * A DefaultComboBoxModel with two constructors, an empty one and one taking initial items.
 */
package com.galsavex.wc.swing;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model whose items may be added and removed (addAll, removeAllElements and the
 * like); the first item added is selected.
 */
public class MutableComboBoxModelImpl<T> extends DefaultComboBoxModel<T> {

    public MutableComboBoxModelImpl() {
    }

    /**
     * The array's items go into the model in order, and the first one becomes the selection.
     */
    public MutableComboBoxModelImpl(T[] items) {
        super(items);
    }
}
