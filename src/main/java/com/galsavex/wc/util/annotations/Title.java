/*
 * A text label kept at runtime and allowed on fields, types and methods, so reflection such as
 * TitleParser can read it while the program runs.
 */
package com.galsavex.wc.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Заголовок (название для пользователя) константы перечисления, поля или класса.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE, ElementType.METHOD})
public @interface Title {
	String value();
}
