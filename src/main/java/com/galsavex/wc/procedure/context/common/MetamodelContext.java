/*
 * Holds only the model id, which the constructor sets and the getter reads; it implements
 * Serializable with a declared serial version.
 */
package com.galsavex.wc.procedure.context.common;

import java.io.Serializable;

/**
 * Контекст процедуры, запущенной над метамоделью (без данных банка): ее модель.
 */
public class MetamodelContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private Object modelId;

    public MetamodelContext(Object modelId) {
        this.modelId = modelId;
    }

    public Object getModelId() {
        return modelId;
    }
}
