/*
 * Shows a params object as table rows, one per parameter, with each row being the vector that
 * parameter produces. Changes are written back by reading the Parameter stored in column 1 of each
 * row and setting it on the params object. setParametersData must run before updateParametersData.
 */
package com.galsavex.wc.swing.component.table;

import com.galsavex.wc.util.Parameter;
import com.galsavex.wc.util.ParamsObject;

import java.util.Vector;

public class ParametersTableModel extends CustomCellTableModel {
	ParamsObject data; // params object which used in table
	
	public ParametersTableModel() {}
	
	public void setParametersData(ParamsObject data, Vector columnNames) {
		this.data = data;
		Vector vParams = data.toVector();
		Vector dataVector = new Vector(vParams.size());
		for(int i = 0; i < vParams.size(); i++) {
			dataVector.add(((Parameter)vParams.get(i)).toVector());
		}
		
		// Replacing the data also resets the editable flags kept by the parent model.
		setDataVector(dataVector, columnNames);		
	}
	
	/**
	 * Updates parameters, which represented in table
	 *
	 */
	public void updateParametersData() {
		Vector dv = getDataVector();
		Parameter param;
		for(int i = 0; i < dv.size(); i++) {
			// Relies on column 1 of each row holding the Parameter object itself, as produced by
			// Parameter.toVector.
			param = (Parameter)((Vector)dv.get(i)).get(1);
			data.setParameter(param);
		}
	}
}
