/*
 * Lets an XMLEventReader be used in try-with-resources by narrowing close to throw only
 * XMLStreamException.
 */
package com.galsavex.wc.util.xml;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;

/**
 * XMLEventReader для try-with-resources: close закрывает и читателя, и источник, из которого он
 * читает (см. {@link com.galsavex.wc.util.XmlUtil#newReader}).
 */
public interface XMLEventReaderCloseable extends XMLEventReader, AutoCloseable {
	@Override
	void close() throws XMLStreamException;
}
