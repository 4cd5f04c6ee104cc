/*
 * Accepts files whose bare name, without its directory, matches a regular expression compiled
 * once, optionally ignoring case.
 */
package com.galsavex.wc.util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts files whose names match a regular expression.
 * 
 */
public class FileRegExpNameFilter implements FileFilter {
	private Pattern p;

	public FileRegExpNameFilter(String re, boolean ignoreCase) {
		super();
		p = Pattern.compile(re, (ignoreCase)?Pattern.CASE_INSENSITIVE:0);
	}

	public boolean accept(File file) {
		// matches() needs the whole name to fit, so "a.txt" fails ".txt".
		return(p.matcher(file.getName()).matches());
	}
}
