/*
 * Holds a table strategy and a fact strategy built over the same factory and metamodel manager. It
 * forwards each editor query to whichever one the current Strategy value selects, starting with
 * Table.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.metamodel.manager.MetaModelManager;

import java.util.List;

public class SQLEStrategyClient {

    public static enum Strategy {

        Table,
        Fact,};
    private SQLEStrategy tableStrategy;
    private SQLEFactStrategy factStrategy;
    private Strategy strat;

    public SQLEStrategyClient(SQLEFactory factory, MetaModelManager mmm){
        tableStrategy = new SQLEStrategy(factory, mmm);
        factStrategy = new SQLEFactStrategy(factory, mmm);

        setStrategyType(Strategy.Table);
    }

    /**
     * factStrategy is returned through the SQLEStrategy type, so the fact variant's own versions
     * of these methods run whenever Fact is selected.
     */
    public SQLEStrategy getStrategy() {
        switch (strat) {
            case Table:
                return (tableStrategy);
            case Fact:
                return (factStrategy);
        }

        return (null);
    }

    /**
     * Returns true only when the type actually changes; choosing the current type again returns
     * false and changes nothing.
     */
    public boolean setStrategyType(Strategy aStrat) {
        boolean ret = false;

        if (strat != aStrat) {
            ret = true;
            strat = aStrat;
        }

        return (ret);
    }

    public Strategy getStrategyType() {
        return (strat);
    }

    public List<SQLEField> getFromFields(SQLEFrom itemFrom) {
        return (getStrategy().getFromFields(itemFrom));

    }

    public String getFromName(SQLEFrom itemFrom) {
        return (getStrategy().getFromName(itemFrom));
    }

    public List<SQLEFrom> getFromRelations(SQLEFrom itemFrom) {
        return (getStrategy().getFromRelations(itemFrom));
    }

    public SQLEField[] getJoinFields(SQLEFrom itemFrom1, SQLEFrom itemFrom2) {
        return (getStrategy().getJoinFields(itemFrom1, itemFrom2));
    }

    public String getFieldName(SQLEField itemField){
        return (getStrategy().getFieldName(itemField));
    }

    public int getFieldType(SQLEField itemField){
        return (getStrategy().getFieldType(itemField));
    }
}
