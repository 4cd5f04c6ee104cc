package com.galsavex.wc.graphicmodel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Графические возможности.
 */
public class GraphicAbilities implements Serializable, Cloneable {
    /**
     * Changing this value makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = -6989992991259517460L;

    /** Способы взаимодействия с БД. */
    public enum DaoType {
        /** Объекты Feature - не реальное разделение, надо изменить на более правильную реализацию */
        Feature,
        /** Объекты связанные с картой */
        Map
    }

    /** Тип объектов */
    public enum Contour { SINGLE_POINT, MULTI_POINT, SINGLE_LINE, MULTI_LINE, POLYGON, CIRCLE, ELLYPSE, TEXT, RASTER }

    public boolean canWorkAtClient;
    public boolean canWrite;

    /**
     * New instances use Feature until a caller sets Map.
     */
    public DaoType daoType = DaoType.Feature;

    /** Это поле харнит списки контуров. Верхние EnumSet'-ы представляют собой один график. Нижние - контуры внутри
     * каждого объекта. НАПРИМЕР можно подключить график реализующий такое пространственное описание: {точка/линия}.{текст}.{полигон+}
     * Оно будет хранится здесь так:
     * 1) {{SINGLE_POINT, SINGLE_LINE}, {TEXT}, {POLYGON,POLYGON,POLYGON,POLYGON}}
     * Или так:
     * 2) {{SINGLE_POINT, SINGLE_LINE, TEXT, POLYGON,POLYGON,POLYGON,POLYGON}}
     * 3) {{POLYGON,POLYGON,POLYGON,POLYGON}, {SINGLE_POINT, SINGLE_LINE, TEXT}}
     * ...<br>
     */
    // ВОЗМОЖНО ПОЛЕ SUPPORTEDCONTOURS НУЖНО УБРАТЬ В ABSTRACTGRAPHICOBJECT!!!
    public List<EnumSet<Contour>> supportedContours;
    /** Требуют ли контуры объекто-зависимых элементов. */
    public boolean supportSpatialRestrictions;
    /** Возможно ли использование атрибутов, и наложение графики на них. */
    public boolean allowObjectAttributes;
    /** Хранится ли графика в строках семантической таблицы (SeamlessGraphicDAO). */
    public boolean supportSeamlessMode;
    /** Умеет ли DAO сам отбирать объекты по семантическому фильтру (setSemanticFilter). */
    public boolean supportSemanticFilter;

    /**
     * Deep copy: super.clone copies the flags and daoType, and supportedContours gets a new list
     * of new EnumSets, so editing the copy's contour sets leaves the original untouched.
     */
    @Override
    public GraphicAbilities clone() {
        try {
            GraphicAbilities copy = (GraphicAbilities) super.clone();
            // A null list stays null in the copy.
            if (supportedContours != null) {
                // глубоко клонируем эту часть
                copy.supportedContours = new ArrayList<EnumSet<Contour>>(supportedContours.size());
                for (EnumSet<Contour> abilities : supportedContours) {
                    // EnumSet.copyOf with an EnumSet argument also accepts an empty set.
                    copy.supportedContours.add(EnumSet.copyOf(abilities));
                }
            }
            return copy;
        } catch (Exception e) {
            return null;
        }
    }
}
