package com.galsavex.wc.jdbc.importexport;

import com.galsavex.wc.procedure.ProcedureException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;

import org.jetbrains.annotations.Nullable;

public class UrlInputFactory implements InputFactory {
	private URL url;

	public UrlInputFactory(URL url) {
		this.url = url;
	}

	public @Nullable InputStream getInputStream(String name) throws ProcedureException {
		// The path is the decoded URL path joined with the name using the platform separator.
		String filePath = buildPath(name);
		try {
			// This never returns null. A missing file throws ProcedureException LOAD_FILE, which
			// carries the full path.
			return new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			throw new ProcedureException(ImportExportErrors.LOAD_FILE, filePath, e);
		}
	}

	public @Nullable Reader getReader(String name) throws ProcedureException {
		String filePath = buildPath(name);
		try {
			// FileReader reads with the platform default charset.
			return new FileReader(filePath);
		} catch (FileNotFoundException e) {
			throw new ProcedureException(ImportExportErrors.LOAD_FILE, filePath, e);
		}
	}

	private String buildPath(String name) {
		try {
			return new File(new File(url.toURI()), name).getPath();
		} catch (URISyntaxException | IllegalArgumentException e) {
			return new File(url.getPath(), name).getPath();
		}
	}

}
