/*
 * Gives the abris view access to one graphic object through a cached graphic source chosen by
 * model, bank and layer ids. The ids and the CRS are plain fields that the caller fills through
 * setters before use. Every lookup and access check asks the factory for the source again. Reading
 * fetches the object by `graphId` and calls `toAdvanced` on it. The rights checks delegate to
 * `hasAccess`, and saving is not supported.
 */
package com.galsavex.wc.abris;

import com.galsavex.wc.graphic2.manager.rastering.RasterContour;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;

import java.util.Arrays;
import java.util.Collection;

public class GraphIdAbrisModel implements AbrisModel {

	private int modelId;
	private int bankId;
	private int graphId;
	private int layerId;	
	private SC_SingleCRS initCRS;
	private CacheGraphicSourceFactory cgsf;
	
	public GraphIdAbrisModel(CacheGraphicSourceFactory cgsf) {
		this.cgsf = cgsf;
	}

	@SuppressWarnings("unchecked")
	public Collection<Class<? extends GraphicPrimitive>> getContourTypes() throws GraphicException {
		// A fixed-size list of the five primitive types offered as contours. The raw `Class` array
		// is why the unchecked warning is suppressed.
		return Arrays.asList(new Class[] { GPPolygon.class, GPLineString.class, GPPoints.class, GPText.class, RasterContour.class });
	}

	public SC_SingleCRS getObjectCrs() {
		// Returns the same field as `getInitCRS`, and it is null until `setInitCRS` is called.
		return this.initCRS;
	}

	public GraphicObject getGraphicObject() throws GraphicException {
		GraphicObject go = null;
		try {
  			// A `GraphicException` from `getGsi` is caught below too, so the method returns null
  			// instead of throwing, unlike the `isCan*` checks.
  			go = getGsi().getGraphicObject(graphId);
  			if (go!= null) {
  				// If `toAdvanced` fails, the object is still returned, but not converted.
  				go.toAdvanced();
			}
		} catch (GraphicException e) {	
			// errors are ignored, the object found so far is returned
		} catch (Exception ex) {
			// errors are ignored, the object found so far is returned
		}
	    return go;
	}
	
	private CacheGraphicSource getGsi() throws GraphicException {
		// The last argument is always passed as null.
		return cgsf.getGraphicSource(modelId, bankId, layerId, null);
	}

	public void saveGraphicObject(GraphicObject go) throws GraphicException {
		// Always fails, so this model only reads objects.
		throw new UnsupportedOperationException();
	}

	public boolean isCanRead() throws GraphicException {
		return getGsi().hasAccess(Rights.READ);
	}

	public boolean isCanEdit() throws GraphicException {
		return getGsi().hasAccess(Rights.CHANGE);
	}

	public boolean isCanCreate() throws GraphicException {
		return getGsi().hasAccess(Rights.CREATE);
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int id) {
		this.modelId = id;
	}

	public int getBankId() {
		return bankId;
	}

	public void setBankId(int bankId) {
		this.bankId = bankId;
	}

	public int getGraphId() {
		return graphId;
	}

	public void setGraphId(int graphId) {
		this.graphId = graphId;
	}

	public int getLayerId() {
		return layerId;
	}


	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}


	public SC_SingleCRS getInitCRS() {
		return initCRS;
	}


	public void setInitCRS(SC_SingleCRS initCRS) {
		this.initCRS = initCRS;
	}


	
}
