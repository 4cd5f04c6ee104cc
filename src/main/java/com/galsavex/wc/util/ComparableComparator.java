package com.galsavex.wc.util;

import java.util.Comparator;

/**
 * Класс для сравнения объектов поддерживающих интерфейс <code>Comparable</code>.
 */
public class ComparableComparator<T extends Comparable<T>> implements Comparator<T> {
    /**
     * экземпляр класса.
     */
    private static ComparableComparator instance = null;

    /**
     * Возвращает экземпляр класса <code>ComparableComparator</code>.
     *
     * @return экземпляр <code>ComparableComparator</code>
     */
    public static ComparableComparator getInstance() {
        // Lazy creation is not synchronized, so two threads may each create an instance. The
        // comparator holds no state, so this matters only if identity is compared.
        if (instance == null) {
            instance = new ComparableComparator();
        }
        return instance;
    }

    /**
     * При помощи вызова метода <code>compareTo</code> сравнивает два объекта.
     *
     * @param o1 первый сравниваемый объект
     * @param o2 второй сравниваемий объект
     * @return значение больше <code>0</code> если <code>o1</code> больше
     * <code>o2</code>, значение меньше <code>0</code> если <code>o1</code>
     * меньше <code>o2</code>, значение равное <code>0</code> если <code>o1</code> и
     * <code>o2</code> равны
     */
    public int compare(T o1, T o2) {
        // o1 must not be null. How a null o2 is handled is left to compareTo.
        return o1.compareTo(o2);
    }

    /**
     * конструктор по умолчанию.
     */
    private ComparableComparator() {
    }
}
