/*
 * Extends the parent's model, bank and record filter with a fact description id, the id of its key
 * attribute and the ids of the chosen attributes. All three are set once by the constructor and
 * are only read afterwards.
 */
package com.galsavex.wc.procedure.context.common;

import com.galsavex.wc.factmodel.AddSqlValue;

import java.util.List;

/**
 * Контекст семантических данных: описание факта, ключевой и выбранные атрибуты, фильтр записей.
 */
public class DataContextSemantic extends AbstractDataContext {
    private static final long serialVersionUID = 1L;
    private Object factDscrId;
    private Object pkFactDscrAttrId;
    /**
     * The list is kept as the caller passed it, not copied, so later changes to that list show
     * through this getter.
     */
    private List<Object> factDscrAttrIds;

    public DataContextSemantic(Object modelId, Object bankId, Object factDscrId, Object pkFactDscrAttrId,
            List<Object> factDscrAttrIds, AddSqlValue filter) {
        super(modelId, bankId, filter);
        this.factDscrId = factDscrId;
        this.pkFactDscrAttrId = pkFactDscrAttrId;
        this.factDscrAttrIds = factDscrAttrIds;
    }

    public Object getFactDscrId() {
        return factDscrId;
    }

    public Object getPkFactDscrAttrId() {
        return pkFactDscrAttrId;
    }

    public List<Object> getFactDscrAttrIds() {
        return factDscrAttrIds;
    }
}
