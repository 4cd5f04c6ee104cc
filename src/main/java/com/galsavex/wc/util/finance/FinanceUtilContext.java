/*
 * Gives finance calculations the sources they need: a data access handle and fact sources, each
 * get method paired with a close method, plus the model id and metamodel manager.
 */
package com.galsavex.wc.util.finance;

import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;

/**
 * Доступ к данным банка для расчетов финансовых операций.
 */
public interface FinanceUtilContext {

    DataAccessInterface getDataAccess() throws Exception;

    void closeDataAccess(DataAccessInterface dai);

    FactSourceInterface getFactSource(Object factDscrId) throws Exception;

    void closeFactSource(FactSourceInterface fsi);

    Object getModelId();

    MetaModelClientManager getMmm();
}
