/*
 * Keeps the ids, record flag and filter shared by the concrete data contexts, and leaves
 * getFactDscrId to subclasses. The metamodel manager is transient, so after serialization from
 * client to server it is null. Until setMmm supplies one again, getFactDscr returns null.
 */
package com.galsavex.wc.procedure.context.common;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;

import org.jetbrains.annotations.Nullable;

/**
 * Общая часть контекстов данных.
 */
public abstract class AbstractDataContext implements DataContext {
    private Object modelId;
    private Object bankId;
    /**
     * Starts false and is changed only by setForRecord. The static isForRecord below neither reads
     * nor sets it.
     */
    private boolean forRecord = false;
    private AddSqlValue filter;
    /** Менеджер метамодели; не пересылается */
    @Nullable
    private transient MetaModelManager mmm;

    protected AbstractDataContext(Object modelId, Object bankId, AddSqlValue filter) {
        this.modelId = modelId;
        this.bankId = bankId;
        this.filter = filter;
    }

    public Object getModelId() {
        return modelId;
    }

    public Object getBankId() {
        return bankId;
    }

    public boolean isForRecord() {
        return forRecord;
    }

    public void setForRecord(boolean forRecord) {
        this.forRecord = forRecord;
    }

    public AddSqlValue getFilter() {
        return filter;
    }

    public void setFilter(AddSqlValue filter) {
        this.filter = filter;
    }

    public void setMmm(@Nullable MetaModelManager mmm) {
        this.mmm = mmm;
    }

    @Nullable
    public FactDscrValue getFactDscr() {
        Object factDscrId = getFactDscrId();
        // Either a missing manager or a missing fact description id yields null instead of an
        // exception.
        if (mmm == null || factDscrId == null) {
            return null;
        }
        return FactDscrValue.getFactDscr(factDscrId, mmm);
    }

    /**
     * Процедура привязана к описанию факта как процедура одной записи.
     *
     * @param mmm        менеджер метамодели
     * @param procId     идентификатор процедуры (отчета)
     * @param factDscrId идентификатор описания факта
     */
    public static boolean isForRecord(MetaModelManager mmm, Object procId, Object factDscrId) throws ProcedureException {
        // Only Integer ids are looked up. For example, a Long procId or a null factDscrId gives
        // false without touching the metamodel.
        if (!(procId instanceof Integer) || !(factDscrId instanceof Integer)) {
            return false;
        }
        try {
            LinkFDtoRepValue link = LinkFDtoRepValue.getLinkFDtoRepByFactDscrIdAndReportId((Integer) factDscrId, (Integer) procId, mmm);
            // A missing link between the two ids counts as false. A runtime failure during the
            // lookup becomes PROCEDURE_ERROR.
            return link != null && link.isForRecord();
        } catch (RuntimeException e) {
            throw new ProcedureException(ProcedureErrors.PROCEDURE_ERROR, e);
        }
    }
}
