/*
 * Models one filter condition on a field of a MetaObject: the field index, a comparison code, a
 * value and whether it joins the next condition by AND or OR. The constructor loads localized
 * comparison labels from a resource bundle, and the two getCompare overloads map between codes and
 * those labels in both directions for the dialog lists. getSqlString turns the condition into an
 * SQL fragment through the static getSqlCompare, while getCompareFromSql recovers a code from a
 * stored pattern or an SQLOperator code. toString gives the readable form with the field's
 * localized title.
 */
package com.galsavex.wc.sqleditor.filter;

import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *   
 * Represents filter for table entity
 * 
 */
public class Condition
{

	/**
	 * Values for unionType; getSqlUnionString and getUnionString test only for AND_UNION, so any
	 * other value, not just OR_UNION, is rendered as OR.
	 */
	private static int AND_UNION = 0;
	private static int OR_UNION = 1;
	
	//Resources
	private ResourceBundle resource;
	
	//Сравнения
	private String[] comparesForNull;
	/**
	 * Label arrays filled by init; their index order is relied on by both getCompare overloads, so
	 * reordering init changes which code each label maps to.
	 */
	private String[] compares;
	private String[] compareStrings;
	private String[] compareBooleans;
	
	// Сравнения для числовых операторов, строк и boolean операторов
	public static final int EQUALITY = 1; 
	public static final int NOTEQUALITY = 2; 
	public static final int MORE = 3; 
	public static final int MOREOREQUALITY = 4; 
	public static final int LESS = 5; 
	public static final int LESSOREQUALITY = 6; 
	public static final int COMPLETSTRING = 7;
	public static final int COMPLETSTRINGNOTEQUAL = 8;
	public static final int BEGINSTRING = 9; 
	public static final int BEGINSTRINGNOTEQUAL = 10; 
	public static final int ANYPARTSTRINGNOTEQUAL = 11; 
	public static final int ANYPARTSTRING = 12; 
	
	/**
	 * ISNULL has no branch in getSqlCompare or getCompare, so both return an empty string for it,
	 * as for any unlisted code.
	 */
	public static final int ISNULL = 33; 
	
	private MetaObject metaObject;
	private int fieldNum;
	private int compareType;
	private Object value;
	private int unionType = AND_UNION;
	/**
	 * Used only by toString to append the union word; getSqlString takes its own afterUnion flag
	 * instead.
	 */
	private boolean hasNextCondition;
	
	public Condition(MetaObject selectedEntity, int compareType, Object value, int selectedFieldNumber, Locale locale)
	{
		metaObject = selectedEntity;
		this.compareType = compareType;
		this.value = value;
		this.fieldNum = selectedFieldNumber;
		
		//resource
		resource = ResourceBundle.getBundle("com.galsavex.wc.sqleditor.resources.Constants", locale);
		
		// init must run after resource is assigned, since it reads every label from the bundle; a
		// missing key makes getString throw MissingResourceException.
		init();
	}
	
	private void init()
	{
		// The null and boolean label sets reuse the equal and not-equal keys, so
		// getCompare(String) maps their entries back to EQUALITY or NOTEQUALITY.
		comparesForNull = new String[2];
		comparesForNull[0] = resource.getString("dialog.filter.equal");
		comparesForNull[1] = resource.getString("dialog.filter.notEqual");

		
		compares = new String[6];
		compares[0] = resource.getString("dialog.filter.equal");
		compares[1] = resource.getString("dialog.filter.notEqual");
		compares[2] = resource.getString("dialog.filter.less");
		compares[3] = resource.getString("dialog.filter.lessEqual");
		compares[4] = resource.getString("dialog.filter.greater");
		compares[5] = resource.getString("dialog.filter.greaterEqual");

		compareStrings = new String[6];
		compareStrings[0] = resource.getString("dialog.filter.allStringEqual");
		compareStrings[1] = resource.getString("dialog.filter.allStringNotEqual");
		compareStrings[2] = resource.getString("dialog.filter.beginning");
		compareStrings[3] = resource.getString("dialog.filter.notBeginning");
		compareStrings[4] = resource.getString("dialog.filter.contains");
		compareStrings[5] = resource.getString("dialog.filter.notContains");
		
		compareBooleans = new String[1];
		compareBooleans[0] = resource.getString("dialog.filter.equal");
	}

	/**
	 * Static, so it needs no bundle. Ordering codes prefix the operator text taken from
	 * SQLOperator.operators to the value as is; string codes build a quoted LIKE or NOT LIKE
	 * pattern with the asterisk marking each open end.
	 */
	public static String getSqlCompare(int compareType, Object value)
	{
		switch (compareType)
		{
			case EQUALITY : 
			{
				return SQLOperator.operators.toString(13) + value; 
			}
			case NOTEQUALITY :
			{
				return SQLOperator.operators.toString(14) + value;
			}
			case MORE : 
			{
				return SQLOperator.operators.toString(12) + value;
			}
			case MOREOREQUALITY : 
			{
				return SQLOperator.operators.toString(11) + value;
			}
			case LESS : 
			{
				return SQLOperator.operators.toString(10) + value;
			}
			case LESSOREQUALITY : 
			{
				return SQLOperator.operators.toString(9) + value;
			}
			case BEGINSTRING : 
			{
				// Example: value ab gives LIKE 'ab*'.
				return "LIKE '" + escapeLiteral(value) + "*'";
			}
			case COMPLETSTRING : 
			{	
				return "LIKE '" + escapeLiteral(value) + "'";
			}
			case BEGINSTRINGNOTEQUAL : 
			{
				return "NOT LIKE '" + escapeLiteral(value) + "*'";
			}
			case COMPLETSTRINGNOTEQUAL : 
			{
				return "NOT LIKE '" + escapeLiteral(value) + "'";
			}
			case ANYPARTSTRING : 
			{
				return "LIKE '*" + escapeLiteral(value) + "*'";
			}
			case ANYPARTSTRINGNOTEQUAL : 
			{
				return "NOT LIKE '*" + escapeLiteral(value) + "*'";
			}
		}
		// ISNULL and unknown codes yield an empty fragment, so getSqlString then returns only the
		// field name and a trailing space.
		return "";
	}

	/**
	 * Doubling single quotes keeps the value inside the literal: O'Brien becomes O''Brien; a null
	 * value becomes the text null through String.valueOf.
	 */
	private static String escapeLiteral(Object value)
	{
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Метод пытается вычислить исходное условие сравнения из строки SQL
	 * @param valueType тип сравнения строк (0 - совпадение) либо код оператора SQL, если строка не задана
	 * @param sql строка SQL
	 * @return возвращает идентификатор операции
	 */
	public static int getCompareFromSql(int valueType, String sql)
	{
		// A non-null pattern means a string comparison: valueType 0 picks the positive forms, any
		// other value the NOT forms. The asterisks pick the kind, e.g. *ab* gives ANYPARTSTRING,
		// ab* gives BEGINSTRING, while ab and *ab both give COMPLETSTRING because only a trailing
		// asterisk is tested first.
		if (sql!=null)
		{
			if (valueType == 0)
			{
				if (sql.endsWith("*"))
				{
					if (sql.startsWith("*"))
						return ANYPARTSTRING;
					else
						return BEGINSTRING;
				}
				else
					return COMPLETSTRING;
			}
			else
			{
				if (sql.endsWith("*"))
				{
					if (sql.startsWith("*"))
						return ANYPARTSTRINGNOTEQUAL;
					else
						return BEGINSTRINGNOTEQUAL;
				}
				else
					return COMPLETSTRINGNOTEQUAL;
			}
		}

		// Коды операторов SQLOperator
		switch (valueType)
		{
			case SQLOperator.LESS_EQUAL: return Condition.LESSOREQUALITY;
			case SQLOperator.LESS: return Condition.LESS;
			case SQLOperator.GREATER_EQUAL: return Condition.MOREOREQUALITY;
			case SQLOperator.GREATER: return Condition.MORE;
			case SQLOperator.EQUAL: return Condition.EQUALITY;
			case SQLOperator.NOT_EQUAL: return Condition.NOTEQUALITY;
		}
		
		// With a null pattern, an operator code outside the six listed falls back to EQUALITY
		// instead of failing.
		return Condition.EQUALITY;
	}
	
	/**
	 * Turns a code into its localized label, the reverse of getCompare(String) for the twelve
	 * comparison codes.
	 */
	public String getCompare(int compareType)
	{
		switch (compareType)
		{
			case EQUALITY : 
			{
				return compares[0]; 
			}
			case NOTEQUALITY :
			{
				return compares[1];
			}
			case MORE : 
			{
				return compares[4];
			}
			case MOREOREQUALITY : 
			{
				return compares[5];
			}
			case LESS : 
			{
				return compares[2];
			}
			case LESSOREQUALITY : 
			{
				return compares[3];
			}
			case BEGINSTRING : 
			{
				return compareStrings[2];
			}
			case COMPLETSTRING : 
			{	
				return compareStrings[0];
			}
			case BEGINSTRINGNOTEQUAL : 
			{
				return compareStrings[3];
			}
			case COMPLETSTRINGNOTEQUAL : 
			{
				return compareStrings[1];
			}
			case ANYPARTSTRING : 
			{
				return compareStrings[4];
			}
			case ANYPARTSTRINGNOTEQUAL : 
			{
				return compareStrings[5];
			}
		}
		return "";
	}
	
	/**
	 * Labels are tested in a fixed order and the first match wins, so if two bundle entries had
	 * the same text the earlier code is returned; a null argument throws NullPointerException.
	 */
	public int getCompare(String compare)
	{
		if (compare.equals(compares[0])) return EQUALITY;
		if (compare.equals(compares[1])) return NOTEQUALITY;
		if (compare.equals(compares[2])) return LESS;
		if (compare.equals(compares[3])) return LESSOREQUALITY;
		if (compare.equals(compares[4])) return MORE;
		if (compare.equals(compares[5])) return MOREOREQUALITY;
		if (compare.equals(compareStrings[0])) return COMPLETSTRING;
		if (compare.equals(compareStrings[1])) return COMPLETSTRINGNOTEQUAL;
		if (compare.equals(compareStrings[2])) return BEGINSTRING;
		if (compare.equals(compareStrings[3])) return BEGINSTRINGNOTEQUAL;
		if (compare.equals(compareStrings[4])) return ANYPARTSTRING;
		if (compare.equals(compareStrings[5])) return ANYPARTSTRINGNOTEQUAL;
		
		// -1 means the text is none of this condition's labels.
		return -1;
	}
	

	public MetaObject getMetaObject()
	{
		return metaObject;
	}
	
	public void setMetaObject(MetaObject metaObject)
	{
		this.metaObject = metaObject;
	}
	
	public void setFieldNum(int fieldNum)
	{
		this.fieldNum = fieldNum;
	}
	public int getFieldNum()
	{
		return fieldNum;
	}
	/**
	 * Looks up the field name at fieldNum in the MetaObject's name array; an index out of range
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String getFieldValue()
	{
		return metaObject.getMetaObjectFieldNames()[fieldNum];
	}
	
	public int getCompareType()
	{
		return compareType;
	}
	
	public void setCompareType(int compareType)
	{
		this.compareType = compareType;
	}
	
	public Object getValue()
	{
		return value;
	}
	
	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * These getters return the internal arrays themselves, so a caller changing an element also
	 * changes what getCompare matches.
	 */
	public String[] getCompares()
	{
		return compares;
	}

	public String[] getComparesForNull()
	{
		return comparesForNull;
	}

	public String[] getCompareStrings()
	{
		return compareStrings;
	}

	public String[] getCompareBooleans()
	{
		return compareBooleans;
	}
	
	/**
	 * Метод возвращает строковое представление условия 
	 * @return строковое представление условия
	 */
	@Override
	public String toString()
	{
		// The bundle key is built from the lowercased field name, e.g. field NAME gives
		// tablehead.name; a missing key throws MissingResourceException.
		String fieldTitle = resource.getString("tablehead." + getFieldValue().toLowerCase());
		
		String condition = fieldTitle + " " + getCompare(compareType) + " " + value;
		if (hasNextCondition)
			condition += getUnionString();
		
		return (condition);
	}
	
	/**
	 * Метод возвращает строку sql по текущему условию
	 * @param afterUnion добавить в конец AND/OR
	 * @return строку sql по текущему условию
	 */
	public String getSqlString(boolean afterUnion)
	{
		// Example: field NAME, BEGINSTRING and value O'Brien give name LIKE 'O''Brien*', and with
		// afterUnion and AND_UNION the text  AND  is appended.
		String sql = getFieldValue().toLowerCase() + " " + getSqlCompare(compareType, value);	
		if (afterUnion)
			sql += getSqlUnionString();
		return sql;
	}
	
	/**
	 * Метод возвращает конструкцию AND/OR в виде строки для sql
	 * @return конструкцию AND/OR в виде строки для sql
	 */
	public String getSqlUnionString()
	{
		return (unionType == AND_UNION ? " AND " : " OR ");
	}
	
	public String getUnionString()
	{
		// Readable union words are fixed Russian strings here rather than entries from the
		// resource bundle.
		return (unionType == AND_UNION ? "и" : "или"); 
	}

	public int getUnionType()
	{
		return unionType;
	}

	public void setUnionType(int unionType)
	{
		this.unionType = unionType;
	}

	public boolean hasNextCondition()
	{
		return hasNextCondition;
	}

	public void setHasNextCondition(boolean hasNextCondition)
	{
		this.hasNextCondition = hasNextCondition;
	}
}
