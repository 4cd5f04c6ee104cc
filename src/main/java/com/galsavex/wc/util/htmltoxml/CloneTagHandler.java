/*
 * Starts cloning at a start tag named like cloneTag (case ignored) and ends it at the end tag that
 * closes that element, counting nested same-name tags in between. Checked exceptions from the
 * clone calls are rethrown as SAXException.
 */
package com.galsavex.wc.util.htmltoxml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class CloneTagHandler extends AbstractCloneHandler {
	private String cloneTag;
	private int countStartTag;
	
	public CloneTagHandler(ContentHandler out, String cloneTag) throws Exception {
		super(out);
		this.cloneTag = cloneTag;
	}
	
	protected void manualStartClone() throws Exception {
		super.manualStartClone();
		// The count includes the tag that began the clone, so that tag's own end tag brings the
		// count back to zero.
		countStartTag = 1;
	}
	
	protected void manualEndClone() throws Exception {
		super.manualEndClone();
	}
	
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		// The super call comes first, so the closing tag is passed on before manualEndClone runs.
		// With one nested match the count goes 1→2→1→0, and only zero ends the clone.
		if (qName.equalsIgnoreCase(cloneTag)) {
			--countStartTag;
			
			if (countStartTag == 0)
				try {
					manualEndClone();
				} catch (SAXException e) {
					throw e;
				} catch (Exception e) {
					throw new SAXException(e);
				}
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (qName.equalsIgnoreCase(cloneTag))
			if (clone)
				++countStartTag;
			else
				try {
					manualStartClone();
				} catch (SAXException e) {
					throw e;
				} catch (Exception e) {
					throw new SAXException(e);
				}
		
		super.startElement(namespaceURI, localName, qName, atts);
	}
}
