/*
 * Carries the merge dialog's data in one of two shapes. Going in, it holds the original and
 * duplicate value maps, with an optional DataSet. Coming out, it holds only the chosen value per
 * attribute in resMap.
 */
package com.galsavex.wc.procedure.cc.ui.deleteduplicate;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;

import java.io.Serializable;
import java.util.HashMap;

public class CcDeleteDuplicateData implements Serializable {
	
	private static final long serialVersionUID = -2774092437201955797L;
	/**
	 * Original record's values; the dialog looks them up by attribute object id.
	 */
	private HashMap<Object, Object> origMap;
	/**
	 * Duplicate record's values, keyed by a raw attribute key.
	 */
	private HashMap<Object, Object> mergeMap;
    /**
     * Result built by the dialog: each attribute descriptor mapped to the value chosen for it.
     */
    private HashMap<FactDscrAttrValue, Object> resMap;
    private DataSet set;
	
	/**
	 * Output form; origMap, mergeMap and set stay null.
	 */
	public CcDeleteDuplicateData(HashMap<FactDscrAttrValue, Object> resMap) {
		this.resMap = resMap;
	}
	
	public CcDeleteDuplicateData(HashMap<Object, Object> origMap, HashMap<Object, Object> mergeMap) {
		this(origMap, mergeMap, null);	
	}
	
	public CcDeleteDuplicateData(HashMap<Object, Object> origMap, HashMap<Object, Object> mergeMap, DataSet set) {
		this.origMap = origMap;
		this.mergeMap = mergeMap;
		this.set = set;
	}

	public HashMap<Object, Object> getOrigMap() {
		return origMap;
	}

	public HashMap<Object, Object> getMergeMap() {
		return mergeMap;
	}
	
	public HashMap<FactDscrAttrValue, Object> getResMap() {
		return resMap;
	}

	public DataSet getSet() {
		return set;
	}

}
