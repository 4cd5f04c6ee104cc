/*
 * Declares a runtime field annotation that names a table by its primary-key name and one of its
 * fields, resolved reflectively by MmInjector.
 */
package com.galsavex.wc.util.annotations.mm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Поле таблицы: таблица по имени ее первичного ключа и имя поля. Поле заполняет
 * {@link MmInjector}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Field {
	String pktable();

	String field();
}
