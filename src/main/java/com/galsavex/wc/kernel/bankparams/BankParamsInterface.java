package com.galsavex.wc.kernel.bankparams;

import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Covers bank parameter access and coordinate system operations. Setters and getters come in two
 * forms, one taking a BankParamConstant and one taking a plain name.
 * BankParamConstant.getConstByParamName connects the two forms, ignores case, and returns null for
 * a name with no constant. The getters without an owner are marked Nullable. The getters with an
 * owner document a fallback to the default, but constants declared without a default hold null, so
 * a null result is still possible. The three CRS list getters and getDefaultCrsId are marked
 * NotNull. Lookup by id or name and both converters may return null. Only recalculateCrsBound
 * throws JMSException and GraphicException instead of DDAException, and hasArchiveForTable
 * declares no checked exception. createCrs and updateCrs take a nullable originMsgType.
 * recalculateCrsBound has one overload without it.
 */
public interface BankParamsInterface {

    /**
     * Установка значения параметра
     *
     * @param paramConstant Имя параметра
     * @param paramValue    Значение параметра
     * @param bankParamsOwner владелец параметра
     */
    void setBankParam(BankParamConstant paramConstant, String paramValue, String bankParamsOwner) throws DDAException;

    /**
     * Установка значения параметра
     *
     * @param paramConstant Имя параметра
     * @param paramValue    Значение параметра
     * @param bankParamsOwner владелец параметра
     * @param forSystem     признак системного параметра
     */
    void setBankParam(BankParamConstant paramConstant, String paramValue, String bankParamsOwner, String forSystem) throws DDAException;
    
    /**
     * This is the shortest setter for a constant. It passes only the constant and the value, with
     * no owner and no system flag.
     */
    void setBankParam(BankParamConstant paramConstant, String paramValue) throws DDAException;
    
    /**
     * Установка значения параметра
     *
     * @param paramName  Имя параметра
     * @param paramValue Значение параметра
     * @param bankParamsOwner владелец параметра
     */
    void setBankParam(String paramName, String paramValue, String bankParamsOwner) throws DDAException;

    /**
     * Установка значения параметра
     *
     * @param paramName  Имя параметра
     * @param paramValue Значение параметра
     * @param bankParamsOwner владелец параметра
     * @param forSystem     признак системного параметра
     */
    void setBankParam(String paramName, String paramValue, String bankParamsOwner, String forSystem) throws DDAException;

    /**
     * Установка значения параметра
     *
     * @param paramName  Имя параметра
     * @param paramValue Значение параметра
     */
    void setBankParam(String paramName, String paramValue) throws DDAException;

    /**
     * Сброс параметра
     *
     * @param paramName  Имя параметра
     */
    void resetParam(String paramName) throws DDAException;
    
    /**
     * Получение значения параметра по алиасу
     *
     * @param paramConstant алиас параметра
     * @return значение параметра
     */
    @Nullable
    String getBankParam(BankParamConstant paramConstant) throws DDAException;

    /**
     * Получение значения параметра по алиасу
     *
     * @param paramConstant алиас параметра
     * @param bankParamsOwner владелец параметра
     * @return значение, если значение NULL то вернется значение по умолчанию
     */
    String getBankParam(BankParamConstant paramConstant, String bankParamsOwner) throws DDAException;

    /**
     * Получение значения параметра по имени
     *
     * @param paramName наименование параметра
     * @return значение, если значение отсутствует в БД будет применено значение по умолчанию из констант
     */
    @Nullable
    String getBankParam(String paramName) throws DDAException;

    /**
     * Получение значения параметра по имени
     *
     * @param paramName наименование параметра
     * @param bankParamsOwner владелец параметра
     * @return значение, если значение отсутствует в БД будет применено значение по умолчанию из констант
     */
    String getBankParam(String paramName, String bankParamsOwner) throws DDAException;

    /**
     * Получение наименования параметра по алиасу
     *
     * @param paramConstant алиас параметра
     * @return значение параметра
     */
    String getBankParamName(BankParamConstant paramConstant) throws DDAException;

    /**
     * Получение наименования параметра по имени
     *
     * @param paramName наименование параметра
     * @return значение, если значение отсутствует в БД будет применено значение по умолчанию из констант
     */
    String getBankParamName(String paramName) throws DDAException;

    /**
     * Returns the description for a parameter given as a constant. Unlike getBankParam, it carries
     * no nullability annotation.
     */
    String getBankParamDescription(BankParamConstant paramConstant) throws DDAException;

    /**
     * Returns the description by parameter name. It pairs with getBankParamName(String) the same
     * way the constant forms pair.
     */
    String getBankParamDescription(String paramName) throws DDAException;

    /**
     * Получить список всех параметров
     */
    Set<String> getAllParams() throws DDAException;

    /**
     * Заргузка информации о всех применяемых СК
     */
    @NotNull
    List<SC_CRS> getCrsListAll() throws DDAException;

    /**
     * Заргузка информации о СК, доступных для ввода объектов
     */
    @NotNull
    List<SC_CRS> getCrsListInput() throws DDAException;

    /**
     * Заргузка информации о СК, доступных для отображения объектов
     */
    @NotNull
    List<SC_CRS> getCrsListShow() throws DDAException;

    /**
     * Получить идентификатор СК, по умолчанию
     */
    @NotNull
    SC_CrsId getDefaultCrsId() throws DDAException;

    /**
     * Получить информацию о системе координат, по указанному идентификатору
     *
     * @param crsId идентификатор СК
     */
    @Nullable
    SC_CRS getCrsById(@NotNull SC_CrsId crsId) throws DDAException;

    /**
     * Получить информацию о системе координат, по указанному наименованию СК
     *
     * @param crsName наименование СК
     */
    @Nullable
    SC_CRS getCrsByName(@NotNull String crsName) throws DDAException;

    /**
     * Преобразование координат
     *
     * @param coordinate исходные координаты
     * @param crsIdFrom  исходная СК
     * @param crsIdTo    целевая СК
     */
    @Nullable
    Coordinate convertCoordinate(Coordinate coordinate, SC_CrsId crsIdFrom, SC_CrsId crsIdTo) throws DDAException;

    /**
     * Преобразование графики
     *
     * @param graphicObject исходный графический объект
     * @param crsIdFrom     исходная СК
     * @param crsIdTo       целевая СК
     */
    @Nullable
    GraphicObject convertGraphicObject(GraphicObject graphicObject, SC_CrsId crsIdFrom, SC_CrsId crsIdTo) throws DDAException;

    /**
     * Обновление СК
     *
     * @param crsToUpdate   обновляемая СК
     * @param oldId         старый идентификатор СК
     * @param newId         новый  идентификатор СК
     * @param originMsgType тип расчёта рамки СК
     */
    void updateCrs(@NotNull SC_CRS crsToUpdate,
                   @NotNull SC_CrsId oldId,
                   @NotNull SC_CrsId newId,
                   boolean isRebind,
                   @Nullable String originMsgType) throws DDAException;

    /**
     * Создать систему координат
     *
     * @param newCrs        исходная СК
     * @param crsIdTo       новая ид
     * @param originMsgType тип расчёта рамки СК
     */
    void createCrs(@NotNull SC_CRS newCrs,
                   @NotNull SC_CrsId crsIdTo,
                   boolean isUpdate,
                   @Nullable String originMsgType) throws DDAException;

    /**
     * Удаление СК
     *
     * @param crsIdToDelete ид удаляемой СК
     */
    void deleteCrs(@NotNull SC_CrsId crsIdToDelete) throws DDAException;

    /**
     * Пересчёт рамки для СК, а также дочерних СК
     *
     * @param relativeChildren список дочерних СК
     * @param measureBound     признак необходимости обновления рамки ГО
     */
    Map<SC_CrsId, BoundRect> recalculateCrsBound(@NotNull List<SC_SingleCRS> relativeChildren,
                                                 boolean measureBound) throws JMSException, GraphicException;

    /**
     * Пересчёт рамки для СК, а также дочерних СК
     *
     * @param relativeChildren список дочерних СК
     * @param measureBound     признак необходимости обновления рамки ГО
     */
    Map<SC_CrsId, BoundRect> recalculateCrsBound(@NotNull List<SC_SingleCRS> relativeChildren,
                                                 boolean measureBound,
                                                 ProcessId procId) throws JMSException, GraphicException;


    /**
     * Проверяет наличие для указанной таблицы хранилища в виде архивной таблицы
     *
     * @param object Проверяемая таблица
     * @return true, если в наличии архив в виде таблицы
     */
    boolean hasArchiveForTable(Object object);

    /**
     * Получение списка значений всех параметров
     */
    Map<String, String> getAllBankParams() throws DDAException;
}
