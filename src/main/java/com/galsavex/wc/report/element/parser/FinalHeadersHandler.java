/*
 * Rebuilds the header and footer pair from a PAGEHEADERS document, the reverse of
 * FinalHeadersWriter. The root element pushes a two-slot array onto the stack it shares with
 * SaxHandler. While that array is on top, HEADER fills slot 0 and FOOTER fills slot 1, and each
 * pushes its section so that deeper elements go to the base class.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.SectionModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FinalHeadersHandler extends SaxHandler {

	private SectionModel headers[];

	public FinalHeadersHandler(boolean grSourceAsLink) {
		super(grSourceAsLink);
	}

	public SectionModel[] getHeaders() {
		return headers;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if (ensureSubHandlerStartElement(uri, localName, qName, attributes))
			return;

		if (getStack().isEmpty()) {
			// The root name is compared case-insensitively, and any other root is rejected as
			// NOT_REPORT_DOCUMENT, wrapped so that XMLParser unwraps it.
			if (!qName.equalsIgnoreCase("PAGEHEADERS"))
				throw new SAXException(new ReportException(ReportErrors.NOT_REPORT_DOCUMENT));

			headers = new SectionModel[2];
			getStack().push(headers);

		} else if (getStack().peek() instanceof SectionModel[]) {

			// A repeated HEADER or FOOTER overwrites its slot, so the last one in the document
			// wins.
			if (qName.equalsIgnoreCase("HEADER")) {
				headers[0] = parseSection(attributes);
				getStack().push(headers[0]);
			} else if (qName.equalsIgnoreCase("FOOTER")) {
				headers[1] = parseSection(attributes);
				getStack().push(headers[1]);
			} else
				throw new SAXException(new ReportException(ReportErrors.INVALID_TAG, qName
						+ ", while must be only <HEADER> and <FOOTER>"));

		} else
			super.startElement(uri, localName, qName, attributes);
	}
}
