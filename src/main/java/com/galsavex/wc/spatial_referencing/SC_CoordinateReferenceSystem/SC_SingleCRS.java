/*
 * Base for CRSs that own one coordinate system and one datum. The setters are protected, so
 * subclasses can offer narrower typed setters over the same fields. clone copies both parts
 * deeply, and fullEquals extends the inherited comparison to them with null-aware checks.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Datum;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystem;

public abstract class SC_SingleCRS extends SC_CRS {

    private CS_CoordinateSystem coordinateSystem;
    private CD_Datum datum;

    protected SC_SingleCRS(SC_CrsId crsId, String name,
                           String[] aliases, String remarks,
                           String scope, CS_CoordinateSystem coordinateSystem,
                           CD_Datum datum, SC_CrsId parentId, boolean print, boolean test) {
        super(crsId, name, aliases, remarks, scope, parentId, print, test);
        setCoordinateSystem(coordinateSystem);
        setDatum(datum);
    }

    public CS_CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    protected void setCoordinateSystem(CS_CoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
    }

    public CD_Datum getDatum() {
        return datum;
    }

    protected void setDatum(CD_Datum datum) {
        this.datum = datum;
    }

    /**
     * Gives the copy its own clones of the coordinate system and datum, so changing one CRS does
     * not affect the other. Both fields must be non-null here, because clone is called on them
     * directly.
     */
    @Override
    public Object clone()
            throws CloneNotSupportedException {
        SC_SingleCRS clone = (SC_SingleCRS) super.clone();
        clone.coordinateSystem = (CS_CoordinateSystem) coordinateSystem.clone();
        clone.datum = (CD_Datum) datum.clone();
        return clone;
    }

    /**
     * Runs the inherited comparison first, then checks the coordinate system and the datum with
     * their own fullEquals; a pair counts as equal when both sides are null.
     */
    @Override
    public boolean fullEquals(Object obj) {
        if (!(obj instanceof SC_SingleCRS))
            return false;
        SC_SingleCRS singleCRS = (SC_SingleCRS) obj;
        return super.fullEquals(singleCRS) &&
                ((coordinateSystem == null && singleCRS.coordinateSystem == null) ||
                        (coordinateSystem != null && coordinateSystem.fullEquals(singleCRS.coordinateSystem))) &&
                ((datum == null && singleCRS.datum == null) ||
                        (datum != null && datum.fullEquals(singleCRS.datum)));

    }

}
