/*
 * Abstract layer between single CRSs and derived CRS types; it adds no state and forwards every
 * constructor argument to SC_SingleCRS unchanged.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Datum;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystem;

public abstract class SC_GeneralDerivedCRS extends SC_SingleCRS {
    protected SC_GeneralDerivedCRS(SC_CrsId id, String name, String[] aliases, String remarks,
                                   String abbreviation, CS_CoordinateSystem cs, CD_Datum datum,
                                   SC_CrsId parentId, boolean print, boolean test) {
        super(id, name, aliases, remarks, abbreviation, cs, datum, parentId, print, test);
    }
}
