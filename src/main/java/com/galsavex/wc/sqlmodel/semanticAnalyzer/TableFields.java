/*
 * Describes one FROM source: either a base table with its column list, or a derived table backed
 * by a subquery's SelectParams whose exposed names are added one at a time. toRealFields maps each
 * exposed name to the underlying fields it stands for; SelectParams reads it to resolve references
 * and check rights. contains matches names case-insensitively.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.util.HashMapString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TableFields {
	private String name;
	private String alias;
	private List<String> fields;
	private Map<String, List<SQLField>> toRealFields = new HashMapString();
	private boolean realTable;
	private SelectParams subSelectParams;

    /**
     * The alias defaults to the name. The column list is stored as given without copying, so
     * addField appends to the caller's list.
     */
    public TableFields(String name, String alias, List<String> fields) {
		this.name = name;
		this.alias = alias == null ? name : alias;
		this.fields = fields;
		realTable = true;

    }

	public TableFields(SelectParams sParams, String alias) {
		subSelectParams = sParams;
		this.name = null;
		this.alias = alias == null ? name : alias;
		this.fields = new ArrayList<String>();
		realTable = false;
	}

	void addField(List<SQLField> realFields, String field) {
		fields.add(field);
		toRealFields.put(field, realFields);
	}

	/**
	 * Without an alias, the name stands for itself. The real field is qualified with this table's
	 * name, which is null for a derived table.
	 */
	void addField(String field, String alias) {
		if(alias==null)
			alias=field;
		fields.add(alias);
		List<SQLField> list = new ArrayList<SQLField>(1);
		list.add(new SQLField(name, field));
		toRealFields.put(alias, list);
	}


    /**
     * Returns null for names never added through addField, such as the columns of a base table
     * built from a list.
     */
    public List<SQLField> getRealFields(String fieldName) {
        return toRealFields.get(fieldName);
    }

    public boolean contains(String fieldName) {
        for(int i=0; i< fields.size(); i++) {
            String field = fields.get(i);

            if (field.equalsIgnoreCase(fieldName)) {
                return true;
            }
        }

        return false;
    }

	public String getAlias() {
		return alias;
	}

	public String getName() {
		return name;
	}

	public String getRealTableNameByField(String fieldName)
	{
		if(getName()!=null) return getName();
		return null;
	}

	public SelectParams getSubSelectParams() {
		return subSelectParams;
	}

	public List<String> getFields() {
		return fields;
	}

	private Map<String, List<? extends SQLElement>> tableFields = new HashMap<String, List<? extends SQLElement>>();

	/**
	 * Scans every column list in tableFields for a case-insensitive name match. The first match
	 * stamps its table on wantedField and sets check; any later match throws an ambiguity error.
	 * Passing check as true makes even the first match an error.
	 */
	boolean findTableForField(SQLField wantedField, boolean check) throws STWException {
		for (String tableName : tableFields.keySet()) {
			List<? extends SQLElement> columns = tableFields.get(tableName);

			for (SQLElement anElement : columns) {
				if (anElement.GetElementID() == SQLElement.idSQLField) {
					SQLField column = (SQLField) anElement;

					if (column.getField().equalsIgnoreCase(wantedField.getField())) {
						if (!check) {
							wantedField.setTable(tableName);
							check = true;
						}
                        else
                            throw new STWException(SQLModelErrors.AMBIGUITY_FIELD_TABLE, "field = '"+wantedField.getField()+"': table1 = '"+wantedField.getTable()+"', table2 = '"+tableName+"'");
					}
				}
			}
		}

		return check;
	}


	Iterator getAllTables() {
		return tableFields.keySet().iterator();
	}

	public String toString()
    {
	    StringBuffer sb = new StringBuffer();
        sb.append("TableFields = ").append(fields);

        return sb.toString();

    }
}
