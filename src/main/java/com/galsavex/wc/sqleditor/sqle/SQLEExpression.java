/*
 * A copy of an SQL expression that also records whether it joins the next condition with AND or
 * OR. It converts that choice to and from English or localized words.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;

public class SQLEExpression extends SQLExpression {
	// 18 = AND, 20 = OR
	private int union = SQLOperator.AND;
	
	/**
	 * Clones the left side, the right side and the operator. If a clone is refused, the stack
	 * trace is printed and the parts not yet set stay unset.
	 */
	public SQLEExpression( SQLExpression sqlExpression) {
		super();
		try {
			this.setLeft( sqlExpression.getLeft().clone() );
			this.setRight( sqlExpression.getRight().clone() );
			this.setOperator( (SQLOperator)sqlExpression.getOperator().clone() );
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
	
	public void setUnion(int unionType) {
		union = unionType;
	}
	
	public int getUnion() {
		return union;
	}
	
	public String getUnionString(boolean localized) {
		if (localized) {
			return union == SQLOperator.AND ? "и" : "или";
		} else {
			return union == SQLOperator.AND ? "AND" : "OR";
		}
	}
	
	/**
	 * Returns -1 for any word other than the four accepted spellings.
	 */
	public int getUnion(String unionWord) {
		if (unionWord.equals("AND") || unionWord.equals("и")) {
			return SQLOperator.AND;
		} else
		if (unionWord.equals("OR") || unionWord.equals("или")) {
			return SQLOperator.OR;
		}
		return -1;
	}
}
