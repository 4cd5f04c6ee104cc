/*
 * Represents one SQL operator as an integer code from 0 to 22, with a shared table that gives each
 * code its symbol and a precedence number. An instance holds only that code, so equality and
 * hashing use it alone, and toString looks the symbol up in the table. Static helpers sort codes
 * into groups (unary-capable, bitwise, logical, comparison and arithmetic), and each group test
 * except the unary one has an overload that reads the code from an SQLOperator.
 */
package com.galsavex.wc.sqlmodel.elements;

import com.galsavex.wc.sqlmodel.util.Oper;
import com.galsavex.wc.sqlmodel.util.Operators;

import java.util.Arrays;

public class SQLOperator extends SQLElement {
	private static final long serialVersionUID = -2312654598114339751L;

	/**
	 * The codes double as positions in the operators table, so adding or reordering a code means
	 * changing the table entry at the same position.
	 */
	public static final int NOT = 0;
	public static final int BIT_NOT = 1;
	public static final int MUL = 2;
	public static final int DIV = 3;
	public static final int MOD = 4;
	public static final int ADD = 5;
	public static final int SUB = 6;
	public static final int LEFT_SHIFT = 7;
	public static final int RIGHT_SHIFT = 8;
	public static final int LESS_EQUAL = 9;
	public static final int LESS = 10;
	public static final int GREATER_EQUAL = 11;
	public static final int GREATER = 12;
	public static final int EQUAL = 13;
	public static final int NOT_EQUAL = 14;
	public static final int BIT_AND = 15;
	public static final int BIT_XOR = 16;
	public static final int BIT_OR = 17;
	public static final int AND = 18;
	public static final int XOR = 19;
	public static final int OR = 20;
	public static final int CONCAT = 21;
	public static final int ASSIGN = 22;
	/**
	 * Equals the number of codes and of table entries, 23. In the table EQUAL and ASSIGN share the
	 * "=" symbol, and ASSIGN alone has precedence -1, below the 1 given to "||" for CONCAT.
	 */
	public static final int amountOperators = 23;

	// operator symbols with their precedence, indexed by operator code
	public static final Operators operators = new Operators(new Oper[] {
			new Oper(Arrays.asList("NOT"), 13),
			new Oper(Arrays.asList("~"), 13),
			new Oper(Arrays.asList("*"), 12), new Oper(Arrays.asList("/"), 12),
			new Oper(Arrays.asList("%"), 12), new Oper(Arrays.asList("+"), 11),
			new Oper(Arrays.asList("-"), 11),
			new Oper(Arrays.asList("<<"), 10),
			new Oper(Arrays.asList(">>"), 10),
			new Oper(Arrays.asList("<="), 9), new Oper(Arrays.asList("<"), 9),
			new Oper(Arrays.asList(">="), 9), new Oper(Arrays.asList(">"), 9),
			new Oper(Arrays.asList("="), 8), new Oper(Arrays.asList("<>"), 8),
			new Oper(Arrays.asList("&"), 7), new Oper(Arrays.asList("^"), 6),
			new Oper(Arrays.asList("|"), 5), new Oper(Arrays.asList("AND"), 4),
			new Oper(Arrays.asList("XOR"), 3), new Oper(Arrays.asList("OR"), 2),
			new Oper(Arrays.asList("||"), 1), new Oper(Arrays.asList("="), -1) });
	/**
	 * Holds one of the codes above; setValue does not check the range.
	 */
	private int value;

	protected SQLOperator() {
		this.elementID = 0;
	}

	public SQLOperator(int value) {
		this();

		setValue(value);
	}

	public int getValue() {
		return this.value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String toString() {
		return String.valueOf(operators.toString(getValue()));
	}

	/**
	 * Returns true only for NOT, BIT_NOT, ADD and SUB.
	 */
	public static boolean mayBeUnary(int operator) {
		return (operator == NOT) || (operator == BIT_NOT) || (operator == ADD)
				|| (operator == SUB);
	}

	public static boolean isBitOperator(int operator) {
		return (operator == BIT_AND) || (operator == BIT_XOR)
				|| (operator == BIT_OR) || (operator == LEFT_SHIFT)
				|| (operator == RIGHT_SHIFT) || (operator == BIT_NOT);
	}

	public static boolean isLogicalOperator(int operator) {
		return (operator == AND) || (operator == XOR) || (operator == OR);
	}

	/**
	 * Codes 9 to 14, the six comparisons, count, and so does NOT; LESS, for example, has code 10
	 * and lies in the range.
	 */
	public static boolean isComparisonOperator(int operator) {
		return ((operator >= LESS_EQUAL) && (operator <= NOT_EQUAL))
				|| (operator == NOT);
	}

	/**
	 * Covers codes 2 to 6: MUL, DIV, MOD, ADD and SUB. CONCAT and ASSIGN fall into none of the
	 * groups.
	 */
	public static boolean isArithmeticOperator(int operator) {
		return (operator >= MUL) && (operator <= SUB);
	}

	/**
	 * These SQLOperator overloads need a non-null argument, because null throws
	 * NullPointerException at getValue().
	 */
	public static boolean isBitOperator(SQLOperator o) {
		return isBitOperator(o.getValue());
	}

	public static boolean isLogicalOperator(SQLOperator o) {
		return isLogicalOperator(o.getValue());
	}

	public static boolean isComparisonOperator(SQLOperator o) {
		return isComparisonOperator(o.getValue());
	}

	public static boolean isArithmeticOperator(SQLOperator o) {
		return isArithmeticOperator(o.getValue());
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof SQLOperator)) {
			return false;
		}

		SQLOperator op = (SQLOperator) o;

		return getValue() == op.getValue();
	}

	public int hashCode() {
		// The code itself is the hash, which matches equals comparing codes only.
		return getValue();
	}
}
