package com.galsavex.wc.swing.component;

import java.util.HashMap;

/**
 * Обеспечение соответствия между названием фигуры или шва и классом его отображения на экранной полосе.
 */
public class ParamsViewConnector {

    /**
     * Содержит пару, где ключ - название фигура или шва, значение - класс для отображения этой фигуры на экранной полосе
     */
    private static HashMap connections;

    /**
     * Производит подключение названия фигуры или шва к классу для отображения этого объекта на экранной полосе
     *
     * @param name название фигуры или шва
     * @param view класс для отображения этой фигуры на экранной полосе
     */
    public static void putView(String name, CellView view) {
        // The map is created on the first put, so getView returns null until then. The map is
        // static and shared by every caller, and a repeated name replaces the earlier view.
        if (connections == null)
            connections = new HashMap();
        connections.put(name, view);
    }

    /**
     * Возвращает класс для отображения фигуры или шва по его названию.
     *
     * @param name название фигуры или шва
     * @return данный класс
     */
    public static CellView getView(String name) {
        if (connections != null)
            return (CellView) connections.get(name);
        return null;
    }

}
