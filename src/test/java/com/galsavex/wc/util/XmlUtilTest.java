package com.galsavex.wc.util;

import com.galsavex.wc.util.xml.XMLEventReaderCloseable;
import com.galsavex.wc.util.xml.XMLStreamWriterCloseable;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.events.XMLEvent;

import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class XmlUtilTest {
	enum Param { SURNAME, DOC_DATE, EMAIL }

	@Test
	void sectionValuesRoundTripAndStopAtSectionEnd() throws Exception {
		Map<Param, Object> values = new LinkedHashMap<Param, Object>();
		values.put(Param.SURNAME, "Иванов");
		values.put(Param.DOC_DATE, LocalDate.of(2020, 3, 5));
		values.put(Param.EMAIL, null);
		StringWriter sw = new StringWriter();
		try (XMLStreamWriterCloseable writer = XmlUtil.newWriter(sw)) {
			writer.writeStartDocument();
			writer.writeStartElement("REQUEST");
			XmlUtil.writeTagsValue(writer, "USER", values);
			XmlUtil.writeTagValue(writer, "LINK", "http://x", "NAME", "site");
			writer.writeEndElement();
			writer.writeEndDocument();
		}

		try (XMLEventReaderCloseable reader = XmlUtil.newReader(sw.toString())) {
			XMLEvent event = reader.nextEvent();
			while (!XmlUtil.isStartElement(event, "USER"))
				event = reader.nextEvent();
			Map<String, String> read = XmlUtil.readTagValues(null, reader, event, "SURNAME", "DOC_DATE", "EMAIL");
			assertEquals("Иванов", read.get("SURNAME"));
			assertEquals(LocalDate.of(2020, 3, 5), XmlUtil.parseDate(read.get("DOC_DATE")));
			assertFalse(read.containsKey("EMAIL"));
			// the reader stopped at </USER>: the next section is still there
			event = reader.nextEvent();
			assertTrue(XmlUtil.isStartElement(event, "LINK"));
			assertEquals("site", XmlUtil.getAttrValByName(event, "NAME"));
		}
	}
}
