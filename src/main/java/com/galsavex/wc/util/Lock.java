/*
 * A nesting counter with an optional string parameter: lock and unlock raise and lower the count,
 * and isLock reports whether any lock is outstanding. It does no thread synchronization itself.
 */
package com.galsavex.wc.util;

/** Экземпляр этого объекта можно использовать в синхронизации разделах,
 * если есть несколько экземпляров и переменных. */
public class Lock {
	private int lock = 0;
	private String lockParam = null;

	/** Создание экземпляра */
	public Lock() {
		super();
	}

	/** Создать экземпляр
	 * @param lock параметр блокировки */
	public Lock(String lock) {
		this.lockParam = lock;
	}

	/** Верните значение блокировки параметров
	 * @return значение параметра.*/
	public String getObj() {
		return lockParam;
	}

	public void lock() {
		lock++;
	}

	public void unlock() {
		// Extra unlock calls are ignored, so the count never goes below zero.
		if (lock > 0) {
			lock--;
		}
	}

	public boolean isLock() {
		return lock > 0;
	}
}
