/*
 * Value describing a target the SQL text view generates for: a display name, a DBMS dialect name,
 * whether the text is editable, and an optional bank.
 */
package com.galsavex.wc.sqleditor.view;

import com.galsavex.wc.metamodel.valueobject.BankValue;

public class SqlSource {
	private String name;
	private String dbmsName;
	private boolean standard;
	private BankValue bank;
	
	public SqlSource(String name, String dbmsName, boolean standard,
			BankValue bank) {
		this.name = name;
		this.dbmsName = dbmsName;
		this.standard = standard;
		this.bank = bank;
	}

	public String toString() {
		return name;
	}

	public BankValue getBank() {
		return bank;
	}

	public String getDbmsName() {
		return dbmsName;
	}

	public boolean isStandard() {
		return standard;
	}

	/**
	 * Compares name, DBMS name and bank, with two null banks counting as equal; the standard flag
	 * is ignored.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof SqlSource) {
			SqlSource ss = (SqlSource) obj;
			if (name.equals(ss.name) && 
					dbmsName.equals(ss.getDbmsName()) && 
					(bank == null ? ss.getBank() == null : bank.equals(ss.getBank())))
				return true;
		}
		return false;
	}
}
