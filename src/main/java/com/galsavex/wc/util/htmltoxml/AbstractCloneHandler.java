/*
 * SAX handler base that records a chosen stretch of events and replays it later to the output
 * handler passed to the constructor. A subclass turns recording on with manualStartClone and off
 * with manualEndClone. While recording is on, each content event is copied into a
 * BufferContentHandler, and so is each lexical event when the output also implements
 * LexicalHandler. While it is off, every event is dropped. writeBufferedToOutHandler sends the
 * recording to the output, but only after a recording has ended.
 */
package com.galsavex.wc.util.htmltoxml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public abstract class AbstractCloneHandler extends AbstractHandler {
    /**
     * True only from manualEndClone until the next manualStartClone; it gates replay so that a
     * partly recorded stretch is never written.
     */
    private boolean clon = false;
    private BufferContentHandler buffer;

    /**
     * True while events are being recorded. Subclasses can set it directly, but doing so skips the
     * buffer reset and the hooks.
     */
    protected boolean clone = false;

    public AbstractCloneHandler(ContentHandler out) throws Exception {
        super(out);
        buffer = new BufferContentHandler(out);

    }

    public boolean isClone() {
        return clone;
    }

    protected void startClone() throws Exception {
    }

    protected void endClone() throws Exception {
    }

    /**
     * Starting a recording discards anything recorded before. The flags change before the hook
     * runs, so they stay changed if it throws. Checked exceptions from the hook are wrapped in
     * SAXException.
     */
    protected void manualStartClone() throws Exception {
        clone = true;
        clon = false;
        buffer.clear();
        try {
            startClone();
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    protected void manualEndClone() throws Exception {
        clone = false;
        clon = true;
        try {
            endClone();
        } catch (SAXException e) {
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    /**
     * The buffer is not cleared here, so calling this again sends the same events again.
     */
    public void writeBufferedToOutHandler() throws Exception {
        if (!this.clon) return;
        buffer.writeToOut();
    }

    /**
     * Events outside a recording are passed on nowhere. processingInstruction is not overridden,
     * so it falls to DefaultHandler's no-op and is never recorded.
     */
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (clone) buffer.characters(ch, start, length);
    }

    public void endDocument() throws SAXException {
        if (clone) buffer.endDocument();
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (clone) buffer.endElement(uri, localName, qName);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        if (clone) buffer.endPrefixMapping(prefix);
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
        if (clone) buffer.ignorableWhitespace(ch, start, length);
    }

    public void setDocumentLocator(Locator locator) {
        if (clone) buffer.setDocumentLocator(locator);
    }

    public void skippedEntity(String name) throws SAXException {
        if (clone) buffer.skippedEntity(name);
    }

    public void startDocument() throws SAXException {
        if (clone) buffer.startDocument();
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (clone) buffer.startElement(uri, localName, qName, attributes);
    }

    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
        if (clone) buffer.startPrefixMapping(prefix, uri);
    }


    public void comment(char[] ch, int start, int length) throws SAXException {
        if (clone && isImplLexicalHandler()) buffer.comment(ch, start, length);
    }

    public void endCDATA() throws SAXException {
        if (clone && isImplLexicalHandler()) buffer.endCDATA();
    }

    public void endDTD() throws SAXException {
        if (clone && isImplLexicalHandler()) buffer.endDTD();
    }

    public void endEntity(String name) throws SAXException {
        if (clone && isImplLexicalHandler()) buffer.endEntity(name);
    }

    public void startCDATA() throws SAXException {
        if (clone && isImplLexicalHandler()) buffer.startCDATA();
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        if (clone && isImplLexicalHandler()) buffer.startDTD(name, publicId, systemId);
    }

    public void startEntity(String name) throws SAXException {
        if (clone && isImplLexicalHandler()) buffer.startEntity(name);
    }
}
