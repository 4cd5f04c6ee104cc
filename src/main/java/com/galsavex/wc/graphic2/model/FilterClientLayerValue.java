/*
 * A client layer that carries a semantic Filter and has its own id and title, while its graphics
 * are read through realLayerId. The constructor fills the inherited fields directly: the user id
 * is stored in bankId, the layer is marked searchable and the selection map starts empty.
 * getGraphicSource creates the source lazily, only when none is set, creation is requested and a
 * factory exists. When no CRS id is given, it falls back to the current CRS of the layer's map.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.kernel.graphic.CacheGraphicSourceFactory;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;

import java.util.HashMap;

/**
 * Клиентский фильтр
 * @see Filter
 */
public class FilterClientLayerValue extends ClientLayerValue {

	/**
	 * Тематический фильтр
	 */
	private Filter semanticFilter;	
	
	/**
	 * Идентификатор слоя листа, которому отпадлежит этот слой
	 */
	private int realLayerId;
	
	/**
	 * bankId receives userId_, and that same value is later passed to the factory as the bank
	 * argument.
	 */
	public FilterClientLayerValue(CacheGraphicSourceFactory gsf, int layerId, int realLayerId, String title, Object userId_, Filter semanticFilter) {
		this.gsf = gsf;
		this.bankId = userId_;
		this.realLayerId = realLayerId;
		this.id = layerId;
		this.title = title;
		this.search = true;
		this.selectedObjects = new HashMap();
		setSemanticFilter(semanticFilter);
	}
	
	public Filter getSemanticFilter() {
		return semanticFilter;
	}

	public void setSemanticFilter(Filter semanticFilter) {
		this.semanticFilter = semanticFilter;
	}
	
	public int getRealLayerId() {
		return realLayerId;
	}

	public void setRealLayerId(int realLayerId) {
		this.realLayerId = realLayerId;
	}
	
	/**
	 * Источник графики создаётся по идентификатору слоя листа
	 */
	@Override
	public CacheGraphicSource getGraphicSource(int direct, boolean create, SC_CrsId crsId) {		
		// When there is no map or no current CRS, the factory gets a null CRS id. A failure prints
		// the error and returns null, leaving gsi unset so a later call retries.
		if (gsi == null && create && gsf != null) {
			try {		
				SC_CrsId crsId_ = crsId;
				if(crsId_==null) {
					SC_CRS crs = null;
					if(getMMap()!=null) {
						crs = getMMap().getCurrentCRS();
					}
					if(crs!=null) {
						crsId_ = crs.getId();
					}
				}
				setGraphicSource(gsf.getGraphicSource(direct,bankId, realLayerId, crsId_));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return gsi;
	}
}
