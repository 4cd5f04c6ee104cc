/*
 * A CRS defined relative to another CRS, which keeps that base CRS only as a name string on top of
 * the inherited coordinate system and datum; fullEquals adds that name to the inherited
 * comparison.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Datum;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystem;

public class SC_DerivedCRS extends SC_GeneralDerivedCRS {
    /**
     * Written by the XML writer as the baseCrsName attribute, and only when it is non-null.
     */
    private String baseCrsName;

    public SC_DerivedCRS(SC_CrsId id, String name, String[] aliases,
                         String remarks, String abbreviation, CS_CoordinateSystem cs,
                         CD_Datum datum, String baseCrsName, SC_CrsId parentId, boolean print, boolean test) {
        super(id, name, aliases, remarks, abbreviation, cs, datum, parentId, print, test);
        setBaseCrsName(baseCrsName);
    }

    public String getBaseCrsName() {
        return baseCrsName;
    }

    public void setBaseCrsName(String baseCrsName) {
        this.baseCrsName = baseCrsName;
    }

    /**
     * True only when the inherited comparison holds and the base names match; two null names count
     * as equal, while a single null does not.
     */
    @Override
    public boolean fullEquals(Object obj) {
        if (!(obj instanceof SC_DerivedCRS))
            return false;
        SC_DerivedCRS derivedCRS = (SC_DerivedCRS) obj;
        return super.fullEquals(obj) &&
                ((baseCrsName == null && derivedCRS.baseCrsName == null) ||
                        (baseCrsName != null && baseCrsName.equals(derivedCRS.baseCrsName)));
    }
}
