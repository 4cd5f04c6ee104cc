package com.galsavex.wc.procedure.context.common;

import java.io.Serializable;

/**
 * Контекст процедуры, запущенной над метамоделью (без данных банка): модель и объект метамодели.
 */
public class MetamodelContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private Object modelId;
    private Object metaObjectId;

    public MetamodelContext(Object modelId, Object metaObjectId) {
        this.modelId = modelId;
        this.metaObjectId = metaObjectId;
    }

    public Object getModelId() {
        return modelId;
    }

    public Object getMetaObjectId() {
        return metaObjectId;
    }
}
