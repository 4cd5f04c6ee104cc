package com.galsavex.wc.sqlmodel.elements.conditional;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

public abstract class SQLConditional extends SQLElement {

	/**
	 * NULL condition.
	 */
	public static final int idNULL = 0 ;
	/**
	 * IN condition.  
	 */
	public static final int idIN = 1;
	/**
	 * BETWEEN condition.  
	 */
	public static final int idBETWEEN = 2;	
	/**
	 * LIKE condition.  
	 */
	public static final int idLike = 3;

	/**
	 * Must equal the number of id constants above (0 to 3). Update it when a condition type is
	 * added.
	 */
	public static final int countConstants = 4;
	/**
	 * The same ids under the names the matcher uses.
	 */
	public static final int COND_NULL = idNULL;
	public static final int COND_IN = idIN;
	public static final int COND_BET = idBETWEEN;
	public static final int COND_LIKE = idLike;
	
	
	
	// Field's type conditional 
	protected int typeOfConditional = -1;
	
	// Negation flag
	protected boolean NOT = false;

	/**
	 * Default protected constructor <code>SQLConditional</code>
	 */
	protected SQLConditional(){
		// element id of conditional elements
		elementID = 5;
	}

	/**
	 * Protected constructor <code>SQLConditional</code>
	 */
	protected SQLConditional(final boolean NOT){
		// Runs the default constructor first, so elementID is always set to 5.
		this();
		
		// NOT starts false, so only a true argument needs to change it.
		if (NOT) this.NOT = true;
	}

	/**
	 * Switches a parameter of denial.
	 */
	public void SetNOT(){ NOT = !NOT;}
	
	/**
	 * Returns flag of denial. 
	 */ 
	public boolean GetNOT(){ return NOT;}


	/**
	 * Returns type of condition <code>int</code>.
	 */	
	public int GetTypeOfConditional(){ return typeOfConditional;}


	private static final long serialVersionUID = -7650802739660440656L;
	
}
