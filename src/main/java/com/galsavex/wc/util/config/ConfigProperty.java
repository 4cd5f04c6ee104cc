/*
 * Enumerates configuration keys, each pairing its name in the settings file with a default value
 * kept as text.
 */
package com.galsavex.wc.util.config;

/**
 * Параметры файла настроек (см. {@link com.galsavex.wc.util.Config}) с их значениями по умолчанию.
 */
public enum ConfigProperty {
	/** Записывать в журнал стек вызова при создании сессии */
	KERNEL_LOGBEANCREATE("kernel.logbeancreate", "false"),
	/** Показывать потребление памяти */
	TEST_SHOWMEMORY("test.showmemory", "false");

	private final String name;
	private final String defaultValue;

	private ConfigProperty(String name, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	/** Имя параметра в файле настроек */
	public String getName() {
		return name;
	}

	/**
	 * The default as a string, for example "false" for both current constants.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
}
