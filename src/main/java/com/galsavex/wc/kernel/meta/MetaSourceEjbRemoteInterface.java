/*
 * Declares the remote EJB view of the metadata source and its JNDI name.
 */
package com.galsavex.wc.kernel.meta;

/**
 * Удаленный EJB-интерфейс источника метаданных.
 */
public interface MetaSourceEjbRemoteInterface
		extends MetaSourceEjbInterface
{
	static final String JNDI_BINDING = "GEE_EJB3Beans/MetaSource/remote";
}
