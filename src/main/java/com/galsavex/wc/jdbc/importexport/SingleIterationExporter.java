/*
 * Allows exactly one export iteration: the first nextIteration returns true and sets
 * lastIteration, and every later call returns false.
 */
package com.galsavex.wc.jdbc.importexport;

public abstract class SingleIterationExporter extends AbstractExporter {
	private Boolean lastIteration = Boolean.valueOf(false);

	public boolean nextIteration() throws ExportException {
		boolean proceed;
		if(lastIteration == null) {
			proceed = true;
		} else if(lastIteration) {
			proceed = false;
		} else {
			proceed = true;
			lastIteration = Boolean.valueOf(true);
		}
		return proceed;
	}
}
