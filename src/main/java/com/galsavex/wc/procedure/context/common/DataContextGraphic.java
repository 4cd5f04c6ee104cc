/*
 * Data context for a layer and its selected graphic objects. Its fact description id is found
 * once, at construction, from the layer.
 */
package com.galsavex.wc.procedure.context.common;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;

import java.util.List;

/**
 * Контекст графических данных: слой и выбранные на нем графические объекты. Описание факта -
 * то, что описывает слой.
 */
public class DataContextGraphic extends AbstractDataContext {
    private static final long serialVersionUID = 1L;
    private Object layerId;
    private List<Object> graphIds;
    private Object factDscrId;

    public DataContextGraphic(Object modelId, Object bankId, Object layerId, List<Object> graphIds, MetaModelManager mmm) {
        // Starts with an empty AddSqlValue filter rather than null.
        super(modelId, bankId, new AddSqlValue());
        this.layerId = layerId;
        this.graphIds = graphIds;
        setMmm(mmm);
        // mmm is dereferenced right away, so it must not be null. The id is the first fact
        // description whose layer field equals layerId, or null when none does. It keeps that
        // value even after the transient manager is lost in serialization.
        List<Object> ids = mmm.findIdsByFieldValues(MetaObjectTypes.FACTDSCR, FactDscrValue.LAYERID, layerId);
        this.factDscrId = ids.isEmpty() ? null : ids.get(0);
    }

    public Object getFactDscrId() {
        return factDscrId;
    }

    public Object getLayerId() {
        return layerId;
    }

    public List<Object> getGraphIds() {
        return graphIds;
    }
}
