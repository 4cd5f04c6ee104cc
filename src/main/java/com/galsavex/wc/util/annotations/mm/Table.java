/*
 * Declares a runtime field annotation naming a table by its primary-key name; MmInjector resolves
 * it with TableValue.getTableByPkName.
 */
package com.galsavex.wc.util.annotations.mm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Таблица по имени ее первичного ключа, например "User_ID". Поле заполняет {@link MmInjector}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Table {
	String value();
}
