/*
 * Declares the local EJB view of the metadata source and its JNDI name.
 */
package com.galsavex.wc.kernel.meta;

/**
 * Локальный EJB-интерфейс источника метаданных.
 */
public interface MetaSourceEjbLocalInterface
		extends MetaSourceEjbInterface
{
	static final String JNDI_BINDING = "GEE_EJB3Beans/MetaSource/local";
}
