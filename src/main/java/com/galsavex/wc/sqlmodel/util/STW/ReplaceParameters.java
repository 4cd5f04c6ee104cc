/*
 * Substitutes caller-supplied values into a parsed SQL model during a tree walk by STW. Marker
 * strings in field table or field names, aliases and string constants are swapped in place for the
 * mapped values. Each SQLParameter node is replaced by a new element built from its value, either
 * a constant or a fragment parsed by the given parser. The same params map and parser serve every
 * node of one walk.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.jdbc.BaseSQLParser;
import com.galsavex.wc.jdbc.exceptions.SQLParseException;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.util.FieldTypes;

import java.util.Map;

public class ReplaceParameters extends BaseModifySTW {

	public Map<String, Object> params;
	public BaseSQLParser parser;

	public ReplaceParameters(Map<String, Object> params, BaseSQLParser parser) {
		this.params = params;
		this.parser = parser;
	}

	/**
	 * Drops the first and last characters to get the map key, so a 5-character marker yields its
	 * middle 3; the string needs at least two characters or substring throws.
	 */
	private String getKey(String str) {
		return str.substring(1, str.length() - 1);
	}

	@Override
	public void ActiveSQLField(SQLField node) {
		// Table and field are checked separately, so either, both or neither may be replaced; the
		// mapped value must be a String, and a missing key sets null.
		if (node.getTable() != null && SQLParameter.isInnerParameter(node.getTable()))
			node.setTable((String) params.get(getKey(node.getTable())));
		if (node.getField() != null && SQLParameter.isInnerParameter(node.getField()))
			node.setField((String) params.get(getKey(node.getField())));
	}

	@Override
	public boolean InAlias(SQLAlias node) {
		if (node.getAlias() != null && SQLParameter.isInnerParameter(node.getAlias())) 
			node.setAlias((String) params.get(getKey(node.getAlias())));
		return true;
	}

	@Override
	public void ActiveSQLConst(SQLConst node) throws STWException {
		// Only string-typed constants can hold a marker. The map must hold a non-null value for
		// the key, because the new type is taken from that value's class.
		if (node.getType() == FieldTypes.STRING && node.getValue() != null) {
			String val = (String) node.getValue();
			if (SQLParameter.isInnerParameter(val)) {
				node.setValue(params.get(getKey(node.getValue().toString())));
				node.setType(FieldTypes.getTypeByClass(node.getValue().getClass()));
			}
		}
	}

	@Override
	public void ActiveParameter(SQLParameter node) throws STWException {
		int type = node.getType().getFieldType();
		Object value = params.get(node.getParamName());
		SQLElement n;
		// An untyped parameter takes its type from the value, so a value is required. A String
		// value is parsed as SQL text rather than quoted, while other values become constants of
		// their own type.
		if (type == FieldTypes.UNDEFINED) {
			if (value == null)
				throw new STWException("No value for parameter: " + node.getParamName());
			int fieldType = FieldTypes.getTypeByClass(value.getClass());
			if (fieldType == FieldTypes.STRING) {
				try {
					n = (SQLElement) parser.parse(value.toString(), 0);
				}
				catch (SQLParseException e) {
					// The parse message is kept and the offending text appended so the failing
					// value is visible.
					throw new STWException(e.getErrorCode(), e.getMessage() + "\n [ parse string = " + value.toString() + "]");
				}
			} else {
				value = FieldTypes.conformTypeNotNull(value, fieldType);	
				n = new SQLConst(value, fieldType);
			}
		}
		else {
			// A typed parameter converts the value to its declared type.
			value = FieldTypes.conformTypeNotNull(value, type);
			n = new SQLConst(value, type);			
		}
		// Both calls are needed: the walk swaps this parameter node for n only when it is also
		// flagged as modified.
		setReplaceNode(n);
		setModify(true);
	}
	
	public static void replaceSQLParameters(SQLRoot root, BaseSQLParser parser, Map<String, Object> params) throws STWException {
		STW stw = new STW(new ReplaceParameters(params, parser), root, true);
		stw.execute();
	}

}
