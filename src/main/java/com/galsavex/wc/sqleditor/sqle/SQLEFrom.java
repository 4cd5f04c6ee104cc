/*
 * Editor-side wrapper of a FROM table. It holds an optional alias, a lazily created frame view,
 * and a refresh flag that the factory sets and checks. Its display name and its clone use the
 * alias in place of the table when one is set.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;

public class SQLEFrom extends SQLField {
	private SQLEFromView view;
	private String alias = null;
	public boolean needUpdate;
	
	private SQLEFactory factory;
	
	public SQLEFrom(SQLField el, SQLEFactory factory) {
		super(el.getTable(), false);
		this.factory = factory;
	}
	
	/**
	 * Aliases are compared with ==, so two wrappers match only if both have none or they share the
	 * same String object. Against a plain SQLField, only an unaliased wrapper can match, on
	 * element ID and table.
	 */
	public boolean equals(Object obj) {
		boolean aliasEquals = false;
		aliasEquals = (alias == null) ? true: aliasEquals;
		if(obj instanceof SQLEFrom) {
			aliasEquals = ((SQLEFrom)obj).alias == this.alias ? true : false;
		}
		if(obj instanceof SQLField) {
			return (this.elementID == ((SQLField)obj).GetElementID() && 
					((this.getTable() == null && ((SQLField)obj).getTable() == null) || 
							(this.getTable() != null && ((SQLField)obj).getTable() != null && 
						this.getTable().equals(((SQLField)obj).getTable()))) && aliasEquals);
		} else {
			return false;
		}
	}
	
	public void initView() {
		view = new SQLEFromView(this, factory);
	}
	
	public SQLEFromView getView() {
		return view;
	}
	
	public void setAlias(String a) {
		alias = a;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public String toString() {
		String name = null;
		
		if(getTable() == null) {
			name = "";
		} else if(getTable().equals("")) {
			name = this.getTable();
		} else if(alias != null) {
			name = alias;
		} else {
			name = factory.getStrategyClient().getFromName(this);
		}
		return name;
	}
	
	@Override
	public SQLElement clone() {
		if(this.alias != null) {
			return  new SQLField(alias, false);
		} else {
			return  new SQLField(this.getTable(), false);
		}
	}
	
}
