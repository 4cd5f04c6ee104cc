/*
 * Engineering CRS that adds typed accessors over the inherited datum, narrowing it to an
 * engineering datum.
 */
package com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem;

import com.galsavex.wc.spatial_referencing.CD_Datum.CD_Datum;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_EngineeringDatum;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CoordinateSystem;

public class SC_EngineeringCRS extends SC_SingleCRS {

	public SC_EngineeringCRS(SC_CrsId crsId, String name, String[] aliases,
			String remarks, String scope, CS_CoordinateSystem coordinateSystem, CD_Datum datum,
			SC_CrsId parentId, boolean print, boolean test){
		super(crsId, name, aliases, remarks, scope, coordinateSystem, datum, parentId,  print, test);
	}

	public void setEngineeringDatum(CD_EngineeringDatum ed) {
		setDatum(ed);
	}

	public CD_EngineeringDatum getEngineeringDatum() {
		// The constructor accepts any CD_Datum, so this cast throws ClassCastException if the
		// stored datum is of another type.
		return (CD_EngineeringDatum) getDatum();
	}
}
