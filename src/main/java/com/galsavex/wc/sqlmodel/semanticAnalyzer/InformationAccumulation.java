/*
 * Walks a parsed query through the base walker's In/Out callbacks and builds a tree of
 * SelectParams environments that record, for each SELECT or UNION, the tables and fields it uses.
 * Entering a SELECT or UNION in the nested position pushes the current environment onto a stack
 * and opens a child whose parent is the old one. Leaving it in part 1 pops the parent and adds the
 * finished child to the parent's childrens. The finished child is also kept in sub until a
 * following subquery alias gives it a name. FROM and SELECT-list callbacks fill the current
 * environment in ep, so they rely on the enclosing SELECT callback having set it first.
 */
package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLUnion;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.sqlmodel.util.STW.BaseModifySTW;
import com.galsavex.wc.util.WCStack;

import java.util.List;

/**
 * Класс реализует обход запроса и сбор информации о таблицах и полях в SelectParams
 */
class InformationAccumulation extends BaseModifySTW {

    /**
     * InSQLFrom reads its receiver to get every field of a table, so it must be set before any
     * FROM is visited.
     */
    private Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public boolean tables = true;

    /**
     * Outer environments waiting while a nested query is walked; each push in InSQLSelect or
     * InSQLUnion is matched by a pop in OutSQLSelect or OutSQLUnion.
     */
    private WCStack<EnvironmentParams> stackSelectParams = new WCStack<EnvironmentParams>();
    public EnvironmentParams ep = null;
    
    /**
     * Environment of the nested query just left; OutSQLAlias uses it once and then clears it.
     */
    EnvironmentParams sub;
    
    public void setInitialPattern(List initPatyern)
    {
    }
    
    public void setResultPattern(List resultPattern)
    {
    }

    /**
     * Only the nested position with an existing ep keeps the outer environment on the stack;
     * otherwise ep is replaced by a new environment with no parent, and the previous one is not
     * pushed.
     */
    public boolean InSQLSelect(SQLSelect select) throws STWException {
        boolean out = super.InSQLSelect(select);
        // вложенный запрос (часть 1, элемент 4): сохраняем текущее окружение
        if(getPartStatus() == 1 && getElementStatus() == 4 && this.ep!=null)
        {
            stackSelectParams.push(ep);
            this.ep = new SelectParams(this.ep);
        }
        else {
            this.ep = new SelectParams(null);
        }

        ep.setQuery(select);
        return out;
    }

    public boolean InSQLUnion(SQLUnion union) throws STWException {
        boolean out = super.InSQLUnion(union);
        // вложенный запрос (часть 1, элемент 4): сохраняем текущее окружение
        if(getPartStatus() == 1 && getElementStatus() == 4 && this.ep!=null)
        {
            stackSelectParams.push(ep);
            this.ep = new SelectParams(this.ep);
        }
        else {
            this.ep = new SelectParams(null);
        }

        // A union has no single SELECT, so its environment records no query.
        ep.setQuery(null);

        return out;
    }

    public boolean OutSQLUnion(SQLUnion union) throws STWException {

        boolean out = super.OutSQLUnion(union);

        // An empty stack means the top-level query is ending, so its environment stays in ep as
        // the result. Trace: outer SELECT gives A; nested SELECT pushes A and opens B; leaving B
        // sets sub to B, pops A, adds B to A.childrens and makes A current again.
        if(getPartStatus() == 1)
        {
            if(stackSelectParams.size() == 0)
                return out;
            sub = ep;
            SelectParams prev = (SelectParams) stackSelectParams.pop();
            // The casts hold because ep is only ever assigned SelectParams instances here.
            prev.childrens.add((SelectParams) ep);
            ep = prev;
        }

        return out;
    }

    public boolean OutSQLSelect(SQLSelect select) throws STWException {
        boolean out = super.OutSQLSelect(select);

        if(getPartStatus() == 1)
        {
            if(stackSelectParams.size() == 0)
                return out;
            sub = ep;
            SelectParams prev = (SelectParams) stackSelectParams.pop();
            prev.childrens.add((SelectParams) ep);
            ep = prev;
        }

        return out;
    }

    public boolean OutSQLAlias(SQLAlias alias) throws STWException {

        boolean out = super.OutSQLAlias(alias);

        if(getPartStatus() == 1) {
            // алиас подзапроса
            if(alias.getElement().GetElementID() == SQLElement.idSQLSubQuery && sub != null){
                sub.setAlias(alias.getAlias());
                sub = null;
            }
        }

        return out;
    }

    /**
     * Returns true without calling the base method. A table is registered with all its fields
     * under its own name, plus the alias as a second name when it is aliased; any other element
     * type throws EXPECTED_FROM_ELEMENT.
     */
    public boolean InSQLFrom(SQLFrom from) throws STWException {
        for(SQLElement el : from){
            switch(el.GetElementID()){
            case SQLElement.idSQLField: // поле (таблица)
                SQLField table = (SQLField)el;

                try {
                    List fields = params.receiver.getAllFieldsFromTableName(table.getTable());                    
                    ep.addTable(table.getTable(), null, fields);
                } catch (AccessRightsException e) {
                    // AccessRightsException from the field lookup is wrapped so the walker only
                    // sees STWException.
                    throw new STWException(e);   
                }
                break;


            case SQLElement.idSQLAlias: // алиас
                SQLAlias al = (SQLAlias)el;
                switch(al.getElement().GetElementID()){
                case SQLElement.idSQLField:
                    SQLField table1 = (SQLField)al.getElement();
                    try {
                        List fields = params.receiver.getAllFieldsFromTableName(table1.getTable());
                        ep.addTable(table1.getTable(), al.getAlias(), fields);
                    } catch (AccessRightsException e) {
                        throw new STWException(e);
                    }
                    break;
                // An aliased subquery gets its name through OutSQLAlias and sub, not here.
                case SQLElement.idSQLSubQuery:
                    // подзапрос здесь не обрабатывается
                    break;
                default:
                    throw new STWException(SQLModelErrors.EXPECTED_FROM_ELEMENT, "el.GetElementID() = " + el.GetElementID() +
                                                 " el.toString():" + el.toString(), null);

                }
                break;

            default:
                throw new STWException(SQLModelErrors.EXPECTED_FROM_ELEMENT, "el.GetElementID() = " + el.GetElementID() +
                                             " el.toString():" + el.toString());
            }
        }

        return true;
    }

    /**
     * парсит SELECT клаузулу и из нее заполняет список полей, которые считываются
     */
    public boolean InSQLSelectList(SQLSelectList list) throws STWException {

        boolean out = super.InSQLSelectList(list);

        // Plain fields are added with no alias, aliased fields with their alias, and other aliased
        // expressions through addFields; all other element kinds add nothing.
        for(SQLElement el : list){
            switch(el.GetElementID()){
            case SQLElement.idSQLField: // поле
                SQLField field = (SQLField)el;
                ep.addField(field, null);
                break;

            case SQLElement.idSQLAlias: // алиас

                SQLAlias al = (SQLAlias)el;
                if(al.getElement().GetElementID() == SQLElement.idSQLField){
                    SQLField table = (SQLField)al.getElement();
                    ep.addField(table, al.getAlias());                    
                }
                else {
                    ep.addFields(((SQLAlias) el).getElement(), ((SQLAlias) el).getAlias());
                }
                break;

            default:
                //эти случаи пока просто пропускаются
            }
        }

        return out;
    }

    /**
     * Запрос UPDATE не анализируется
     */
    @Override
    public boolean InSQLUpdate(SQLUpdate update) throws STWException {

        // Returns false without recording anything in an environment.
        return false;
    }

    /**
     * Запрос DELETE не анализируется
     */
    @Override
    public boolean InSQLDelete(SQLDelete delete) throws STWException {

        // Returns false without recording anything in an environment.
        return false;
    }


    public boolean InSQLInsert(SQLInsert insert) throws STWException {

        return super.InSQLInsert(insert);
    }

}
