/*
 * Models an operator applied to one or two operand elements; unary forms leave left null, and
 * binary forms fill both sides. The constructors take the operator in any position, either as a
 * SQLOperator or as an int code wrapped in a new SQLOperator, and all end up in the same three
 * fields. toString rebuilds the SQL text and adds parentheses from operator priorities so nesting
 * survives printing. clone, equals and hashCode recurse through operator, left and right.
 */
package com.galsavex.wc.sqlmodel.elements;

public class SQLExpression extends SQLElement {
    private static final long serialVersionUID = -2082641710862429176L;
    private SQLOperator operator = null;
    private SQLElement left = null;
    private SQLElement right = null;
    public SQLExpression() {
        super();
        elementID = SQLElement.idSQLExpression;
    }
    /**
     * Unary form: left stays null, and toString prints the operator directly before the operand.
     */
    public SQLExpression(SQLOperator operator, SQLElement right) {
        this();
        setOperator(operator);
        setRight(right);
    }
    public SQLExpression(SQLOperator operator, SQLElement left, SQLElement right) {
        this();
        setOperator(operator);
        setLeft(left);
        setRight(right);
    }
    public SQLExpression(SQLElement left, SQLOperator operator, SQLElement right) {
        this(operator, left, right);
    }
    public SQLExpression(SQLElement left, SQLElement right, SQLOperator operator) {
        this(operator, left, right);
    }
    /**
     * The int is handed to the SQLOperator constructor, creating a new operator object for each
     * expression.
     */
    public SQLExpression(int operator, SQLElement left, SQLElement right) {
        this();
        setOperator(new SQLOperator( operator));
        setLeft(left);
        setRight(right);
    }
    public SQLExpression(SQLElement left, int operator, SQLElement right) {
        this(operator, left, right);
    }
    public SQLExpression(SQLElement left, SQLElement right, int operator) {
        this(operator, left, right);
    }
    public SQLElement getLeft() {
        return left;
    }
    public void setLeft(SQLElement left) {
        this.left = left;
    }
    public SQLOperator getOperator() {
        return operator;
    }
    public void setOperator(SQLOperator operator) {
        this.operator = operator;
    }
    public SQLElement getRight() {
        return right;
    }
    public void setRight(SQLElement right) {
        this.right = right;
    }
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A null left operand prints nothing, which gives the unary form.
        if (getLeft() != null) {
            // A left child gets parentheses only when its operator's priority value is strictly
            // lower than this one's, so with equal priorities (a op b) op c prints flat as a op b
            // op c.
            if ((getLeft().GetElementID() == SQLElement.idSQLExpression)
                    && (SQLOperator.operators.isPriority(((SQLExpression) getLeft()).getOperator()) < SQLOperator.operators.isPriority(getOperator())))
            {
                sb.append('(').append(getLeft()).append(')');
            } else {
                sb.append(getLeft());
            }
        }
        // Logical operators are padded with spaces; all others are joined directly to their
        // operands.
        if (SQLOperator.isLogicalOperator(getOperator()))
        {
            sb.append(' ').append(getOperator()).append(' ');
        }else{
            sb.append(getOperator());
        }
        // The right operand must be non-null here. Equal priority also adds parentheses on this
        // side, so a op (b op c) keeps its grouping instead of reading as (a op b) op c.
        if ((getRight().GetElementID() == SQLElement.idSQLExpression)
                && (SQLOperator.operators.isPriority(((SQLExpression) getRight()).getOperator()) <= SQLOperator.operators.isPriority(getOperator())))
        {
            sb.append('(').append(getRight()).append(')');
        } else {
            sb.append(getRight());
        }
        return sb.toString();
    }
    public SQLElement clone() throws CloneNotSupportedException {
        // Starts from the shallow copy and replaces each non-null child with its own clone, so the
        // copy shares no operand or operator object.
        SQLExpression copy = (SQLExpression) super.clone();
        if (getOperator() != null){
            copy.setOperator((SQLOperator) getOperator().clone());
        }
        if (getLeft() != null){
            copy.setLeft( getLeft().clone());
        }
        if (getRight() != null){
            copy.setRight(right.clone());
        }
        return copy;
    }
    public boolean equals( Object o) {
        if (this == o){
            return true;
        }
        if (!(o instanceof SQLExpression)){
            return false;
        }
        SQLExpression that = (SQLExpression) o;
        if (getLeft() != null ? !getLeft().equals(that.getLeft()) : that.getLeft() != null){
            return false;
        }
        if (getOperator() != null ? !getOperator().equals(that.getOperator()) : that.getOperator() != null){
            return false;
        }
        if (getRight() != null ? !getRight().equals(that.getRight()) : that.getRight() != null){
            return false;
        }
        return true;
    }
    public int hashCode() {
        int result;
        // Mixes the operator, left and right hashes with the factor 29, a null part counting as 0;
        // left and right carry different weights, so swapped operands usually hash apart.
        result = getOperator() != null ? getOperator().hashCode() : 0;
        result = 29 * result + (getLeft() != null ? getLeft().hashCode() : 0);
        result = 29 * result + (getRight() != null ? getRight().hashCode() : 0);
        return result;
    }
}
