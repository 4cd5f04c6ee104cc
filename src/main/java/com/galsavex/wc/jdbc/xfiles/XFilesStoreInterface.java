/*
 * Defines the operations on the files attached to one table's records, each file addressed by an
 * XFileId. A stream add stores the file when its stream is closed, so getLastAddedDescriptor is
 * read after that close. Replace likewise takes new content from a stream or a text value. cleanUp
 * releases whatever is left open.
 */
package com.galsavex.wc.jdbc.xfiles;

import com.galsavex.wc.kernel.xfiles.XFileDescriptor;
import com.galsavex.wc.kernel.xfiles.XFileId;
import com.galsavex.wc.securitymodel.XFilesSettingsInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The store of the files attached to the records of one table of a bank.
 */
public interface XFilesStoreInterface {

    /**
     * Settings and rights of the store.
     */
    XFilesSettingsInfo getInfo() throws XFilesException;

    /**
     * Adds a file (or folder): the content is written to the returned stream; the file is stored
     * when the stream is closed.
     */
    OutputStream add(@NotNull XFileDescriptor descriptor) throws XFilesException;

    /**
     * Adds a file given by a reference (link) instead of content.
     */
    void add(@NotNull XFileDescriptor descriptor, String value) throws XFilesException;

    /**
     * Descriptor of the file added last, with the id the store gave it.
     */
    XFileDescriptor getLastAddedDescriptor() throws XFilesException;

    /**
     * Writes another version of the file: its new content goes to the returned stream.
     */
    OutputStream replace(@NotNull XFileId id) throws XFilesException;

    /**
     * Replaces the content with a text value, the counterpart of add with a value.
     */
    void replace(@NotNull XFileId id, String value) throws XFilesException;

    /**
     * Removes the file with all its versions.
     */
    void remove(@NotNull XFileId id) throws XFilesException;

    /**
     * Changes the encoding of a text file.
     *
     * @param props the old and the new encoding.
     * @return descriptor of the recoded file.
     */
    XFileDescriptor changeClss(@NotNull XFileId id, Map<Object, Object> props) throws XFilesException;

    /**
     * A stream over the current content; the caller closes it.
     */
    @NotNull
    InputStream get(@NotNull XFileId id) throws XFilesException;

    @NotNull
    List<XFileDescriptor> list(@NotNull Object symbolOwnerId) throws XFilesException;

    /**
     * Only the files of the given record, narrowed by the filters in props when props is not null.
     */
    List<XFileDescriptor> list(@NotNull Object symbolOwnerId, @Nullable Map<Object, Object> props) throws XFilesException;

    XFileDescriptor getDescriptor(@NotNull XFileId id) throws XFilesException;

    /**
     * Updates what the descriptor names for the file with its id.
     */
    void changeDescriptor(@NotNull XFileDescriptor descriptor) throws XFilesException;

    /**
     * Beans the store opened, for the session to close.
     */
    List getUsedBeans();

    /**
     * Drops what the store holds open (temporary files, streams).
     */
    void cleanUp();
}
