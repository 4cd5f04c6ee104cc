/*
 * Creates output streams as new files, named by the caller, inside the MessagesServer directory
 * identified by dirUid.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.procedure.ProcedureException;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public class UserProcedureOutputFactory implements OutputFactory {
	private MessagesServer messages;
	private Object dirUid;

	public UserProcedureOutputFactory(MessagesServer messages, Object dirUid) {
		this.messages = messages;
		this.dirUid = dirUid;
	}

	public @NotNull OutputStream getOutputStream(String name) throws ProcedureException {
		try {
			OutputStream saveFileToDir = messages.saveFileToDir(dirUid, name);
			// A null stream is reported as ProcedureException CREATE_FILE with the file name.
			if(saveFileToDir == null) {
				throw new ProcedureException(ImportExportErrors.CREATE_FILE, name);
			}
			return saveFileToDir;
		} catch (ProcedureException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
