/*
 * Gives a client-side procedure dialog its session, the DataContextSemantic it runs over and a
 * progress controller, and opens remote components of the context's bank through the session. The
 * metamodel manager is created lazily on the client with ClientManagerFactory. It is attached to
 * the data context on every getDataContext call, so getFactDscr on that data context can resolve.
 * Each get method for a remote component has a matching close method that prints removal errors
 * instead of throwing them. The caller holds what it opens and releases it through that close
 * method.
 */
package com.galsavex.wc.procedure.context.common;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.jms.messages.ProgressController;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.ClientManagerFactory;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;

import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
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
    /**
     * Null until mmm() first succeeds. It is shared by getDataContext, getMmm and getFactDscr.
     */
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
    public DataContext getDataContext() throws ProcedureException {
        // Re-attaches the manager on every call, since the data context's own manager field is
        // transient and may be null after the context was sent. A failure to create the manager
        // surfaces here as ProcedureException.
        dataContext.setMmm(mmm());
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

    /**
     * @throws ProcedureException процедура запущена не над описанием факта
     */
    public Object getFactDscrId() throws ProcedureException {
        Object factDscrId = dataContext.getFactDscrId();
        // Unlike on the raw data context, a missing id is an error here, reported with the field
        // name "factDscrId".
        if (factDscrId == null) {
            throw new ProcedureException(ProcedureErrors.UNSUPPORT_CONTEXT_FIELD, "factDscrId");
        }
        return factDscrId;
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

    /** Менеджер метамодели банка, создается на клиенте один раз. */
    private MetaModelClientManager mmm() throws ProcedureException {
        if (mmm == null) {
            try {
                // Built for the bank of the data context. A CreateException becomes
                // PROCEDURE_ERROR and leaves the field null, so the next call tries again.
                mmm = new ClientManagerFactory(sessionInstance, true, true).getManager(getBankId());
            } catch (CreateException e) {
                throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
            }
        }
        return mmm;
    }

    public MetaModelClientManager getMmm() {
        try {
            return mmm();
        } catch (ProcedureException e) {
            // Variant without a checked exception: the ProcedureException from mmm() is wrapped in
            // EJBException.
            throw new EJBException(e);
        }
    }

    /** Описание факта процедуры. */
    @NotNull
    public FactDscrValue getFactDscr() throws ProcedureException {
        Object factDscrId = getFactDscrId();
        FactDscrValue fd = FactDscrValue.getFactDscr(factDscrId, mmm());
        // An id that the manager cannot resolve is an error naming the id, for example "factDscrId
        // = 42".
        if (fd == null) {
            throw new ProcedureException(ProcedureErrors.UNSUPPORT_CONTEXT_FIELD, "factDscrId = " + factDscrId);
        }
        return fd;
    }

    /** Таблица описания факта. */
    public TableValue getTable() throws ProcedureException {
        // Inherits both failures of getFactDscr: no id, or an id that does not resolve.
        return getFactDscr().getTable();
    }

    public DataAccessInterface getDataAccess() throws ProcedureException {
        try {
            // Each call asks the session for a new component of the data context's bank. Nothing
            // is cached here.
            return sessionInstance.getDataAccessRemote(getBankId());
        } catch (CreateException e) {
            throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
        }
    }

    /** Закрыть доступ к данным; ошибка закрытия только выводится. */
    public void closeDataAccess(DataAccessInterface dataAccess) {
        try {
            // Removal failures are printed and dropped, so cleanup code calling this never has to
            // handle them.
            sessionInstance.closeDataAccess(dataAccess);
        } catch (RemoveException e) {
            e.printStackTrace();
        }
    }

    public FactSourceInterface getFactSource(Object factDscrId) throws ProcedureException {
        try {
            // factDscrId is cast to Integer, so any other type fails with ClassCastException
            // before the session is asked.
            return sessionInstance.getFactSourceRemote(getBankId(), (Integer) factDscrId);
        } catch (CreateException e) {
            throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
        }
    }

    public void closeFactSource(FactSourceInterface factSource) {
        try {
            sessionInstance.closeFactSource(factSource);
        } catch (RemoveException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bank id is a parameter here instead of being taken from the data context, so a semantic
     * graph of another bank can be opened.
     */
    public SemGraphInterface getSemGraph(Object factDscrId, Object bankId) throws ProcedureException {
        try {
            // the session takes the fact description first, as the fact source hands them on
            return sessionInstance.getSemGraphRemote(factDscrId, bankId);
        } catch (CreateException e) {
            throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
        }
    }

    public void closeSemGraph(SemGraphInterface semGraph) {
        try {
            sessionInstance.closeSemGraph(semGraph);
        } catch (RemoveException e) {
            e.printStackTrace();
        }
    }
}
