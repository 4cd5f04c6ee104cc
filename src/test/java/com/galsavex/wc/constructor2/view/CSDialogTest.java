/*
 * Drives the coordinate systems dialog's private methods by reflection on a real dialog, so both
 * tests are skipped without a display. The first test shows a geographic system in the property
 * panel and then commits with no next system. It then checks that the ellipsoid's semi-major axis,
 * its inverse flattening and the prime meridian's longitude come back exactly, so the round trip
 * through the text fields loses no digits. The second test checks that a system whose axis
 * abbreviation changed after a clone was taken is not found in a list holding that clone.
 */
package com.galsavex.wc.constructor2.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Ellipsoid;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_GeodeticDatum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_PrimeMeridian;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_SecondDefiningParameter;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystemAxis;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The coordinate systems dialog shows a system's parameters and, when another row is selected,
 * writes the fields back into it. Needs a display.
 */
class CSDialogTest {

    @Test
    void showingAndLeavingASystemKeepsItsParameters() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Values with many decimal places, such as 6378137.456 and 2.33722917, would come back
        // different if the fields rounded them before writing back.
        CD_Ellipsoid ellipsoid = new CD_Ellipsoid(null, null, null, null, 6378137.456,
                new CD_SecondDefiningParameter.InverseFlattening(298.257223563));
        SC_GeographicCRS crs = new SC_GeographicCRS(new SC_CrsId(7), "WGS", null, null, null,
                new CS_EllipsoidalCS(null, null, null, null, null),
                new CD_GeodeticDatum(null, null, null, null, null, null, null, null, ellipsoid,
                        new CD_PrimeMeridian(null, null, null, null, 2.33722917)), null, false, false);
        // Made with no owner frame; the finally block disposes it whatever the reflective calls
        // throw.
        CSDialog dialog = new CSDialog((Frame) null);
        try {
            // what selecting the row and then another one does
            Method show = CSDialog.class.getDeclaredMethod("initPropPanel", SC_CRS.class);
            Method commit = CSDialog.class.getDeclaredMethod("commitCrsChanges", SC_CRS.class);
            show.setAccessible(true);
            commit.setAccessible(true);
            // initPropPanel fills the fields from crs. commitCrsChanges is then called with null
            // for the next system, so it writes the fields back into the system being shown, as
            // leaving the row does.
            show.invoke(dialog, crs);
            commit.invoke(dialog, (SC_CRS) null);
        } finally {
            dialog.dispose();
        }
        // Exact equality: the values must survive the text round trip bit for bit.
        assertEquals(6378137.456, ellipsoid.getSemiMajorAxis());
        assertEquals(298.257223563,
                ((CD_SecondDefiningParameter.InverseFlattening) ellipsoid.getSecondDefiningParameter()).getInverseFlattening());
        assertEquals(2.33722917, ((CD_GeodeticDatum) crs.getDatum()).getPrimeMeridian().getGreenwichLongitude());
    }

    @Test
    void anEditedAxisIsAChangeToSave() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        CS_CoordinateSystemAxis axis = new CS_CoordinateSystemAxis(null, "Lat", null, null, "B", null, null, 0.0, 0.0, null);
        SC_GeographicCRS crs = new SC_GeographicCRS(new SC_CrsId(7), "WGS", null, null, null,
                new CS_EllipsoidalCS(null, null, null, null, new CS_CoordinateSystemAxis[] { axis }),
                new CD_GeodeticDatum(null, null, null, null, null, null, null, null, null, null), null, false, false);
        // The list holds a clone taken while the abbreviation is still "B"; crs then changes it to
        // "L".
        List<Object> loaded = Collections.singletonList(crs.clone());
        axis.setAxisAbbrev("L");
        CSDialog dialog = new CSDialog((Frame) null);
        try {
            Method contains = CSDialog.class.getDeclaredMethod("containsInList", List.class, Object.class);
            contains.setAccessible(true);
            // invoke returns a boxed Boolean. false means that containsInList sees the edited axis
            // as a difference, so crs matches nothing in the loaded list.
            assertFalse((Boolean) contains.invoke(dialog, loaded, crs));
        } finally {
            dialog.dispose();
        }
    }
}
