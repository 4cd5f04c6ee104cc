package com.galsavex.wc.constructor2.formeditor.comp;

import java.util.Vector;

/**
 * Интерфейс для всех исользуемых компонентов
 * 
 * 
 */
public interface FormInterface extends Comparable {

	/** Константы обозначающие тип*/
	public static final int TEXT = 1;
	/**
	 * VALUE components get an extra status-line row in their properties, while a TEXT source may
	 * stay plain text.
	 */
	public static final int VALUE = 2;
	public static final int METAMODEL = 3;

	/** Получение общей части компонента формы.*/
	FormComponent getFormComponent();

	/** Получение свойств компонента.*/
	Vector getProperies();

	/** Задать свойство*/
	void setProperty(Object name, Object val);

	/** Задать значение*/
	void setValue(String val);

}
