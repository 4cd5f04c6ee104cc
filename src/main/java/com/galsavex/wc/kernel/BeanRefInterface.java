package com.galsavex.wc.kernel;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * getUsedBeans may return null, and the raw List does not fix an element type.
 */
public interface BeanRefInterface {
    /**
     * Список ссылок на используемые удаленные интерфейсы, по которым можно
     * определять есть ли ещё обращения к бину.
     *
     * @return список ссылок на используемые удаленные интерфейсы.
     */
    @Nullable
    List getUsedBeans();
}
