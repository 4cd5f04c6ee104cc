/*
 * Passes every ContentHandler event unchanged to out, and every lexical event to outLex. Lexical
 * events are forwarded only when isImplLexicalHandler() is true and are otherwise dropped. No
 * event is filtered, reordered or buffered on the content path.
 */
package com.galsavex.wc.util.htmltoxml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ForwardingHandler extends AbstractHandler {
	/**
	 * Reached only through getCurNumber and setCurNumber; none of the forwarding methods in this
	 * class read it.
	 */
	private int curNumber;
	
	public ForwardingHandler(ContentHandler out) {
		super(out);
	}

	public int getCurNumber() {
		return curNumber;
	}

	public void setCurNumber(int curNumber) {
		this.curNumber = curNumber;
	}

	/**
	 * The same array and range go to out without copying, and per SAX the parser may reuse ch
	 * afterward, so out must copy what it keeps.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		out.characters(ch, start, length);
	}

	public void endDocument() throws SAXException {
		out.endDocument();
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		out.endElement(namespaceURI, localName, qName);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		out.endPrefixMapping(prefix);
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		out.ignorableWhitespace(ch, start, length);
	}

	public void processingInstruction(String target, String data) throws SAXException {
		out.processingInstruction(target, data);
	}

	public void setDocumentLocator(Locator locator) {
		out.setDocumentLocator(locator);
	}

	public void skippedEntity(String name) throws SAXException {
		out.skippedEntity(name);
	}

	public void startDocument() throws SAXException {
		out.startDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		out.startElement(namespaceURI, localName, qName, atts);
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		out.startPrefixMapping(prefix, uri);
	}

	/**
	 * The check runs on each call. When it fails, comments, CDATA and entity boundaries vanish
	 * silently while the surrounding element and character events still reach out.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {
		if (isImplLexicalHandler())
			outLex.comment(ch, start, length);
	}

	public void endCDATA() throws SAXException {
		if (isImplLexicalHandler())
			outLex.endCDATA();
	}

	public void endDTD() throws SAXException {
		if (isImplLexicalHandler()) 
			outLex.endDTD();
	}

	public void endEntity(String name) throws SAXException {
		if (isImplLexicalHandler())
			outLex.endEntity(name);
	}

	public void startCDATA() throws SAXException {
		if (isImplLexicalHandler())
			outLex.startCDATA();		
	}

	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		if (isImplLexicalHandler())
			outLex.startDTD(name, publicId, systemId);
	}

	public void startEntity(String name) throws SAXException {
		if (isImplLexicalHandler())
			outLex.startEntity(name);
	}
}
