package com.galsavex.wc.util.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Поле, заполняемое из одноименного поля набора данных (см. {@link DataSetInject}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {
	/** Имя поля набора данных; пусто - имя поля класса */
	String value() default "";
}
