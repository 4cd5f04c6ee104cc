package com.galsavex.wc.report;

import java.awt.geom.Point2D;

/**
 * Implemented by parents that shift their child panes. RPane adds this offset to the model
 * rectangle before scaling.
 */
public interface RContainer {

//=================================================================
//= Смещение дочерних панелей
//=================================================================

    /** Получить смещение отрисовки дочерних панелей, задаваемое контейнером.
     * @param retVal точка для заполнения результатом (может быть null)
     * @return смещение координат
     */
    public Point2D getModelOffset(Point2D retVal);
}
