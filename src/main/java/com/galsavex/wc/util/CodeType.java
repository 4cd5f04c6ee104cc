/*
 * Lets code read a value's code through one method, whatever its type.
 */
package com.galsavex.wc.util;

/**
 * Тип, значения которого имеют код (обычно перечисление классификатора).
 */
public interface CodeType {
	String getCode();
}
