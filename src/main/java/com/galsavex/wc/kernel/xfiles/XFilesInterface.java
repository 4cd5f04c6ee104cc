/*
 * Declares file storage keyed by a table id and a primary key value. Files and folders are added
 * with content read from a stream, and each add returns an XFileId. That id is then used to
 * replace, remove or read the item, while list returns descriptors for everything attached to one
 * record. Every call may throw XFilesException.
 */
package com.galsavex.wc.kernel.xfiles;

import com.galsavex.wc.securitymodel.XFilesSettingsInfo;
import com.galsavex.wc.jdbc.xfiles.XFilesException;

import java.io.InputStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface XFilesInterface {
	@NotNull
	XFileId addFile(@NotNull Object tableId, @NotNull Object pk,
			@NotNull String name, @NotNull InputStream is) throws XFilesException;

	@NotNull
	XFileId addFolder(@NotNull Object tableId, @NotNull Object pk,
			@NotNull String name, @NotNull InputStream is) throws XFilesException;

	void replaceFile(@NotNull XFileId fileId, InputStream is)
			throws XFilesException;

	void replaceFolder(@NotNull XFileId fileId, InputStream is)
			throws XFilesException;

	void remove(@NotNull XFileId fileId) throws XFilesException;

	@NotNull
	InputStream get(@NotNull XFileId fileId) throws XFilesException;

	@NotNull
	List<XFileDescriptor> list(@NotNull Object tableId, @NotNull Object pk)
			throws XFilesException;

    /**
     * What the table's files store allows, and why it could not be set up.
     */
    XFilesSettingsInfo getInfo() throws XFilesException;
}
