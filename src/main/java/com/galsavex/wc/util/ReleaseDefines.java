package com.galsavex.wc.util;

/**
 * Compile-time constants are inlined by javac, so classes using them must be recompiled after a
 * change.
 */
public interface ReleaseDefines
{
	/**Демо версия*/
	public static final boolean DEMO = false;

	/**Публичный релиз*/
	public static final boolean RELEASE = true;

	/**
	 * Использовать ли desktopmanager по умолчанию
	 */
	public static final boolean DEFAULT_DESKTOP_MANAGER = false;


}
