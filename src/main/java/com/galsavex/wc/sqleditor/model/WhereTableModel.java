/*
 * A one-row Swing table model that edits a single WHERE condition held in an SQLEExpression.
 * Column 0 is the left field's table, 1 is the field, 2 is the operator text, 3 is the right-hand
 * value and 4 is the union text. setExpression must be called before the table reads any cell.
 * Each setValueAt writes straight into that expression object and then calls the parent view's
 * updateWhereTable.
 */
package com.galsavex.wc.sqleditor.model;

import com.galsavex.wc.sqleditor.sqle.SQLEExpression;
import com.galsavex.wc.sqleditor.sqle.SQLEFactory;
import com.galsavex.wc.sqleditor.sqle.SQLEField;
import com.galsavex.wc.sqleditor.sqle.SQLEFrom;
import com.galsavex.wc.sqleditor.sqle.SQLEWhereView;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class WhereTableModel extends DefaultTableModel {

	private SQLEExpression expr;
	private Vector columnNames;
	private SQLEFactory factory;
	private SQLEWhereView parent;

	public WhereTableModel(SQLEWhereView parent, Vector columnNames, SQLEFactory factory) {
		super();
		this.parent = parent;
		this.columnNames = columnNames;
		this.factory = factory;
	}

	public void setExpression(SQLEExpression expr) {
		this.expr = expr;
	}

	public String getColumnName(int column) {
		return (String) columnNames.get(column);
	}

	public int getColumnCount() {
		// Without column names the table shows no columns.
		if (columnNames == null) {
			return 0;
		}
		return columnNames.size();
	}

	public int getRowCount() {
		// The whole model is one row, the current expression, so rowIndex is ignored in both
		// getValueAt and setValueAt.
		return 1;
	}

	public SQLExpression getExpression() {
		return expr;
	}

	/**
	 * The left side must be an SQLField. A right side that is no SQLConst (a field or a function
	 * of a loaded WHERE) shows as its SQL text, and a value typed there makes it a constant.
	 * Columns outside 0..4 return null.
	 */
	public Object getValueAt(int rowIndex, int colIndex) {
		switch (colIndex) {
		case 0:
			return factory.getSQLEFrom(((SQLField) expr.getLeft()).getTable());
		case 1:
			return factory.getSQLEField((SQLField) expr.getLeft());
		case 2:
			return expr.getOperator().toString();
		case 3:
			return expr.getRight() instanceof SQLConst ? ((SQLConst) expr.getRight()).getValue() : expr.getRight().toString();
		case 4:
			return expr.getUnionString(true);
		}
		return null;
	}

	public void setValueAt(Object value, int rowIndex, int colIndex) {
		switch (colIndex) {
		case 0:
			((SQLField) expr.getLeft()).setTable(((SQLEFrom) value).getTable());
			break;
		case 1:
			((SQLField) expr.getLeft()).setField(((SQLEField) value).getField());
			break;
		// The operator shows as its string in column 2, and the chosen string is turned back into
		// an operator through SQLOperator.operators.
		case 2:
			expr.getOperator().setValue(
					SQLOperator.operators.getOperator((String) value));
			break;
		// An existing constant is updated in place, so any other holder of that SQLConst sees the
		// new value.
		case 3:
			if (expr.getRight() instanceof SQLConst)
				((SQLConst) expr.getRight()).setValue(value);
			else
				expr.setRight(new SQLConst(value));
			break;
		case 4:
			// The union text from the combo is converted by the expression itself.
			expr.setUnion(expr.getUnion((String) value));
			break;
		}
		// The parent is told after every call, including for a column outside 0..4 where nothing
		// was changed.
		parent.updateWhereTable(expr);
	}
}
