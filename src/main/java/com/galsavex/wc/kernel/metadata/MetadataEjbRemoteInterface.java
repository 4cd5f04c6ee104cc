package com.galsavex.wc.kernel.metadata;

/**
 * Remote view of MetadataEjbInterface.
 */
public interface MetadataEjbRemoteInterface extends MetadataEjbInterface {
}
