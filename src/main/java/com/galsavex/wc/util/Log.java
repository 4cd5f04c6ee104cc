/*
 * Static helpers over java.util.logging. A static block attaches a console handler with
 * LogFormatter to the package logger. getLogger() and xprint name their logger after the calling
 * class, and xprint logs at numeric XLevel levels that it caches in a list.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.util.log.LogFormatter;

import java.util.ArrayList;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Статические методы для логгера */
public final class Log {
	/** Логгер для пакета com.galsavex.wc */
	public static Logger wcLogger = Logger.getLogger("com.galsavex.wc");
	static {
		ConsoleHandler h = new ConsoleHandler();
		// The handler passes every level, so filtering is left to the loggers' own levels.
		h.setLevel(java.util.logging.Level.ALL);

		h.setFormatter(new LogFormatter());
		wcLogger.addHandler(h);
	}
	private Log() {
		super();
	}

	public static Logger getLogger() {
		// Element 0 of the stack trace is this method, so element 1 is the class that called it.
		return Logger.getLogger(new Throwable().getStackTrace()[1].getClassName());
	}

	public static Logger getLogger(Object o) {
		return Logger.getLogger(o.getClass().getName());
	}

	public static Logger getPackageLogger(Object o) {
		return Logger.getLogger(o.getClass().getPackage().getName());
	}

	private static ArrayList xlevels = new ArrayList(5);
	/**
	 * Печать отладки.
	 * @param xlevel уровень сведений.
	 * @param message сообщение
	 */
	public static void xprint(int xlevel, String message) {
		// Grows the cache so that index n holds XLevel(n): xprint(3, ...) on an empty list adds
		// levels 0 to 3; a negative xlevel makes the later get throw.
		if (xlevels.size() < xlevel + 1) {
			for (int i = xlevels.size(); i <= xlevel; i++) {
				xlevels.add(new XLevel(i));
			}
		}
		Logger.getLogger(new Throwable().getStackTrace()[1].getClassName()).log((Level) xlevels.get(xlevel), message);
	}

	/** Создание уровня журнала */
	public static class XLevel extends Level {
		public XLevel(int level) {
			// The level's name is "XLEVEL" plus n and its value is n, which is below Level.FINEST
			// (300) for small n, so such messages pass only where a logger's level has been
			// lowered that far.
			super("XLEVEL" + level, level);
		}
	}
}
