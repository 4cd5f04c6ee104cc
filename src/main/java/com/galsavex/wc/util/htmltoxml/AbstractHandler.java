/*
 * Base SAX handler that keeps the output ContentHandler and, when that same object also implements
 * LexicalHandler, a second reference to it typed for lexical events. outLex stays null otherwise.
 */
package com.galsavex.wc.util.htmltoxml;

import org.xml.sax.ContentHandler;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractHandler extends DefaultHandler implements LexicalHandler {
    private boolean implLexicalHandler;
    protected ContentHandler out;
    protected LexicalHandler outLex=null;

    public AbstractHandler(ContentHandler out) {
        this.implLexicalHandler = (out instanceof LexicalHandler);
        this.out=out;
        if(implLexicalHandler)
            outLex=(LexicalHandler)out;
    }

    protected boolean isImplLexicalHandler() {
        return implLexicalHandler;
    }

}
