/*
 * Writes SQL for PostgreSQL by overriding three hooks of the base generator. select may first
 * check that the joins form a chain starting from FROM, expression writes a binary XOR as <> with
 * bracketed sides, and operator maps the two XOR operators to PostgreSQL symbols. The join mode is
 * kept per generator instance and is read on every select.
 */
package com.galsavex.wc.jdbc.standard;

import com.galsavex.wc.jdbc.BaseSQLGenerator;
import com.galsavex.wc.jdbc.exceptions.SQLGenerateException;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * Generator of the standard DBMS: SQL as PostgreSQL runs it.
 */
public class StandardSQLGenerator extends BaseSQLGenerator {
    /**
     * Bit of generateJoins: every join must hang on a table of FROM or of an earlier join.
     */
    public static final int CHECK_JOINS = 2;

    /**
     * Default mode 1 leaves the CHECK_JOINS bit clear, so joins are written unchecked until a mode
     * with bit 2 is set.
     */
    private int generateJoins = 1;

    /**
     * @param generateJoins join generation mode; with the CHECK_JOINS bit the joins are checked
     *                      before they are written.
     */
    public void setGenerateJoins(int generateJoins) {
        this.generateJoins = generateJoins;
    }

    @Override
    protected void select(StringBuilder sb, SQLSelect select) throws SQLGenerateException {
        if ((generateJoins & CHECK_JOINS) != 0 && select.getJoinList() != null) {
            // Joins are walked in list order against the tables seen so far: FROM A with joins A
            // to B then B to C passes, but B to C placed before A to B fails, because B is not yet
            // known when it is reached. An empty or missing FROM makes the first join fail.
            List<SQLElement> known = new ArrayList<SQLElement>();
            if (select.getFrom() != null) {
                known.addAll(select.getFrom());
            }
            for (SQLJoin join : select.getJoinList()) {
                boolean found = false;
                for (SQLElement table : known) {
                    found |= sameTable(table, join.getElement1());
                }
                if (!found) {
                    throw new SQLGenerateException("Join of a table not in FROM: " + join);
                }
                // The joined table becomes known, so later joins may hang on it.
                known.add(join.getElement2());
            }
        }
        super.select(sb, select);
    }

    /**
     * An XOR written as <> binds as tightly as the comparisons it joins, so each condition that is
     * itself an operation is bracketed: a = 1 XOR b = 2 becomes (a = 1) <> (b = 2).
     */
    @Override
    protected void expression(StringBuilder sb, SQLExpression e) throws SQLGenerateException {
        // A unary XOR (no left side) and every other operator keep the base layout.
        if (e.getLeft() == null || e.getOperator().getValue() != SQLOperator.XOR) {
            super.expression(sb, e);
            return;
        }
        condition(sb, e.getLeft());
        sb.append(' ').append(operator(SQLOperator.XOR)).append(' ');
        condition(sb, e.getRight());
    }

    private void condition(StringBuilder sb, SQLElement e) throws SQLGenerateException {
        // Only a binary expression is bracketed; a column, a literal or a unary expression is
        // written bare, so column a XOR b = 2 becomes a <> (b = 2).
        boolean brackets = e instanceof SQLExpression && ((SQLExpression) e).getLeft() != null;
        if (brackets) {
            sb.append('(');
        }
        element(sb, e);
        if (brackets) {
            sb.append(')');
        }
    }

    /**
     * XOR of conditions is written as <>, and the bit XOR as #: in PostgreSQL ^ is a power.
     */
    @Override
    protected String operator(int op) {
        if (op == SQLOperator.XOR) {
            return "<>";
        }
        return op == SQLOperator.BIT_XOR ? "#" : super.operator(op);
    }
}
