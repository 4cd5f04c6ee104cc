/*
 * Models a SQL BETWEEN test on three elements: value1 is the tested operand, and value2 and value3
 * are the lower and upper bounds. The NOT flag and the BETWEEN type id are set by the constructor
 * chain, and clone gives a copy whose operands are independent.
 */
package com.galsavex.wc.sqlmodel.elements.conditional;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

public class SQLConditionalBetween extends SQLConditional {

	private SQLElement value1 = null;
	private SQLElement value2 = null;
	private SQLElement value3 = null;

	public SQLConditionalBetween(final boolean NOT){
		super(NOT);
		// The type id is assigned after super(NOT) because the SQLConditional constructors leave
		// it at -1.
		typeOfConditional = idBETWEEN;
	}
	
	public SQLConditionalBetween(final boolean NOT,SQLElement vl1, SQLElement vl2, SQLElement vl3){
		this(NOT);
		setValue1(vl1);
		setValue2(vl2);
		setValue3(vl3);
	}
	
	public SQLElement getValue1() {
			return value1;
	}

	public void setValue1(SQLElement value1) {
			this.value1 = value1;
	}

	public SQLElement getValue2() {
			return value2;
	}

	public void setValue2(SQLElement value2) {
			this.value2 = value2;
	}
	
	public SQLElement getValue3() {
		return value3;
	}

	public void setValue3(SQLElement value3) {
		this.value3 = value3;
	}
	
	/**
	 * super.clone copies the operand references only, so each non-null operand is cloned again and
	 * edits to the copy do not reach this tree.
	 */
	public SQLElement clone() throws CloneNotSupportedException{
		SQLConditionalBetween clon = (SQLConditionalBetween)super.clone();
		
		if (this.getValue1() != null){
			clon.setValue1((value1.clone()));
		}
		if (this.getValue2() != null){
			clon.setValue2((value2.clone()));
		}
		if (this.getValue3() != null){
			clon.setValue3((value3.clone()));
		}
		return clon;
	}

	
	/**
	 * value1 must be non-null here, while null bounds print as "null"; for example, x, 1, 5 with
	 * NOT set give "x NOT BETWEEN 1 AND 5".
	 */
	public String toString()
	{
		String result = getValue1().toString();
		if (this.GetNOT()) result += " NOT";
		result += " BETWEEN "+getValue2()+ " AND "+getValue3();
		return result;
	}
	
	private static final long serialVersionUID = 52748845609727118L;
}
