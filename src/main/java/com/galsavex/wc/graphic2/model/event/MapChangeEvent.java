/*
 * Carries the source object and integer type of a map change.
 */
package com.galsavex.wc.graphic2.model.event;

public class MapChangeEvent {
	private Object source;
	private int type;
}
