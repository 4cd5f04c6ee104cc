/*
 * Lets an XMLStreamWriter be used in try-with-resources, with close declared to throw only
 * XMLStreamException instead of Exception.
 */
package com.galsavex.wc.util.xml;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XMLStreamWriter для try-with-resources: close дописывает буфер писателя и закрывает его (см.
 * {@link com.galsavex.wc.util.XmlUtil#newWriter}). Поток, в который он пишет, не закрывается.
 */
public interface XMLStreamWriterCloseable extends XMLStreamWriter, AutoCloseable {
	@Override
	void close() throws XMLStreamException;
}
