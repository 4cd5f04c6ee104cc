/*
 * CRS with no coordinate system or datum; the writer emits it as SC_TREENODE_CRS holding only its
 * aliases.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

public class SC_TreeNodeCRS extends SC_CRS {
    public SC_TreeNodeCRS(final SC_CrsId crsId, final String name,
                          final String[] aliases, final String remarks,
                          final String scope, final SC_CrsId parentId,
                          boolean print, boolean test) {
        super(crsId, name, aliases, remarks, scope, parentId, print, test);
    }
}
