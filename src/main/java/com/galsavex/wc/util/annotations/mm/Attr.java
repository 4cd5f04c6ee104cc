/*
 * A runtime field marker holding two strings, a fact-description key and an attribute alias, for
 * code that reads them by reflection.
 */
package com.galsavex.wc.util.annotations.mm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Атрибут описания факта: уникальный ключ описания (см. {@link FactDscr}) и алиас атрибута. Поле
 * заполняет {@link MmInjector}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Attr {
	String fdkey();

	String alias();
}
