/*
 * Documents are addressed one by one through a MetadataId or in bulk through an AddSqlValue
 * selection. Their content passes as strings in both directions, and every call declares
 * MetadataException.
 */
package com.galsavex.wc.kernel.metadata;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.meta2.common.MetadataException;
import com.galsavex.wc.meta2.common.MetadataId;
import java.util.Collection;

/**
 * Metadata documents of a bank: their schema, reading, writing, deleting and linking to facts and tables.
 */
public interface MetadataInterface {
    String getXSD() throws MetadataException;

    String getRootTag() throws MetadataException;

    String getTranslation() throws MetadataException;

    String getMetadata(MetadataId id) throws MetadataException;

    /**
     * Returns the id of the new document, the id the single-document calls take.
     */
    MetadataId createMetadata(String data) throws MetadataException;

    void updateMetadata(MetadataId id, String data) throws MetadataException;

    void deleteMetadata(MetadataId id) throws MetadataException;

    /**
     * Bulk counterpart of the call above, deleting what the selection picks.
     */
    void deleteMetadata(AddSqlValue asv) throws MetadataException;

    Collection<String> getTableIds(AddSqlValue asv, boolean justNulls) throws MetadataException;

    /**
     * unlink takes the same arguments as link, and unlinkTable those of linkTable.
     */
    void link(Object factDscrValue, AddSqlValue factDscrSelect, AddSqlValue metadataSelect) throws MetadataException;

    void unlink(Object factDscrValue, AddSqlValue factDscrSelect, AddSqlValue metadataSelect) throws MetadataException;

    void linkTable(String tableId, AddSqlValue metadataSelect) throws MetadataException;

    void unlinkTable(String tableId, AddSqlValue metadataSelect) throws MetadataException;
}

