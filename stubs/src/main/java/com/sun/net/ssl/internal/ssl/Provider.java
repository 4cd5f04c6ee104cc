/*
 * Stand-in for the old JSSE provider class of Sun's JDKs (gone from current JDKs).
 * Current JDKs install their JSSE provider, "SunJSSE", by default: this one takes that name, so
 * Security.addProvider(new Provider()) finds it already installed and the JDK's JSSE serves TLS.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider
{
	private static final long serialVersionUID = 1L;

	public Provider()
	{
		super("SunJSSE", "17", "JSSE provider of the JDK");
	}
}
