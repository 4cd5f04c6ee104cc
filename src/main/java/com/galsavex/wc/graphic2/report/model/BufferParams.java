/*
 * Holds the settings for one buffer operation as a mutable bean: whether the results are united, a
 * buffer type taken from the int constants, a distance and a layer id. Unset fields keep Java
 * defaults, so the type starts as LINE_TYPE.
 */
package com.galsavex.wc.graphic2.report.model;

public class BufferParams {

	public final static int LINE_TYPE = 0;
	public final static int IN_TYPE = 1;
	public final static int OUT_TYPE = 2;
	
	public final static int IN_SUMM_TYPE = 3;
	public final static int OUT_SUMM_TYPE = 4;
	
	private boolean union;
	private int bufferType;
	private double distance;
	private int layerId;
	
	public boolean isUnion() {
		return union;
	}
	
	public void setUnion(boolean union) {
		this.union = union;
	}
	
	public int getBufferType() {
		return bufferType;
	}
	
	public void setBufferType(int bufferType) {
		this.bufferType = bufferType;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public int getLayerId() {
		return layerId;
	}

	public void setLayerId(int layerId) {
		this.layerId = layerId;
	}
}
