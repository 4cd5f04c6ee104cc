/*
 * Models "value [NOT] IN (list)", where the list side is always held as an SQLList. A caller can
 * supply a raw List, which is wrapped in an SQLList, or an SQLList directly, or a subquery, which
 * becomes the only entry of a new list. toString prints placeholders for a missing operand or
 * list, and clone deep-copies both.
 */
package com.galsavex.wc.sqlmodel.elements.conditional;

import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;

import java.util.ArrayList;
import java.util.List;

public class SQLConditionalIn extends SQLConditional {

	private SQLElement value;
	private SQLList listValues;
				
	public SQLConditionalIn(final boolean NOT){
		super(NOT);
		typeOfConditional = idIN;
	}
	
	public SQLConditionalIn(final boolean NOT,SQLElement value, List listValues){
			this(NOT, value, new SQLList(listValues));
	}
	
	/**
	 * This constructor calls super(NOT) rather than this(NOT), so it has to set the IN type id
	 * itself.
	 */
	public SQLConditionalIn(final boolean NOT, SQLElement value, SQLList listValues){
		super(NOT);
		this.setValue(value);
		this.setListValues(listValues);
		typeOfConditional = idIN;
	}

	
	/**
	 * The subquery is stored as the single element of a fresh list, so toString and clone handle
	 * it like any other list contents.
	 */
	public SQLConditionalIn(boolean Not, SQLElement value,
			SQLSubQuery valueSubQyery) {
		this(Not);
		setValue(value);
		setListValues(new SQLList(new ArrayList()));
		getListValues().getValues().add(valueSubQyery);
		typeOfConditional = idIN;
	}

	public SQLElement getValue() {
		return value;
	}

	public void setValue(SQLElement value) {
		this.value = value;
	}

	public SQLList getListValues() {
		return listValues;
	}

	public void setListValues(SQLList listValues) {
		this.listValues = listValues;
	}
	
	public SQLElement clone() throws CloneNotSupportedException{
		SQLConditionalIn clon = (SQLConditionalIn)super.clone();
		
		if (this.getValue() != null){
			clon.setValue((this.getValue().clone()));
		}
		if (this.getListValues() != null){
			// The cast is needed because clone is declared to return SQLElement.
			clon.setListValues((SQLList)listValues.clone());
		}
		
		return clon;
	}

	
	public String toString()
	{
		StringBuffer sb = new StringBuffer("");
		
		// Null parts print as placeholders instead of failing; for example, operand a with NOT set
		// and no list gives "a NOT IN (...)".
		if (getValue() == null){
			sb.append("[...]");
		}else {
			sb.append(getValue().toString());
		}
		
		sb.append(' ');
		
		if (GetNOT()){
			sb.append("NOT ");
		}
	
		sb.append("IN ");
		
		if (getListValues() == null){
			sb.append("(...)");
		}else {
			sb.append(getListValues().toString());
		}

		
		return sb.toString();
	}
	
	private static final long serialVersionUID = 7531425020970064273L;
}
