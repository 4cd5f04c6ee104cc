package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.SQLAbstractQuery;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLList;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;

import java.util.List;

/**
 * @see SQLQuery
 * <p/>
 * UPDATE tb_name
 * SET expression
 * [WHERE where_definition]
 */

public class SQLUpdate extends SQLAbstractQuery {
    /**Таблица: SQLField, SQLAlias либо SQLSubQuery | см
     * {@link SQLUpdate#setTable(com.galsavex.wc.sqlmodel.elements.SQLElement)} */
    private SQLElement table = null;

    /**пары (SQLField, SQLElement) | см {@link SQLUpdate#setAssignments(com.galsavex.wc.sqlmodel.elements.SQLList)} */
    private SQLList<SQLExpression> assignments = null;

    /**[WHERE where_definition] | см {@link SQLUpdate#setWhere(com.galsavex.wc.sqlmodel.partquerys.SQLWhere)} */
    private SQLWhere where = null;

    private static final long serialVersionUID = -722090344455225287L;

    /**
     * Default constructor
     */
    public SQLUpdate()
    {
        // QueryID is set after super(), so it overrides the base value. 3 marks an UPDATE query.
        super();

        // идентификатор запроса UPDATE
        QueryID = 3;
    }

    /**
     * Создаем SQLUpdate для таблицы 
     * @param table - см.  {@link SQLUpdate#setTable(com.galsavex.wc.sqlmodel.elements.SQLElement)}
     * @param assignments - пары (SQLField, SQLElement), см. {@link SQLUpdate#setAssignments(com.galsavex.wc.sqlmodel.elements.SQLList)}
     * @param where - [WHERE where_definition], см. {@link SQLUpdate#setWhere(com.galsavex.wc.sqlmodel.partquerys.SQLWhere)}
     */
    public SQLUpdate(SQLElement table, SQLList<SQLExpression> assignments, SQLWhere where)
    {
        this();

        // The three setters run in this order. Assignments are stored as given, and a null list is
        // replaced by an empty one on the first getAssignments call.
        setTable(table);
        setAssignments(assignments);
        setWhere(where);
    }

    /**
     * Создаем SQLUpdate для таблицы 
     * @param table - см.  {@link SQLUpdate#setTable(com.galsavex.wc.sqlmodel.elements.SQLElement)}
     * @param assignments - пары (SQLField, SQLElement), см. {@link SQLUpdate#setAssignments(com.galsavex.wc.sqlmodel.elements.SQLList)}
     * @param where - [WHERE where_definition], см. {@link SQLUpdate#setWhere(com.galsavex.wc.sqlmodel.partquerys.SQLWhere)}
     */
    public SQLUpdate(SQLElement table, List<SQLExpression> assignments, SQLWhere where)
    {
        this(table, new SQLList<SQLExpression>(assignments), where);
    }

    /**
     * См {@link SQLUpdate#table}
     * @return See {@link SQLUpdate#table}
     */
    public SQLElement getTable()
    {
        return table;
    }

    /**
     * См {@link SQLUpdate#table}
     * @param table См {@link SQLUpdate#table}
     */
    public void setTable(SQLElement table)
    {
        // допустимы только поле (2), подзапрос (4) и алиас (7)
        if(table.GetElementID() != SQLElement.idSQLField
            && table.GetElementID() != SQLElement.idSQLAlias
            && table.GetElementID() != SQLElement.idSQLSubQuery)
            throw new IllegalArgumentException("table = " + table + " may be "
                + "SQLField, SQLAlias or SQLSubQuery");
        
        this.table = table;
    }
    
    /**
     * См {@link SQLUpdate#where}
     * @return См {@link SQLUpdate#where}
     */
    public SQLWhere getWhere()
    {
        return where;
    }

    /**
     * См {@link SQLUpdate#where}
     * @param where См {@link SQLUpdate#where}
     */
    public void setWhere(SQLWhere where)
    {
        this.where = where;
    }

    /**
     * См {@link SQLUpdate#assignments}
     * @return См {@link SQLUpdate#assignments}
     */
    public SQLList<SQLExpression> getAssignments() {
        // Lazy creation means getAssignments never returns null. Even read-only calls such as
        // size(), toString, equals or hashCode install an empty list here. An update with no list
        // set therefore behaves like one with an empty list.
        if(assignments == null)
            assignments = new SQLList<SQLExpression>();
            
        return assignments;
    }

    /**
     * См {@link SQLUpdate#assignments}
     * @param assignments См {@link SQLUpdate#assignments}
     */
    public void setAssignments(SQLList<SQLExpression> assignments)
    {
        this.assignments = assignments;
    }

    /**
     * Возвращает выражение с указаным индексом аналогично {@link SQLUnion#get(int)} и т.д., см. код
     * @param ind См. код
     * @return См. код
     */
    public SQLExpression getAssign(int ind)
    {
        // ind is a zero-based position in the assignment list.
        return getAssignments().get(ind);
    }

    /**
     * Returns total amount of SQLExpressions, processed in this update statement.
     * 
     * @return Return total amount of SQLExpressions, processed in this update statement.
     */
    public int size()
    {
        return getAssignments().size();
    }

    /**
     * Returns field from assignment operator with specified number
     * 
     * @param num Number of the SQLExpression, containing needed field. Offset starts from zero. 
     * @return SQLField from assignment operator with pointed number
     * @throws ClassCastException If the left part of the SQLExpression with number num is not an SQLField
     */
    public SQLField getField(int num)
    {
        return (SQLField) getAssignments().get(num).getLeft();
    }

    /**
     * Возвращает присваиваемое значение (правую часть) присваивания с указанным номером
     * @param num номер присваивания, начиная с нуля
     * @return правая часть присваивания
     */
    public SQLElement getValue(int num)
    {
        return getAssignments().get(num).getRight();
    }

    /**
     * Устанавливает присваиваемое значение (правую часть) присваивания с указанным номером
     * @param num номер присваивания, начиная с нуля
     * @param value новое значение
     */
    public void setValue(int num, SQLElement value)
    {
        getAssignments().get(num).setRight(value);
    }

    /**
     * Устанавливает поле (левую часть) присваивания с указанным номером
     * @param num номер присваивания, начиная с нуля
     * @param field новое поле
     */
    public void setField(int num, SQLField field)
    {
        getAssignments().get(num).setLeft(field);
    }



    /**
     * Добавляет присваивание field = value
     *
     * @param field поле
     * @param value значение
     */
    public void addAssign(SQLField field, SQLElement value)
    {
        // 22 - операция присваивания
        getAssignments().add(new SQLExpression(field, value, 22));
    }

    /**
     * Создает клон текущего SQL UPDATE
     * @return cloned SQL UPDATE
     */
    public SQLUpdate clone() throws CloneNotSupportedException
    {
        // super.clone shares assignments, table and where with the original, so each is replaced
        // by a clone below.
        final SQLUpdate ret = (SQLUpdate)super.clone();

        // getAssignments() creates the list when it is absent, so this branch always runs. The
        // clone always ends up with a non-null list, possibly empty.
        if(getAssignments() != null){
            final int size = getAssignments().size();

            ret.setAssignments(new SQLList<SQLExpression>());

            for(int i = 0; i < size; i++){
                // Each expression is cloned on its own, so editing an assignment in the clone does
                // not touch this statement.
                ret.getAssignments().add((SQLExpression)(this.getAssignments().get(i)).clone());
            }
        }

        // The cloned table goes through setTable again, so it is checked once more against the
        // allowed element IDs.
        if(getTable() != null)
            ret.setTable(getTable().clone());
        
        if(getWhere() != null)
            ret.setWhere((SQLWhere)this.where.clone());
        
        return ret;
    }

    /**
     * Returns the string representation of this SQLUpdate.
     * @return  a String representation of this SQLUpdate.
     */
    public String toString()
    {
        final StringBuilder stb = new StringBuilder();

        stb.append("UPDATE ");

        if(getTable() != null)
            stb.append(getTable().toString());
        else
            stb.append("(...)");
        
        // Assignments are joined with ", ". With an empty list, nothing follows SET.
        stb.append(" SET ");

        if(getAssignments() != null)
        {
            String sep = "";

            for(int i=0; i<getAssignments().size(); i++){
                stb.append(sep);
                stb.append(getAssignments().get(i).toString());
                sep = ", ";
            }
        }
        else
            stb.append(" (...) ");

        // A missing WHERE is left out, as an update without a condition changes every row.
        if(getWhere() != null)
            stb.append(' ').append(getWhere().toString());
        
        return stb.toString();
    }

    /**
     * Compares this SQLUpdate to another object.  If the object is a SQLUpdate, this function will perform a detailed
     * comparison; otherwise, it will return false. A detailed comparison of the two
     * SQLUpdates will return true if <code>where</code>, <code>table</code> and <code>assignments</code>
     * are equal (or all are null).
     *
     * @param other The object to compare this SQLUpdate against.
     *
     * @return true if the specified object is an SQLUpdate and sub compound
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

        final SQLUpdate otherUpdate = (SQLUpdate)other;

        // These are the same three parts hashCode combines. Because getAssignments() is lazy, an
        // update with no list set equals one with an empty list.
        if (getWhere() != null ? !getWhere().equals(otherUpdate.getWhere()) : otherUpdate.getWhere() != null){
            return false;
        }

        if (getTable() != null ? !getTable().equals(otherUpdate.getTable()) : otherUpdate.getTable() != null){
            return false;
        }

        if (getAssignments() != null ? !getAssignments().equals(otherUpdate.getAssignments()) : otherUpdate.getAssignments() != null){
            return false;
        }
        return true;
    }

    public int hashCode()
    {
        // use prime numbers to reduce collisions
        int hc = 0;

        // Example: a table hash of 5, an empty-list hash of 0 and no where give 29*0+5=5, then
        // 29*5+0=145, then 29*145+0=4205.
        hc = 29 * hc + ((getTable() != null) ? getTable().hashCode() : 0);

        hc = 29 * hc + ((getAssignments() != null) ? getAssignments().hashCode() : 0);

        hc = 29 * hc + ((getWhere() != null) ? getWhere().hashCode() : 0);

        return hc;
    }

    /**
     * The table part as given: a table field or an alias of one.
     */
    public SQLElement getTableElement()
    {
        return getTable();
    }

    @Override
    public SQLField getSqlTable()
    {
        SQLElement t = getTable();
        if (t instanceof SQLAlias)
        {
            t = ((SQLAlias) t).getElement();
        }
        return t instanceof SQLField ? (SQLField) t : null;
    }

    @Override
    public void setTable(String table)
    {
        setTable(new SQLField(table, false));
    }

    @Override
    public void setWhere(SQLElement condition)
    {
        setWhere(new SQLWhere(condition));
    }

    @Override
    public void addWhereAnd(SQLElement condition)
    {
        setWhere(andWhere(getWhere(), condition));
    }

    @Override
    protected void addRecord(SQLField field, SQLElement value)
    {
        addAssign(field, value);
    }
}
