/*
 * Parses a document whose root is SECTION into one SectionModel: the root's attributes are parsed
 * and pushed onto the shared stack, and deeper start tags, end tags and text fall through to the
 * base SaxHandler when no sub-handler claims them.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.SectionModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a document whose root must be SECTION. Each callback first offers the event to the
 * ensureSubHandler methods, and the event is consumed when they return true.
 */
public class FinalSectionHandler extends SaxHandler {

	/**
	 * Set only when the root element starts, so getSection returns null if parsing never reached a
	 * valid root.
	 */
	private SectionModel sm;

	public FinalSectionHandler(boolean grSourceAsLink) {
		super(grSourceAsLink);
	}

	public SectionModel getSection() {
		return sm;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if (ensureSubHandlerStartElement(uri, localName, qName, attributes))
			return;

		// An empty stack marks the root element; the name check ignores case, so "section" is
		// accepted.
		if (getStack().isEmpty()) {
			if (!qName.equalsIgnoreCase("SECTION"))
				throw new SAXException(new ReportException(ReportErrors.NOT_REPORT_DOCUMENT));
			sm = parseSection(attributes);
			// Pushing sm makes the stack non-empty, so every later start tag goes to the base
			// handler.
			getStack().push(sm);
		} else
			super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (ensureSubHandlerEndElement(uri, localName, qName))
			return;
		super.endElement(uri, localName, qName);
	}

	@Override
	public void characters(char ach[], int start, int length)
			throws SAXException {
		if (ensureSubHandlerCharacters(ach, start, length))
			return;
		super.characters(ach, start, length);
	}
}
