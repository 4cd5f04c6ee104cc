/*
 * Declares an empty public class with no fields or methods.
 */
package com.galsavex.wc.graphic2.manager.actions;

public class GraphicActions {
	
}
