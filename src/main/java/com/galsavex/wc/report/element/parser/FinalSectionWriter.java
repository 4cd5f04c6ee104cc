/*
 * Emits one section as a complete SAX document whose only root element is SECTION, with
 * writeSection producing the content between startDocument and endDocument.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.report.element.SectionModel;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;

public class FinalSectionWriter extends SaxWriter {

	public FinalSectionWriter() {
		super(true);
	}

	public void writeFinalSection(SectionModel model,
			TransformerHandler transformerhandler) throws SAXException {

		transformerhandler.startDocument();
		writeSection(model, "SECTION", transformerhandler);
		transformerhandler.endDocument();
	}
}
