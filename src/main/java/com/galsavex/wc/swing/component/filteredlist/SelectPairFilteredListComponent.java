/*
 * Gives the base class a new, empty KeyValueTextModelData as its model.
 */
package com.galsavex.wc.swing.component.filteredlist;

/**
 * Picks a key of KeyValueText pairs; the pairs are given by init.
 */
public class SelectPairFilteredListComponent extends AbstractSelectPairFilteredListComponent<KeyValueText> {

    public SelectPairFilteredListComponent() {
        super(new KeyValueTextModelData());
    }
}
