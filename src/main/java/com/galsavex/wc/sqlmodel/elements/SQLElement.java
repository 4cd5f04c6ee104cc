/*
 * Common base for nodes of the SQL model, giving each subclass an integer kind id read through
 * GetElementID and getElementType. It also records where an element's comments sit in a SQLBank's
 * comment list.
 */
package com.galsavex.wc.sqlmodel.elements;

import com.galsavex.wc.sqlmodel.SQLBank;
import com.galsavex.wc.sqlmodel.SQLNode;

public abstract class SQLElement extends SQLNode {
    private static final long serialVersionUID = -4249871293008207573L;
    public static final int idSQLOperator = 0;
    public static final int idSQLExpression = 1;
    public static final int idSQLField = 2;
    public static final int idSQLFunc = 3;
    public static final int idSQLSubQuery = 4;
    public static final int idSQLConditional = 5;
    public static final int idSQLOrderElement = 6;
    public static final int idSQLAlias = 7;
    public static final int idSQLParameter = 8;
    public static final int idSQLConst = 9;
    public static final int idSQLList = 10;
    public static final int idSQLElementPattern = 11;
    /**
     * Number of kind ids above; SQLElementPattern uses it as the first bit index beyond them.
     */
    public static final int countConstants = 12;
    /**
     * The same ids under the names the matcher and the tree walkers use. SQLElementEl is the
     * plain element (operator) id, equal to SQLNode.idElement.
     */
    public static final int SQLElementEl = idSQLOperator;
    public static final int SQLExpressionEl = idSQLExpression;
    public static final int SQLFieldEl = idSQLField;
    public static final int SQLFuncEl = idSQLFunc;
    public static final int SQLSubQueryEl = idSQLSubQuery;
    public static final int SQLConditionalEl = idSQLConditional;
    public static final int SQLOrderEl = idSQLOrderElement;
    public static final int SQLAliasEl = idSQLAlias;
    public static final int SQLListEl = idSQLList;
    public static final int SQLElementPatternEl = idSQLElementPattern;
    /**
     * -1 until a subclass constructor assigns its kind id.
     */
    protected int elementID = -1;
    /**
     * Index bookkeeping into bank.comments; both fields stay -1 until setComment runs.
     */
    int numberOfComment = -1;
    int maxNamber = -1;
    protected SQLElement() {
        super();
        nodeID = idSQLOperator;
    }
    public void setComment(String s, SQLBank bank) {
        // While numberOfComment is -1, both counters take bank.comments.size() - 1, read before
        // the new comment is appended; later calls only advance maxNamber. Every call appends s to
        // the bank.
        if (numberOfComment == -1) {
            numberOfComment = bank.comments.size() - 1;
            maxNamber = numberOfComment;
        }
        else {
            maxNamber++;
        }
        bank.comments.add(s);
    }
    public int GetElementID() {
        return elementID;
    }

    @Override
    public SQLElement clone() throws CloneNotSupportedException {
        // Shallow copy; subclasses replace their child references with clones of their own.
        return (SQLElement) super.clone();
    }

    public SQLElementType getElementType() {
        // Indexes the enum by declaration position, so SQLElementType constants must stay in the
        // same order as the ids above.
        return elementID < 0 ? null : SQLElementType.values()[elementID];
    }
}
