/*
 * Serializable pair of a metamodel version and its creation date, both kept as text. Both are set
 * in the constructor and only read through getters.
 */
package com.galsavex.wc.managemodel;

import java.io.Serializable;

public class MetaModelVersion implements Serializable {
	
	private static final long serialVersionUID = 2922808954435546570L;
	
	private String version;
	private String creationDate;

	public MetaModelVersion(String version, String creationDate) {
		this.version = version;
		this.creationDate = creationDate;
	}

	public String getVersion() {
		return version;
	}

	public String getCreationDate() {
		return creationDate;
	}
}
