package com.galsavex.wc.swing.component.filteredlist;

/**
 * A pick list of KeyValueText entries.
 */
public class KeyValueTextModelData extends FilteredListModelPair<KeyValueText> {
}
