/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls. No connection can be opened, so a layer that names
 * an ArcSDE server reports the connection error.
 */
package com.esri.sde.sdk.client;

public interface SeShape
{
	SeExtent getExtent() throws SeException;

	SeObjectId getFeatureId() throws SeException;

	double[][][] getAllCoords() throws SeException;

	int getNumParts() throws SeException;

	int getType() throws SeException;

	int getNumSubParts(int part) throws SeException;

	int getNumPoints(int part, int subPart) throws SeException;
}
