/*
 * Supplies a named input either as a byte stream or as a character reader; both methods may return
 * null.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.procedure.ProcedureException;

import java.io.InputStream;
import java.io.Reader;

import org.jetbrains.annotations.Nullable;

public interface InputFactory {
	public @Nullable InputStream getInputStream(String fileName) throws ProcedureException;
	public @Nullable Reader getReader(String fileName) throws ProcedureException; 
}
