/*
 * Makes manualStartClone and manualEndClone public methods, each delegating straight to
 * AbstractCloneHandler with no added behavior.
 */
package com.galsavex.wc.util.htmltoxml;

import org.xml.sax.ContentHandler;

public class CloneHandler extends AbstractCloneHandler {
	public CloneHandler(ContentHandler out) throws Exception {
		super(out);
	}
	
	public void manualStartClone() throws Exception {
		super.manualStartClone();
	}
	
	public void manualEndClone() throws Exception {
		super.manualEndClone();
	}

}
