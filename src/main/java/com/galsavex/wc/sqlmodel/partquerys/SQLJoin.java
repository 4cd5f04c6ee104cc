/*
 * Models one join between two elements with an ON expression and a numeric join kind. The
 * four-argument constructor calls the no-argument one first so the part ID is set, then stores
 * each piece through its setter. clone copies each non-null piece deeply. toString, equals and
 * hashCode all read the same four values through the getters.
 */
package com.galsavex.wc.sqlmodel.partquerys;

import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;

public class SQLJoin extends SQLPartQuery {

    /**
     * Join kinds accepted by setType. Any other value, including the default 0, makes toString
     * print no kind word, only "JOIN".
     */
    public static final int LEFT  = 1;
    public static final int RIGHT = 2;
    public static final int FULL  = 3;
    public static final int INNER = 4;

    /**
     * One of the join-kind constants above. The setter does not check the value.
     */
    private int type;
    private SQLElement element1;
    private SQLElement element2;
    private SQLExpression expression;
    private static final long serialVersionUID = 4440702044876926L;

    public SQLJoin() {
        partID = SQLPartQuery.idJoin;
    }

    /**
     * @param type       type
     * @param element1   element1
     * @param element2   element2
     * @param expression expression
     */

    public SQLJoin(final int type, final SQLElement element1, final SQLElement element2, final SQLExpression expression) {
        // Runs the no-argument constructor first so partID is set before the fields are filled.
        this();

        this.setType(type);
        this.setElement1(element1);
        this.setElement2(element2);
        this.setExpression(expression);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // Each non-null piece is replaced by its own clone so the copy shares no elements or
        // expression with the original. Null pieces stay null.
        final SQLJoin join = (SQLJoin) super.clone();
        if (this.getElement1() != null) {
            join.setElement1(this.getElement1().clone());
        }
        if (this.getElement2() != null) {
            join.setElement2(this.getElement2().clone());
        }
        if (this.getExpression() != null) {
            // The clone is cast back so it fits the SQLExpression field.
            join.setExpression((SQLExpression) expression.clone());
        }

        return join;
    }

    public String toString() {

        final StringBuffer sb = new StringBuffer("");

        // A missing piece prints as "(...)", so an incomplete join still renders.
        sb.append(this.getElement1() != null ? this.getElement1().toString() : "(...)").append(' ');

        // For type LEFT, element1 "a", element2 "b" and expression "x=y", the output is "a LEFT
        // JOIN b ON  x=y", with two spaces after ON.
        switch (this.getType()) {
            case LEFT:
                sb.append("LEFT ");
                break;
            case RIGHT:
                sb.append("RIGHT ");
                break;
            case FULL:
                sb.append("FULL ");
                break;
            case INNER:
                sb.append("INNER ");
                break;
        }
        sb.append("JOIN ").append(getElement2() != null ? getElement2().toString() : "(...)").append(" ON  ");
        sb.append(getExpression() != null ? getExpression().toString() : "(...)");

        return sb.toString();
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final SQLJoin that = (SQLJoin) obj;

        // The type is compared first, then both elements and the expression. A null piece equals
        // only a null piece.
        if (this.getType() != that.getType()) {
            return false;
        }

        if (this.getElement1() != null ? !this.getElement1().equals(that.getElement1()) : that.getElement1() != null) {
            return false;
        }
        if (this.getElement2() != null ? !this.getElement2().equals(that.getElement2()) : that.getElement2() != null) {
            return false;
        }
        if (getExpression() != null ? !getExpression().equals(
                that.getExpression()) : that.getExpression() != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        // The type starts the hash and each piece is folded in with factor 29. For type 1 with all
        // pieces null this gives 1, then 29, 841 and 24389.
        result = this.getType();
        result = 29 * result + (this.getElement1() != null ? this.getElement1().hashCode() : 0);
        result = 29 * result + (this.getElement2() != null ? this.getElement2().hashCode() : 0);
        result = 29 * result + (getExpression() != null ? getExpression().hashCode() : 0);
        return result;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public SQLElement getElement1() {
        return element1;
    }

    public void setElement1(final SQLElement element1) {
        this.element1 = element1;
    }

    public SQLElement getElement2() {
        return element2;
    }

    public void setElement2(final SQLElement e) {
        this.element2 = e;
    }

    public SQLExpression getExpression() {
        return expression;
    }

    public void setExpression(final SQLExpression expression) {
        this.expression = expression;
    }
}
