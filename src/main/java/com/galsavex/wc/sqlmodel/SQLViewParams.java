/*
 * Maps table names to integer fact ids in a raw HashMap that is created lazily on the first add.
 * Before any add, getFactId returns null and removeTableToFact does nothing.
 */
package com.galsavex.wc.sqlmodel;

import java.io.Serializable;
import java.util.HashMap;

public class SQLViewParams implements Serializable {

	public HashMap tableToFact;

	private static final long serialVersionUID = 3625904704735501782L;
	
    public void addTableToFact(String table, Integer factId ) {
    	if( tableToFact == null )
    		tableToFact = new HashMap();
    	// Adding a table that is already mapped replaces its old fact id.
    	tableToFact.put(table, factId);
    }

    public Integer getFactId(String table ) {
		return tableToFact != null ? (Integer)tableToFact.get(table) : null;
    }

    public void removeTableToFact (String table) {
    	if(tableToFact != null )
    		tableToFact.remove(table) ;
    }

}
