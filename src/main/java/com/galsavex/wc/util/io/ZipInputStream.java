/*
 * Reads zip archives through Commons Compress under a project-local name, adding nothing to
 * ZipArchiveInputStream.
 */
package com.galsavex.wc.util.io;

import java.io.InputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * Поток чтения zip-архива; элементы - {@link org.apache.commons.compress.archivers.ArchiveEntry}.
 */
public class ZipInputStream extends ZipArchiveInputStream {
	public ZipInputStream(InputStream in) {
		super(in);
	}
}
