/*
 * Models "value IS [NOT] NULL" for a single element. toString needs value to be non-null, and
 * clone deep-copies value when it is present.
 */
package com.galsavex.wc.sqlmodel.elements.conditional;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

public class SQLConditionalNULL extends SQLConditional {

	private SQLElement value;

	public SQLConditionalNULL(final boolean NOT){
		super(NOT);
		typeOfConditional = idNULL;
	}
	
	public SQLConditionalNULL(final boolean NOT,SQLElement value){
			this(NOT);
			setValue(value);
	}

	public SQLElement getValue() {
		return value;
	}

	public void setValue(SQLElement value) {
		this.value = value;
	}
	
	/**
	 * For example, col with NOT set renders as "col IS NOT NULL".
	 */
	public String toString(){
		String result = getValue().toString()+" IS ";
		if (this.GetNOT()) result += "NOT ";
		result += "NULL";
		return result;
	}

	public SQLElement clone() throws CloneNotSupportedException{
		SQLConditionalNULL clon = (SQLConditionalNULL)super.clone();

		if (this.getValue() != null){
			clon.setValue((this.getValue().clone()));
		}
		return clon;
	}

	
	private static final long serialVersionUID = 287580152755087888L;

}
