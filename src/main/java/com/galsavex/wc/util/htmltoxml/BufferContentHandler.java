/*
 * Records SAX content and lexical events in arrival order and replays them on demand. Each
 * recorded event becomes a small object that copies the arguments it needs and remembers which
 * handler to call. writeToOut walks the list and calls the same SAX method on that handler.
 * Recording and replay are separate steps: nothing reaches the output until writeToOut, and the
 * list is kept until clear. This lets AbstractCloneHandler start a fresh recording with clear and
 * write it out after the recording ends.
 */
package com.galsavex.wc.util.htmltoxml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

public class BufferContentHandler extends AbstractHandler {
    /**
     * Raw list of BaseCloner objects in the order the events arrived; replay relies on that order
     * to keep start and end events properly nested.
     */
    private List queue;

    public BufferContentHandler(ContentHandler out) {
        super(out);
        queue = new ArrayList();
    }

    public ContentHandler getOut() {
        return out;
    }

    /**
     * Each recorded event keeps the handler that was current when it was recorded, so this
     * redirects only events recorded afterwards. It does not touch outLex or the lexical check,
     * which stay tied to the constructor's handler.
     */
    public void setOut(ContentHandler out) {
        this.out = out;
    }


    /**
     * Events are sent in recorded order. If the output throws, the remaining events are not sent.
     * The list is left intact either way, so another call sends everything again from the start.
     */
    public void writeToOut() throws SAXException {
        for (Iterator iterator = queue.iterator(); iterator.hasNext();)
            ((BaseCloner) iterator.next()).sendOut();
    }

    public void clear() {
        queue.clear();
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The parser's array is copied now because SAX parsers may reuse it after this call
        // returns; replay sends the copy.
        queue.add(new Characters(ch, start, length, out));
    }

    public void endDocument() throws SAXException {
        queue.add(new EndDocument(out));
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        queue.add(new EndElement(uri, localName, qName, out));
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        queue.add(new EndPrefixMapping(prefix, out));
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
        queue.add(new IgnorableWhitespace(ch, start, length, out));
    }

    public void processingInstruction(String target, String data)
            throws SAXException {
        // Processing instructions are recorded when they are sent to this handler directly.
        queue.add(new ProcessingInstruction(target, data, out));
    }

    /**
     * Only the Locator reference is kept, and SAX defines its position only during parser
     * callbacks, so positions read from it during replay need not match the recorded events.
     */
    public void setDocumentLocator(Locator locator) {
        queue.add(new SetDocumentLocator(locator, out));
    }

    public void skippedEntity(String name) throws SAXException {
        queue.add(new SkippedEntity(name, out));
    }

    public void startDocument() throws SAXException {
        queue.add(new StartDocument(out));
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        queue.add(new StartElement(uri, localName, qName, attributes, out));
    }

    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
        queue.add(new StartPrefixMapping(prefix, uri, out));
    }


    /**
     * Lexical events are dropped unless the constructor's handler implements LexicalHandler; when
     * they are kept, they are bound to outLex rather than out.
     */
    public void comment(char[] ch, int start, int length) throws SAXException {
        if (isImplLexicalHandler()) queue.add(new Comment(ch, start, length, outLex));
    }

    public void endCDATA() throws SAXException {
        if (isImplLexicalHandler()) queue.add(new EndCDATA(outLex));
    }

    public void endDTD() throws SAXException {
        if (isImplLexicalHandler()) queue.add(new EndDTD(outLex));
    }

    public void endEntity(String name) throws SAXException {
        if (isImplLexicalHandler()) queue.add(new EndEntity(name, outLex));
    }

    public void startCDATA() throws SAXException {
        if (isImplLexicalHandler()) queue.add(new StartCDATA(outLex));
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        if (isImplLexicalHandler()) queue.add(new StartDTD(name, publicId, systemId, outLex));
    }

    public void startEntity(String name) throws SAXException {
        if (isImplLexicalHandler()) queue.add(new StartEntity(name, outLex));        
    }





    /**
     * One recorded event. Content events set only out and lexical events set only outLex, so
     * sendOut uses whichever field its subclass filled.
     */
    private abstract class BaseCloner  {
        protected ContentHandler out;
        protected LexicalHandler outLex;
        abstract void sendOut() throws SAXException;
    }

    private class Characters extends BaseCloner {
        char[] ch;

        public Characters(char[] ch, int start, int length, ContentHandler out) {
            this.out = out;
            // Copies exactly length chars starting at start, so start plus length must lie within
            // the source array. A zero-length event gives an empty copy that replays as
            // characters(ch, 0, 0).
            this.ch = new char[length];
            for (int i = 0; i < length; i++)
                this.ch[i] = ch[start + i];
        }

        void sendOut() throws SAXException {
            out.characters(ch, 0, ch.length);
        }
    }

    private class EndDocument extends BaseCloner {

        public EndDocument(ContentHandler out) {
            this.out = out;
        }

        void sendOut() throws SAXException {
            out.endDocument();
        }
    }

    private class EndElement extends BaseCloner {

        String namespaceURI_;
        String localName_;
        String qName_;

        public EndElement(String namespaceURI, String localName, String qName, ContentHandler out) {
            // Strings are immutable, so keeping the references is enough to replay the same names
            // later.
            this.out = out;
            this.localName_ = localName;
            this.namespaceURI_ = namespaceURI;
            this.qName_ = qName;
        }

        void sendOut() throws SAXException {
            out.endElement(namespaceURI_, localName_, qName_);
        }
    }

    private class EndPrefixMapping extends BaseCloner {
        String prefix_;

        public EndPrefixMapping(String prefix, ContentHandler out) {
            this.out = out;
            this.prefix_ = prefix;
        }

        void sendOut() throws SAXException {
            out.endPrefixMapping(prefix_);
        }
    }

    private class IgnorableWhitespace extends BaseCloner {
        char[] ch;

        public IgnorableWhitespace(char[] ch, int start, int length, ContentHandler out) {
            this.out = out;
            // The same copy as Characters, for the same reason; the text is replayed through
            // ignorableWhitespace rather than characters.
            this.ch = new char[length];
            for (int i = 0; i < length; i++)
                this.ch[i] = ch[start + i];
        }

        void sendOut() throws SAXException {
            out.ignorableWhitespace(this.ch, 0, ch.length);
        }
    }

    private class ProcessingInstruction extends BaseCloner {
        String target;
        String data;

        public ProcessingInstruction(String target, String data, ContentHandler out) {
            this.out = out;
            this.data = data;
            this.target = target;
        }

        void sendOut() throws SAXException {
            out.processingInstruction(this.target, this.data);
        }
    }

    private class SetDocumentLocator extends BaseCloner {
        Locator locator;

        public SetDocumentLocator(Locator locator, ContentHandler out) {
            this.out = out;
            this.locator = locator;
        }

        /**
         * Declares no SAXException because ContentHandler.setDocumentLocator throws none.
         */
        void sendOut() {
            out.setDocumentLocator(this.locator);
        }
    }

    private class SkippedEntity extends BaseCloner {
        String name;

        public SkippedEntity(String name, ContentHandler out) {
            this.out = out;
            this.name = name;
        }

        void sendOut() throws SAXException {
            this.out.skippedEntity(name);
        }
    }

    private class StartDocument extends BaseCloner {

        public StartDocument(ContentHandler out) {
            this.out = out;
        }

        void sendOut() throws SAXException {
            out.startDocument();
        }
    }

    private class StartElement extends BaseCloner {

        String namespaceURI_;
        String localName_;
        String qName_;
        Attributes atts_;

        public StartElement(String namespaceURI, String localName, String qName, Attributes attributes, ContentHandler out) {
            this.out = out;
            // AttributesImpl copies every name, type and value, since the parser's Attributes
            // object is valid only during the callback and may be reused afterwards.
            this.atts_ = new AttributesImpl(attributes);
            this.localName_ = localName;
            this.namespaceURI_ = namespaceURI;
            this.qName_ = qName;
        }

        void sendOut() throws SAXException {
            out.startElement(namespaceURI_, localName_, qName_, atts_);
        }
    }

    private class StartPrefixMapping extends BaseCloner {
        String prefix_;
        String uri_;

        public StartPrefixMapping(String prefix, String uri, ContentHandler out) {
            this.out = out;
            this.prefix_ = prefix;
            this.uri_ = uri;
        }

        void sendOut() throws SAXException {
            out.startPrefixMapping(prefix_, uri_);
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    // LexicalHandler - impl
    ///////////////////////////////////////////////////////////////////////////

    private class Comment extends BaseCloner {
        char[] ch;

        /**
         * Comment text is copied like character data, and the copy goes to outLex at replay.
         */
        public Comment(char[] ch, int start, int length, LexicalHandler outLex) {
            this.outLex = outLex;
            this.ch = new char[length];
            for (int i = 0; i < length; i++)
                this.ch[i] = ch[start + i];
        }

        void sendOut() throws SAXException {
            outLex.comment(ch, 0, ch.length);
        }
    }

    /**
     * CDATA and DTD boundary markers carry no data, only the call to make on outLex.
     */
    private class EndCDATA extends BaseCloner {

        public EndCDATA(LexicalHandler outLex) {
            this.outLex = outLex;
        }

        void sendOut() throws SAXException {
            outLex.endCDATA();
        }
    }

    private class EndDTD extends BaseCloner {

        public EndDTD(LexicalHandler outLex) {
            this.outLex = outLex;
        }

        void sendOut() throws SAXException {
            outLex.endDTD();
        }
    }

    private class EndEntity extends BaseCloner {
        private String name;

        /**
         * Entity names are replayed in queue order, so startEntity and endEntity pairs come back
         * with the same nesting.
         */
        public EndEntity(String name, LexicalHandler outLex) {
            this.outLex = outLex;
            this.name = name;
        }

        void sendOut() throws SAXException {
            outLex.endEntity(name);
        }
    }

    private class StartCDATA extends BaseCloner {

        public StartCDATA(LexicalHandler outLex) {
            this.outLex = outLex;
        }

        void sendOut() throws SAXException {
            outLex.startCDATA();
        }
    }

    private class StartDTD extends BaseCloner {
        private String name;
        private String publicId;
        private String systemId;

        /**
         * The DTD name and identifiers are replayed as given, including null for an absent public
         * or system identifier.
         */
        public StartDTD(String name, String publicId, String systemId, LexicalHandler outLex) {
            this.name = name;
            this.publicId = publicId;
            this.systemId = systemId;
            this.outLex = outLex;
        }

        void sendOut() throws SAXException {
            outLex.startDTD(name, publicId, systemId);
        }
    }

    private class StartEntity extends BaseCloner {
        private String name;

        public StartEntity(String name, LexicalHandler outLex) {
            this.name = name;
            this.outLex = outLex;
        }

        void sendOut() throws SAXException {
            outLex.startEntity(name);
        }
    }

}
