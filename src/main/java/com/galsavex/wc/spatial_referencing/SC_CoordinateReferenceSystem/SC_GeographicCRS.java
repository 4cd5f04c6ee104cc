/*
 * Geographic CRS whose typed accessors narrow the inherited coordinate system to an ellipsoidal
 * one and the inherited datum to a geodetic one. The constructor takes the general types, so the
 * narrowing holds only if callers pass matching objects.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Datum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_GeodeticDatum;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystem;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;

public class SC_GeographicCRS extends SC_SingleCRS {
    public SC_GeographicCRS(SC_CrsId id, String name, String[] aliases,
                            String remarks, String abbriviation, CS_CoordinateSystem coordinateSystem,
                            CD_Datum datum, SC_CrsId parentId, boolean print, boolean test) {
        super(id, name, aliases, remarks, abbriviation, coordinateSystem,
                datum, parentId, print, test);
    }

    public void setEllipsoidalCS(CS_EllipsoidalCS ellipsoidalCoordinateSystem) {
        setCoordinateSystem(ellipsoidalCoordinateSystem);
    }

    /**
     * Throws ClassCastException if the coordinate system was built as a non-ellipsoidal type.
     */
    public CS_EllipsoidalCS getEllipsoidalCS() {
        return (CS_EllipsoidalCS) getCoordinateSystem();
    }

    public void setGeodeticDatum(CD_GeodeticDatum gd) {
        setDatum(gd);
    }

    public CD_GeodeticDatum getGeodeticDatum() {
        // Throws ClassCastException if the stored datum is not a geodetic datum.
        return (CD_GeodeticDatum) getDatum();
    }
}
