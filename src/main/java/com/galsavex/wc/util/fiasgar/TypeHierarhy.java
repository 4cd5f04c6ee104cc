/*
 * Lists the two address hierarchies, each with a Title annotation that gives its display name.
 */
package com.galsavex.wc.util.fiasgar;

import com.galsavex.wc.util.annotations.Title;

/**
 * Иерархия адресных объектов ГАР.
 */
public enum TypeHierarhy {
	@Title("Административное деление")
	ADM,
	@Title("Муниципальное деление")
	MUN
}
