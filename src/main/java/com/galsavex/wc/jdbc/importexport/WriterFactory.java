/*
 * Supplies a character writer for a named output, annotated never to return null.
 */
package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.procedure.ProcedureException;

import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public interface WriterFactory {
	public @NotNull Writer getWriter(String name) throws ProcedureException;
}
