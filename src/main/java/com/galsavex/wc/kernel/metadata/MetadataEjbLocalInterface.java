package com.galsavex.wc.kernel.metadata;

/**
 * Local view of MetadataEjbInterface.
 */
public interface MetadataEjbLocalInterface extends MetadataEjbInterface {
}
