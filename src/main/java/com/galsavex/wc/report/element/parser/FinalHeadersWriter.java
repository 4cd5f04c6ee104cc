/*
 * Writes an optional header and footer as one SAX document under a PAGEHEADERS root, HEADER first
 * and then FOOTER, and leaves out either one when it is null.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.report.element.SectionModel;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class FinalHeadersWriter extends SaxWriter {

	public FinalHeadersWriter() {
		super(true);
	}


	public void writeFinalHeaders(SectionModel header, SectionModel footer,
			TransformerHandler handler) throws SAXException {

		handler.startDocument();
		handler.startElement("", "", "PAGEHEADERS", new AttributesImpl());

		if (header != null)
			writeSection(header, "HEADER", handler);

		if (footer != null)
			writeSection(footer, "FOOTER", handler);

		handler.endElement("", "", "PAGEHEADERS");
		handler.endDocument();
	}
}
