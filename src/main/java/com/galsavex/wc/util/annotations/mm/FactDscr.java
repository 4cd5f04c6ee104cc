/*
 * A runtime field marker carrying one string, a unique fact-description key, which reflective code
 * reads from the annotated field while the program runs.
 */
package com.galsavex.wc.util.annotations.mm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Описание факта по уникальному ключу: имя первичного ключа таблицы и внутренний тип, например "User_ID!1". Поле заполняет {@link MmInjector}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FactDscr {
	String value();
}
