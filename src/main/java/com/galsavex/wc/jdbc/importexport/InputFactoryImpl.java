/*
 * Looks up an input name in fileInfos to get a file uid, then loads that file from the
 * MessagesServer. getReader is built on getInputStream, so for a name missing from the map both
 * return null, and a failed load raises ProcedureException LOAD_FILE from both.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.jms.messages.MessagesServer;
import com.galsavex.wc.jms.parameters.FileInfo;
import com.galsavex.wc.procedure.ProcedureException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class InputFactoryImpl implements InputFactory {
	private MessagesServer messages;
	private Map<String, FileInfo> fileInfos;

	public InputFactoryImpl(MessagesServer messages, Map<String, FileInfo> fileInfos) {
		this.messages = messages;
		this.fileInfos = fileInfos;
	}

	/**
	 * Returns null when the name has no entry in fileInfos. Any failure to load the file becomes
	 * ProcedureException LOAD_FILE.
	 */
	public @Nullable InputStream getInputStream(String name) throws ProcedureException {
		final FileInfo fileInfo = fileInfos.get(name);
		if(fileInfo == null)
			return null;
		try {
			return messages.loadFile(fileInfo.getUid());
		} catch (Exception e) {
			throw new ProcedureException(ImportExportErrors.LOAD_FILE, e);
		}
	}

	public @Nullable Reader getReader(String name) throws ProcedureException {
		InputStream inputStream = getInputStream(name);
		if(inputStream == null)
			return null;
		// No charset is passed, so the reader decodes with the platform default.
		return new InputStreamReader(inputStream);
	}

}
