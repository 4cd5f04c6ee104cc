/*
 * Carries one selection request: the Selection it came from, the rectangle to select within, and
 * whether the result should be added to the previous selection instead of replacing it.
 */
package com.galsavex.wc.graphic2.model.selection.event;

import com.galsavex.wc.graphic2.model.selection.Selection;
import com.galsavex.wc.graphicmodel.BoundRect;

public class SelectEvent {
	private Selection source;
	private BoundRect bound;
	/**
	 * The constructor always overwrites this default of false.
	 */
	private boolean additionSel =  false;
	
	public SelectEvent(Selection source, BoundRect bound, boolean additionSel) {
		this.source=source;
		this.bound=bound;
		this.additionSel = additionSel;
	}

	public void setBound(BoundRect bound) {
		this.bound = bound;
	}

	public BoundRect getBound() {
		return bound;
	}

	public void setSource(Selection source) {
		this.source = source;
	}

	public Selection getSource() {
		return source;
	}

	public boolean isAdditionSel() {
		return additionSel;
	}

	public void setAdditionSel(boolean additionSel) {
		this.additionSel = additionSel;
	}
	
	

}
