package com.galsavex.wc.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Итератор для вставки одного эелемента в начале или конце списка.
 */
public class AddElementIterator<E> implements Iterator<E> {
    /**
     * внутренний итератор.
     */
    private Iterator<E> it;
    /**
     * Вставляемый элемент.
     */
    private E element;
    /**
     * заполняли/не заполняли.
     */
    private boolean fill = true;
    /**
     * вставлять в начале/в конце.
     */
    private boolean insertLast;
    /**
     * логический маркер для распознавания начальной позиции
     */
    private boolean isFirst = true;
    /**
     * логический маркер для распознавания конечной позиции
     */
    private boolean isLast;

    public AddElementIterator(@NotNull Iterator<E> it, @Nullable E element,
                              boolean insertLast) {
        this.it = it;
        this.element = element;
        this.insertLast = insertLast;
    }

    public AddElementIterator(@NotNull Iterator<E> it, @Nullable E element) {
        this.it = it;
        this.element = element;
        this.insertLast = false;
    }

    /**
     * With no element given, the first inner element is remembered and repeated after the rest,
     * e.g. a, b, c gives a, b, c, a. An empty inner iterator gives nothing.
     */
    public AddElementIterator(@NotNull Iterator<E> it) {
        this.fill = false;
        this.it = it;
        this.insertLast = true;
    }

    /**
     * Recomputes isLast on every call from the inner iterator. Once the inner iterator is
     * exhausted, the pending inserted element still counts as a next value, so an empty list with
     * an element to add yields exactly that element.
     */
    public boolean hasNext() {
        //чтоб работало при вставка в конца в пустом списке.
        isLast = !it.hasNext();
        if (isLast)
            return fill;
        return !isLast;
    }

    /**
     * Relies on isLast as set by the preceding hasNext call, so hasNext must be called before each
     * next. The inserted element goes out before the first inner element when inserting at the
     * start, and after the inner iterator runs out when inserting at the end.
     */
    public E next() {
        try {
            //возвращаем вставляемый элемент
            if (fill && ((isFirst && !insertLast) || (isLast && insertLast)))
                try {
                    return element;
                } finally {
                    fill = false;
                }
            else {
                Object o = it.next();
                if (isFirst) {
                    if (insertLast && !fill) {
                        this.element = (E) o;
                        fill = true;
                    }
                    return (E) o;
                } else {
                    if (isLast && insertLast && !fill)
                        //если вставляем пустой массив,
                        // то в конце нет больше элемнтов для вставки перед остальными
                        throw new NoSuchElementException();
                    return (E) o;
                }
            }
        } finally {
            isFirst = false;
        }
    }

    /**
     * Does nothing once the last hasNext found the inner iterator exhausted.
     */
    public void remove() {
        if (!isLast)
            it.remove();
    }
}
