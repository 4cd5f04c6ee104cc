package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.partquerys.SQLPartQuery;

/**
 * Класс SQLUnionSelect используется для описания конструкции вида "{ UNION | [(reserved_word)] [ALL] { MINUS | INTERSECT } } SELECT ..."
 * <br>
 * Кроме того мы хотим чтобы этот класс также охватывал конструкции вида "SELECT ..." т.е. являлся обобщением одиночного SELECT'a без
 * предшестововаших ему операторов типа UNION и т.п.
 * <br>
 * Поэтому задействуется reserved_word=-1 чтобы указать что предшествующего оператора UNION и т.п. не существует.
 *
 * @see {@link SQLUnion}
 */
public class SQLUnionSelect extends SQLPartQuery {

    /**
     * Подзапрос
     * **/
    private SQLSelect select;

    /**[{ UNION | [(reserved_word)] [ALL] { MINUS | INTERSECT } } SELECT ...] | флаг ALL
     * **/
    private boolean all;

    /**флаг ("UNION" | "MINUS" | "INTERSECT")
     * **/
    private int reservedWord;

    /**
     * reservedWord is FIRST (-1) for the leading SELECT that has no set operator; otherwise it is
     * UNION, MINUS/EXCEPT or INTERSECT. EXCEPT and MINUS share one value, so the two cannot be
     * told apart once stored.
     */
    private static final long serialVersionUID = -1709783943387592381L;

    /**Используется для обозначения первого запроса SELECT в конструкции вида "SELECT ..."*/
    public final static int FIRST = -1;

    /**Обозначает конструкцию "UNION" в поле reservedWord класса SQLUnionSelect*/
    public final static int UNION = 0;

    /**Обозначает конструкцию "MINUS" в поле reservedWord класса SQLUnionSelect*/
    public final static int MINUS = 1;

    /**Обозначает конструкцию "EXCEPT" в поле reservedWord класса SQLUnionSelect*/
    public final static int EXCEPT = MINUS;

    /**Обозначает конструкцию "INTERSECT" в поле reservedWord класса SQLUnionSelect*/
    public final static int INTERSECT = 2;

    /**
     * Default constructor
     */
    public SQLUnionSelect()
    {
        // reservedWord keeps its int default of 0, which is UNION, not FIRST. A leading SELECT
        // should use the single-argument constructor.
        super();

        partID = 0;
    }

    /**
     * @param reservedWord {@link SQLUnionSelect}
     * @param select см {@link SQLUnionSelect#select}
     * @param all см {@link SQLUnionSelect#all}
     */
    public SQLUnionSelect(int reservedWord, SQLSelect select, boolean all)
    {
        this();

        setAll(all);

        setSelect(select);

        setReservedWord(reservedWord);
    }

    /**
     * Constructs a clause containing just single select.
     *
     * @param select see {@link SQLUnionSelect#select}
     */
    public SQLUnionSelect(SQLSelect select)
    {
        this();

        setAll(false);

        setSelect(select);

        // FIRST makes toString print the select with no keyword. ALL is set false because there is
        // no operator for it to qualify.
        setReservedWord(FIRST);
    }

    /**
     * Создает клон текущего SQLUnionSelect
     * @return cloned SQLUnionSelect
     */
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone shares the select reference, so the select is cloned to let the copy be
        // edited on its own.
        final SQLUnionSelect ret = (SQLUnionSelect)super.clone();

        if(getSelect() != null)
            ret.setSelect(getSelect().clone());

        return ret;
    }

    /**
     * Returns the string representation of this SQLUnionSelect.
     * @return  a String representation of this SQLUnionSelect.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer();

        // For FIRST, neither a keyword nor ALL is printed, even when the all flag is set.
        if(getReservedWord() != FIRST){

            switch(getReservedWord()){
            case UNION:
                str.append("UNION ");
                break;
            // MINUS and EXCEPT share the value 1, so this always prints the EXCEPT spelling.
            case MINUS:
                str.append("EXCEPT ");
                break;
            case INTERSECT:
                str.append("INTERSECT ");
                break;
            // A value outside FIRST..INTERSECT still renders, as UNKNOWN, instead of failing.
            default:
                str.append("UNKNOWN ");
            }

            if(isAll())
                str.append("ALL ");
        }

        // A missing select prints as a placeholder rather than throwing.
        if(getSelect() != null)
            str.append(getSelect().toString());
        else
            str.append("SELECT (...)");

        return str.toString();
    }

    /**
     * Compares this SQLUnionSelect to another object.  If the object is a SQLUnionSelect, this function will perform a detailed
     * comparison; otherwise, it will return false. A detailed comparison of the two
     * SQLUnionSelects will return true the identifiers for the two expressions
     * are equal and all sub compound parts are equal (or all are <code>null</code>).
     *
     * @param other The object to compare this SQLUnionSelect against.
     *
     * @return true if the specified object is an SQLUnionSelect and sub compound
     *         parts are all logically equal; false otherwise.
     */
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        if (other == null || getClass() != other.getClass())
        {
            return false;
        }

        final SQLUnionSelect union = (SQLUnionSelect)other;

        if (isAll() != union.isAll())
        {
            return false;
        }

        if (getReservedWord() != union.getReservedWord())
        {
            return false;
        }

        if (getSelect() != null ? !getSelect().equals(union.getSelect()) : union.getSelect() != null)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // use prime numbers to reduce collisions
        int hc = isAll()? 1 : 0;

        // Example: all=true, no select and reservedWord=UNION start at 1, then 29*1+0=29, then
        // 29*29+0=841. These are the same three fields equals compares.
        hc = 29 * hc + ((getSelect() != null)? getSelect().hashCode() : 0);

        hc = 29 * hc + getReservedWord();

        return hc;
    }

    /**
     *  See {@link SQLUnionSelect#all}
     * @return See {@link SQLUnionSelect#all}
     */
    public boolean isAll() {
        return all;
    }

    /**
     * See {@link SQLUnionSelect#all}
     * @param all See {@link SQLUnionSelect#all}
     */
    public void setAll(boolean all)  {
        this.all = all;
    }

    /**
     * See {@link SQLUnionSelect#select}
     * @return See {@link SQLUnionSelect#select}
     */
    public SQLSelect getSelect() {
        return select;
    }

    /**
     * See {@link SQLUnionSelect#select}
     * @param select See {@link SQLUnionSelect#select}
     */
    public void setSelect(SQLSelect select)  {
        this.select = select;
    }

    /**
     * See {@link SQLUnionSelect#reservedWord}
     * @return See {@link SQLUnionSelect#reservedWord}
     */
    public int getReservedWord() {
        return reservedWord;
    }

    /**
     * See {@link SQLUnionSelect#reservedWord}
     * @param reservedWord See {@link SQLUnionSelect#reservedWord}
     */
    public void setReservedWord(int reservedWord) {
        // There is no range check, so any int is stored. toString shows unrecognised values as
        // UNKNOWN.
        this.reservedWord = reservedWord;
    }
}
