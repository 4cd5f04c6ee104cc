/*
 * A client layer value that is never editable and can create its own strongly cached graphic
 * source on demand. Path and source type are transient, so they are not serialized.
 */
package com.galsavex.wc.graphic2.model;

import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;
import com.galsavex.wc.kernel.graphic.StrongCacheGraphicSource;

public class StandaloneClientLayerValue extends ClientLayerValue {
	static final long serialVersionUID = 3695994309250303728L;
	
	private transient String path; 
	private transient int sourceType = 0;

	public void setOn(boolean b) {
		on = b;
	}
	
	/**
	 * A missing source is created only when isDefault is set. If that fails, the error is printed,
	 * null is returned and gsi stays null, so the next call tries again.
	 */
	public GraphicSourceInterface getGraphicSource(boolean isDefault) {
		if (gsi == null && isDefault) {
			try {
				gsi = new StrongCacheGraphicSource(0);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return gsi;
	}
	
	public boolean canEdit() {
		return false;
	}

	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int i) {
		sourceType = i;
	}	
}
