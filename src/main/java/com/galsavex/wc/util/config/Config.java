package com.galsavex.wc.util.config;

import org.jetbrains.annotations.NotNull;

/**
 * Доступ к параметрам {@link ConfigProperty} глобальных настроек {@link com.galsavex.wc.util.Config}.
 */
public final class Config {
	private Config() { }

	/** Значение параметра или его значение по умолчанию */
	public static String getParameter(@NotNull ConfigProperty property) {
		return com.galsavex.wc.util.Config.getParameter(property.getName(), property.getDefaultValue());
	}
}
