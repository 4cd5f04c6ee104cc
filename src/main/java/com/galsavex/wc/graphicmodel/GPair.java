/*
 * Serializable pair of an integer graphId and a description, set by the constructor and kept in
 * public mutable fields.
 */
package com.galsavex.wc.graphicmodel;

import java.io.Serializable;

public class GPair implements Serializable { 
	
	static final long serialVersionUID = 2744688396997308332L;
	
	public int           graphId;
	public String        description;

	public GPair( int graphId, String description ) {
		this.graphId     = graphId;
		this.description = description;
	}
	
}
