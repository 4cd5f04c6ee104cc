/*
 * Carries a record into a BEFORE trigger and its changes back out. The constructors copy the field
 * values, so edits made through setValue stay out of the caller's map, and the caller reads the
 * result through getChangeValues and getNewGo. The old graphic object is either given directly or
 * fetched from the DAO on the first getOldGo call and kept afterwards.
 */
package com.galsavex.wc.procedure;

import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Запись, которую триггер BEFORE видит до ее изменения. Триггер может поменять значения полей
 * (по идентификаторам полей) и новый графический объект; изменивший записи код берет их обратно
 * через getChangeValues и getNewGo.
 */
public class RecordDataContextBefore {
    @Nullable
    private final Object pk;
    @Nullable
    private Map<Object, Object> values;
    @Nullable
    private GraphicObject newGo;
    @Nullable
    private GraphicObject oldGo;
    @Nullable
    private final FeatureGraphicDAO dao;
    @Nullable
    private final Object graphId;

    public RecordDataContextBefore(@Nullable Object pk, @Nullable Map<Object, Object> values) {
        this(pk, values, null, null);
    }

    /**
     * @param newGo новый графический объект записи
     * @param oldGo прежний графический объект записи
     */
    public RecordDataContextBefore(@Nullable Object pk, @Nullable Map<Object, Object> values, @Nullable GraphicObject newGo,
            @Nullable GraphicObject oldGo) {
        this.pk = pk;
        // A copy, so the caller's map stays untouched and the trigger's changes reach the caller
        // only through getChangeValues.
        this.values = values == null ? null : new HashMap<Object, Object>(values);
        this.newGo = newGo;
        this.oldGo = oldGo;
        // With no DAO, getOldGo returns oldGo exactly as it was given.
        this.dao = null;
        this.graphId = null;
    }

    /**
     * Прежний объект читается из dao по graphId, когда триггер его спросит; без dao graphId может
     * быть самим прежним объектом.
     */
    public RecordDataContextBefore(@Nullable Object pk, @Nullable Map<Object, Object> values, @Nullable GraphicObject newGo,
            @Nullable FeatureGraphicDAO dao, @Nullable Object graphId) {
        this.pk = pk;
        this.values = values == null ? null : new HashMap<Object, Object>(values);
        this.newGo = newGo;
        // When graphId is itself a GraphicObject, it becomes the old object at once and getOldGo
        // never calls the DAO.
        this.oldGo = graphId instanceof GraphicObject ? (GraphicObject) graphId : null;
        this.dao = dao;
        this.graphId = graphId;
    }

    @Nullable
    public Object getPk() {
        return pk;
    }

    /** Значения полей записи с изменениями триггера. */
    @Nullable
    public Map<Object, Object> getChangeValues() {
        return values;
    }

    /** Изменить значение поля записи. */
    public void setValue(Object fieldId, Object value) {
        // When there was no initial map, the first call creates one, so getChangeValues then
        // returns only the fields the trigger set.
        if (values == null) {
            values = new HashMap<Object, Object>();
        }
        values.put(fieldId, value);
    }

    @Nullable
    public GraphicObject getNewGo() {
        return newGo;
    }

    public void setNewGo(@Nullable GraphicObject newGo) {
        this.newGo = newGo;
    }

    @Nullable
    public GraphicObject getOldGo() throws GraphicException {
        // Loads only when no object is held yet, a DAO is present and graphId is an Integer. A
        // null result from the DAO leaves oldGo null, so the next call queries again.
        if (oldGo == null && dao != null && graphId instanceof Integer) {
            oldGo = dao.getGraphicObject((Integer) graphId);
        }
        return oldGo;
    }
}
