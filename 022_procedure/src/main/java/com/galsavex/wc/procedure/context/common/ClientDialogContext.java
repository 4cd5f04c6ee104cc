package com.galsavex.wc.procedure.context.common;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.jms.messages.ProgressController;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;

import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

import org.jetbrains.annotations.NotNull;

/**
 * Контекст клиентского диалога процедуры: сессия, данные, над которыми запущена процедура, и
 * прогресс. Через него диалог берет и закрывает серверные компоненты банка.
 */
public class ClientDialogContext {
    @NotNull
    private final SessionInstanceInterface sessionInstance;
    @NotNull
    private final DataContextSemantic dataContext;
    @NotNull
    private final ProgressController progressController;
    private MetaModelClientManager mmm;

    public ClientDialogContext(@NotNull SessionInstanceInterface sessionInstance, @NotNull DataContextSemantic dataContext,
            @NotNull ProgressController progressController) {
        this.sessionInstance = sessionInstance;
        this.dataContext = dataContext;
        this.progressController = progressController;
    }

    @NotNull
    public SessionInstanceInterface getSessionInstance() {
        return sessionInstance;
    }

    /**
     * Контекст данных с доступом к описанию факта.
     */
    @NotNull
    public DataContext getDataContext() throws CreateException {
        dataContext.setMmm(getMmm());
        return dataContext;
    }

    @NotNull
    public ProgressController getProgressController() {
        return progressController;
    }

    public Object getModelId() {
        return dataContext.getModelId();
    }

    public Object getBankId() {
        return dataContext.getBankId();
    }

    public Object getFactDscrId() {
        return dataContext.getFactDscrId();
    }

    public Object getPkFactDscrAttrId() {
        return dataContext.getPkFactDscrAttrId();
    }

    public List<Object> getFactDscrAttrIds() {
        return dataContext.getFactDscrAttrIds();
    }

    public AddSqlValue getFilter() {
        return dataContext.getFilter();
    }

    /** Менеджер метамодели банка, берется один раз. */
    public MetaModelClientManager getMmm() throws CreateException {
        if (mmm == null) {
            mmm = sessionInstance.getMetaModelManager(getBankId());
        }
        return mmm;
    }

    public FactDscrValue getFactDscr() throws CreateException {
        return FactDscrValue.getFactDscr(getFactDscrId(), getMmm());
    }

    /** Таблица описания факта. */
    public TableValue getTable() throws CreateException {
        return getFactDscr().getTable();
    }

    public DataAccessInterface getDataAccess() throws CreateException {
        return sessionInstance.getDataAccessRemote(getBankId());
    }

    public void closeDataAccess(DataAccessInterface dataAccess) throws RemoveException {
        sessionInstance.closeDataAccess(dataAccess);
    }

    public FactSourceInterface getFactSource(Object factDscrId) throws CreateException {
        return sessionInstance.getFactSourceRemote(getBankId(), (Integer) factDscrId);
    }

    public void closeFactSource(FactSourceInterface factSource) throws RemoveException {
        sessionInstance.closeFactSource(factSource);
    }

    public SemGraphInterface getSemGraph(Object ownerId, Object linkValueId) throws CreateException {
        return sessionInstance.getSemGraphRemote(ownerId, linkValueId);
    }

    public void closeSemGraph(SemGraphInterface semGraph) throws RemoveException {
        sessionInstance.closeSemGraph(semGraph);
    }
}
