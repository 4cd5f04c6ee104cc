/*
 * Keeps the named data accesses of one procedure run. getDai opens an access through the session
 * the first time a name is requested and returns that same access afterwards. closeAllSources
 * closes every opened access through the same session and empties the map. The bank given to the
 * constructor is the default for getDai calls without a bank.
 */
package com.galsavex.wc.procedure;

import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

import org.jetbrains.annotations.NotNull;

/**
 * Источники данных процедуры по именам: один доступ к данным на имя, все закрываются разом.
 */
public class DataSourceManager {
    @NotNull
    private final SessionInstanceInterface sessionInstance;
    private final Object bankId;
    private final Object modelId;
    /**
     * Keyed by name only, with no synchronization.
     */
    private final Map<String, DataAccessInterface> sources = new HashMap<String, DataAccessInterface>();

    public DataSourceManager(@NotNull SessionInstanceInterface sessionInstance, Object bankId, Object modelId) {
        this.sessionInstance = sessionInstance;
        this.bankId = bankId;
        this.modelId = modelId;
    }

    public DataSourceManager(@NotNull ClientDialogContext ctx, Object bankId, Object modelId) {
        this(ctx.getSessionInstance(), bankId, modelId);
    }

    public Object getModelId() {
        return modelId;
    }

    /**
     * Доступ к данным банка менеджера под этим именем; создается при первом обращении.
     */
    public DataAccessInterface getDai(String name) throws ProcedureException {
        return getDai(name, bankId);
    }

    /**
     * Доступ к данным указанного банка под этим именем; создается при первом обращении.
     */
    public DataAccessInterface getDai(String name, Object bankId) throws ProcedureException {
        // A cache hit ignores bankId, so after getDai("x", 1) the call getDai("x", 2) returns the
        // access that was opened for bank 1.
        DataAccessInterface dai = sources.get(name);
        if (dai == null) {
            try {
                dai = sessionInstance.getDataAccessRemote(bankId);
            } catch (CreateException e) {
                // A failed creation leaves nothing in the map, so the next call for that name
                // tries again.
                throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
            }
            sources.put(name, dai);
        }
        return dai;
    }

    /** Открытые источники. */
    @NotNull
    public Collection<DataAccessInterface> getSources() {
        // Returns a live view of the map's values, which becomes empty when closeAllSources clears
        // the map.
        return sources.values();
    }

    /** Закрыть все источники; ошибки закрытия одного не мешают закрыть остальные. */
    public void closeAllSources() {
        for (DataAccessInterface dai : sources.values()) {
            try {
                // Only RemoveException and runtime exceptions are caught; each is printed, and the
                // loop moves on to the next access.
                sessionInstance.closeDataAccess(dai);
            } catch (RemoveException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // The map is cleared after the loop, so a later getDai with a name already used opens a
        // new access instead of returning a closed one.
        sources.clear();
    }
}
