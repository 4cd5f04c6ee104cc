/*
 * Typed process identifier whose value is a string; newProcessId makes a fresh one from the text
 * form of a random UUID.
 */
package com.galsavex.wc.util.id;

import java.util.UUID;

/**
 * Идентификатор процесса (процедуры, отчета); он же UID сообщений процесса.
 */
public class ProcessId extends StringObjectId {
	private static final long serialVersionUID = 7305179237458911360L;

	public ProcessId(String id) {
		super(id);
	}

	/** Новый уникальный идентификатор */
	public static ProcessId newProcessId() {
		return new ProcessId(UUID.randomUUID().toString());
	}
}
