package com.galsavex.wc.kernel.semgraph;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;
import org.jetbrains.annotations.Nullable;
import java.util.Map;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;

/**
 * Interface for SemGraph EJB3 bean
 *
 */
public interface SemGraphInterface {

    /**
     * Создание сущности графической модели и присоединение ее к предку.
     *
     * @param entity      создаваемая сущность.
     * @param hasChildren если <code>true</code>, то у создаваемой сущности есть дети.
     * @param crsName     имя системы координат.
     * @return сущность.
     * @throws GraphicException
     */
    GraphicObject createGraphicObject(
        GraphicObject entity, boolean hasChildren, String crsName)
        throws GraphicException;

    /**
     * Создание корневой сущности графической модели и присоединение ее к предку, проверка количества объектов графической модели для текущего слоя.
     *
     * @param entity      сущность без федеративных дублей.
     * @param hasChildren если <code>true</code>, то у создаваемой сущности есть дети.
     * @param layerId     идентификатор слоя.
     *
     * @return сущность.
     *
     * @throws GraphicException
     */
    GraphicObject createGraphicObjectAndAttach(
        GraphicObject entity, boolean hasChildren, Object layerId)
        throws GraphicException;

    /**
     * Изменение сущности графической модели.
     *
     * @param entity сущность без федеративных дублей.
     * @return измененная сущность (с федеративными дублями).
     * @throws GraphicException
     */
    GraphicObject changeGraphicObject(GraphicObject entity)
        throws GraphicException;

    /**
     * Удаление (фактически - пометка на удаление) сущности графической модели.
     *
     * @param localId   идентификатор сущности на локальном банке.
     * @param historyOn признак включения режима истории.
     * @param held      признак физического удаления.
     * @throws GraphicException
     */
    void deleteGraphicObject(int localId, boolean historyOn, boolean held)
        throws DDAException;

    /**
     * Восстановление сущности графической модели.
     *
     * @param localId идентификатор локальной сущности.
     * @param bankId  идентификатор банка.
     * @throws GraphicException
     */
    void repairGraphicObject(int localId, int bankId)
        throws GraphicException;

    /**
     * Удаление фактов.
     *
     * @param fact отбор фактов.
     * @return число удаленных фактов
     * @throws DDAException
     */
    int deleteFacts(AddSqlValue fact)
        throws DDAException;

    /**
     * Аннулирование факта.
     *
     * @param fact факт.
     * @param annulDate дата аннулирования (null: сегодня)
     * @throws DDAException
     */
    void annulFact(@Nullable AddSqlValue fact, @Nullable LocalDate annulDate)
        throws DDAException;

    /**
     * Восстановление записи из архива по ее версии.
     */
    Map<Object, Object> repairRecord(Object pk, Object zipVersion, boolean withGo) throws DDAException;

    /**
     * Процесс, от имени которого ведутся изменения (для статистики).
     */
    void setParentProcessId(ProcessId processId);

    /**
     * Creates a record with its graphic object (either may be absent); values by field id.
     */
    SemGraphResult createRecord(@Nullable GraphicObject go, @Nullable Map<Object, Object> values) throws DDAException;

    /**
     * Changes the record of the key and its graphic object; values by field id.
     */
    SemGraphResult changeRecord(@Nullable GraphicObject go, @Nullable Map<Object, Object> values, @NotNull Object pk) throws DDAException;

    /**
     * As changeRecord, with the values by field name.
     */
    SemGraphResult changeRecord2(@Nullable GraphicObject go, @Nullable Map<String, Object> values, @NotNull Object pk) throws DDAException;
}
