/*
 * Serializable holder of a log file's name, length and last-modified value.
 */
package com.galsavex.wc.managemodel;

import java.io.Serializable;

public class LogFile implements Serializable {
	
	private static final long serialVersionUID = -1890553929311279105L;
	
	public String name;
	public long length;
	public long lastModified;
}
