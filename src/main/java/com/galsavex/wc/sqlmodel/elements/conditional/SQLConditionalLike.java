/*
 * Models "[NOT] operand LIKE 'pattern'", with value1 as the operand and value2 as the pattern.
 * Unlike the other conditionals, it defines equals and hashCode. Both compare the NOT flag and the
 * two operands, so equal objects also hash equally, and clone copies the non-null operands.
 */
package com.galsavex.wc.sqlmodel.elements.conditional;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

public class SQLConditionalLike extends SQLConditional {
    
	private SQLElement value1;
    private SQLElement value2;    

	public SQLConditionalLike(final boolean NOT){
		super(NOT);
		typeOfConditional = idLike;
	}
	
	/**
	 * @param value1 - operand of "like"
	 * @param value2 - pattern of "like"
	 */
	public SQLConditionalLike(final boolean NOT,SQLElement value1,SQLElement value2){
		this(NOT);
		setValue1(value1);
		setValue2(value2);		
	}
	
	public SQLElement getValue1(){
		return value1;
	}
	
	public void setValue1(SQLElement value1){
		this.value1 = value1;
	}
	
	public SQLElement getValue2(){ 
		return value2;
	}
	
	public void setValue2(SQLElement value2){ 
		this.value2 = value2;
	}	
	
	public String toString(){
		String result = "";
		if (this.GetNOT()){
			result += "NOT ";
		}
		// NOT is placed before the operand, and the pattern's text is wrapped in single quotes;
		// for example, name and A% with NOT set give "NOT name LIKE 'A%'". A null operand prints
		// as "null".
		result += getValue1()+" LIKE '"+getValue2()+'\'';
		return result;
	}

	/**
	 * Compares the NOT flag and the two operands, so "a LIKE p" does not equal "NOT a LIKE
	 * p".
	 */
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SQLConditionalLike that = (SQLConditionalLike) o;

		// The NOT flag is checked first, which avoids comparing the operands when the negation
		// differs.
		if (this.GetNOT() != that.GetNOT()) return false;

		if (value1 != null ? !value1.equals(that.value1) : that.value1 != null) return false;
		if (value2 != null ? !value2.equals(that.value2) : that.value2 != null) return false;

		return true;
	}

	/**
	 * This mixes the same three fields that equals compares; for example, operand hashes 1 and 2
	 * with NOT set give (1*31+2)*31+1 = 1024.
	 */
	public int hashCode() {
		int result = value1 != null ? value1.hashCode() : 0;
		result = 31 * result + (value2 != null ? value2.hashCode() : 0);
		result = 31 * result + (GetNOT() ? 1 : 0);
		return result;
	}

	/**
	 * Each non-null operand is cloned on top of the shallow super.clone, so the copy shares no
	 * operand with the original.
	 */
	public SQLElement clone() throws CloneNotSupportedException{
		SQLConditionalLike clon = (SQLConditionalLike)super.clone();
		
		if (this.getValue1() != null){
			clon.setValue1((this.getValue1().clone()));
		}	
		if (this.getValue2() != null){
			clon.setValue2((this.value2.clone()));
		}
		
		return clon;
	}

private static final long serialVersionUID = -6353695913291211054L;
}
