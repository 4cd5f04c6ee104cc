/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls. No connection can be opened, so a layer that names
 * an ArcSDE server reports the connection error.
 */
package com.esri.sde.sdk.client;

public interface SeLayer
{
	String getName();

	String getSpatialColumn();

	String getQualifiedName() throws SeException;

	String getTableName();

	SeObjectId getID();

	SeExtent getExtent();
}
