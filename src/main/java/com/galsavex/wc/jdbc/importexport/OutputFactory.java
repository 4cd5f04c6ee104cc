/*
 * Hands out a writable byte stream for an output name; the result is annotated never null.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.procedure.ProcedureException;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public interface OutputFactory {
	public @NotNull OutputStream getOutputStream(String name) throws ProcedureException;
}
