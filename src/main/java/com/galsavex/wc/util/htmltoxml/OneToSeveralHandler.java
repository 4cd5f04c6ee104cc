/*
 * Fans each SAX event out, in array order, to every handler whose bit in bitSet is set; lexical
 * events go only to enabled handlers that implement LexicalHandler. A set bit means enabled:
 * unlock sets it, lock clears it, and setLock and getLock use the inverse sense. The handlers
 * array is held by reference, so slots filled after construction are used.
 */
package com.galsavex.wc.util.htmltoxml;

import java.util.BitSet;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

public class OneToSeveralHandler extends AbstractHandler {	
	private ContentHandler[] handlers;
	private BitSet bitSet;
	private LexicalHandler lex;
	
	/**
	 * super(null) gives AbstractHandler no output handler, so all events go through handlers. With
	 * bool true every slot starts disabled; with false, bits 0 to length−1 are set. The length−1
	 * given to BitSet is only an initial size, since BitSet grows.
	 */
	public OneToSeveralHandler(ContentHandler[] handlers, boolean bool) {
		super(null);
		this.handlers = handlers;
		bitSet = new BitSet(handlers.length - 1);
		if (!bool)
			bitSet.set(0, handlers.length, true);
	}
		
	public void unlock(int i) {
		bitSet.set(i);		
	}
	
	public void lock(int i) {
		bitSet.set(i, false);		
	}
	/**
	 * setLock(i, true) disables slot i, and getLock(i) is true exactly when slot i is disabled.
	 */
	public void setLock(int i, boolean bool) {
		bitSet.set(i, !bool);		
	}
	
	public boolean getLock(int i) {
		return !bitSet.get(i);		
	}
	
	/**
	 * Empty chunks are dropped before the loop, so no handler sees a zero-length characters call.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (length == 0)
			return;

		// Each bit is read as the loop reaches its slot, so a handler that calls lock or unlock
		// during this event changes which later slots receive the same event; Switcher at slot 0
		// relies on this. Every enabled slot must hold a handler.
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].characters(ch, start, length);
	}

	public void endDocument() throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].endDocument();		
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].endElement(namespaceURI, localName, qName);		
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].endPrefixMapping(prefix);		
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if (length == 0)
			return;

		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].ignorableWhitespace(ch, start, length);		
	}

	public void processingInstruction(String target, String data) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].processingInstruction(target, data);		
	}

	/**
	 * Returning null tells the SAX parser to resolve the entity by its system identifier as usual.
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {		
		return null;
	}

	/**
	 * Only handlers enabled at this moment receive the locator; a slot enabled later gets none.
	 */
	public void setDocumentLocator(Locator locator) {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].setDocumentLocator(locator);		
	}

	public void skippedEntity(String name) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].skippedEntity(name);		
	}

	public void startDocument() throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].startDocument();		
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].startElement(namespaceURI, localName, qName, atts);		
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i))
				handlers[i].startPrefixMapping(prefix, uri);		
	}
	
	/**
	 * Enabled handlers that are not LexicalHandler silently skip comments and the other lexical
	 * events, while still receiving content events.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i) && handlers[i] instanceof LexicalHandler)
				((LexicalHandler) handlers[i]).comment(ch, start, length);
	}

	public void endCDATA() throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i) && handlers[i] instanceof LexicalHandler)
				((LexicalHandler) handlers[i]).endCDATA();		
	}

	public void endDTD() throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i) && handlers[i] instanceof LexicalHandler)
				((LexicalHandler) handlers[i]).endDTD();		
	}

	public void endEntity(String name) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i) && handlers[i] instanceof LexicalHandler)
				((LexicalHandler) handlers[i]).endEntity(name);		
		
	}

	public void startCDATA() throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i) && handlers[i] instanceof LexicalHandler)
				((LexicalHandler) handlers[i]).startCDATA();		
		
	}

	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i) && handlers[i] instanceof LexicalHandler)
				((LexicalHandler) handlers[i]).startDTD(name, publicId, systemId);		
		
	}

	public void startEntity(String name) throws SAXException {
		for (int i = 0; i < handlers.length; ++i)
			if (bitSet.get(i) && handlers[i] instanceof LexicalHandler)
				((LexicalHandler) handlers[i]).startEntity(name);		
	}	
}
