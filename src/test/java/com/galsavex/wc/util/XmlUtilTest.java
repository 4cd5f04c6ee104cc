/*
 * Writes a REQUEST element holding two sections built by writeTagsValue from enum-keyed maps and
 * reads the text back. It checks that readTagValues collects only the first section and leaves the
 * reader at that section's end tag. The writer and the reader are closed by try-with-resources.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.util.xml.XMLEventReaderCloseable;
import com.galsavex.wc.util.xml.XMLStreamWriterCloseable;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

import javax.xml.stream.events.XMLEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * (A form's sections written and read back: RequestParamsTest.)
 */
class XmlUtilTest {
	enum Param { SURNAME }

	@Test
	void readingASectionStopsAtItsEnd() throws Exception {
		StringWriter sw = new StringWriter();
		// The writer block closes before sw.toString() is read, so the whole document is in the
		// StringWriter.
		try (XMLStreamWriterCloseable writer = XmlUtil.newWriter(sw)) {
			writer.writeStartDocument();
			writer.writeStartElement("REQUEST");
			// The map key is an enum constant, and the read below asks for the tag by the
			// constant's name, SURNAME.
			XmlUtil.writeTagsValue(writer, "USER", Collections.singletonMap(Param.SURNAME, "Иванов"));
			XmlUtil.writeTagsValue(writer, "LEGAL-PERSON", Collections.singletonMap(Param.SURNAME, "ООО"));
			writer.writeEndElement();
			writer.writeEndDocument();
		}

		try (XMLEventReaderCloseable reader = XmlUtil.newReader(sw.toString())) {
			XMLEvent event = reader.nextEvent();
			// Skips the document start and the REQUEST start until the USER start element.
			while (!XmlUtil.isStartElement(event, "USER"))
				event = reader.nextEvent();
			// The USER start event that was already consumed is passed in, so the read covers this
			// section only.
			Map<String, String> read = XmlUtil.readTagValues(null, reader, event, "SURNAME");
			assertEquals(Collections.singletonMap("SURNAME", "Иванов"), read);
			// the reader stopped at </USER>: the next section is still there
			assertTrue(XmlUtil.isStartElement(reader.nextEvent(), "LEGAL-PERSON"));
		}
	}
}
