/*
 * Contract a fact window offers to procedures: read its bank, model, description and current
 * record, and replace its selection. getCurrentFact may return null, so a caller checks it first;
 * resetFilter reloads rows, so a record taken earlier may no longer be current afterwards.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import org.jetbrains.annotations.Nullable;

/**
 * What procedures may do with the current fact window: read its bank, description and current
 * record, and show it with another selection.
 */
public interface FactFacade {

    Object getBankId();

    int getModelId();

    /**
     * The metamodel manager of the window's bank.
     */
    MetaModelClientManager getMetaModelManager();

    FactDscrValue getFactDscr();

    /**
     * The record of the current row, or null when there is none.
     */
    @Nullable
    Fact getCurrentFact();

    /**
     * Re-reads the window's records with the given selection in place of its filter.
     */
    void resetFilter(AddSqlValue addSql);
}
