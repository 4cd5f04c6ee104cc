/*
 * Routes document edits either to a wrapped filter or straight to the default DocumentFilter
 * behaviour, depending on a lock count. While a lockMain call is unmatched by unlockMain,
 * insertString, remove and replace bypass the wrapped filter. Code can then change the text
 * without the wrapped filter's checks and afterwards restore them.
 */
package com.galsavex.wc.swing.component.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public final class SwitchDocumentFilter extends DocumentFilter{

    private DocumentFilter main;
    /**
     * Count of outstanding lockMain calls: nested locks need as many unlocks, and extra unlocks
     * stop at zero.
     */
    private int lock=0;

    public SwitchDocumentFilter(DocumentFilter main){
        super();
        this.main=main;
    }

    public void lockMain(){
        lock++;
    }

    public void unlockMain(){
        if(lock>0){
            lock--;
        }
    }

    public boolean isLock(){
        return lock>0;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String str, AttributeSet a) throws BadLocationException {
        // While locked, the DocumentFilter defaults apply the edit unchanged through the bypass;
        // the same rule holds for remove and replace below.
        if(this.isLock()){
            super.insertString(fb, offset, str, a);
        }else{
            this.main.insertString(fb, offset, str, a);
        }
    }

    @Override
    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        if(this.isLock()){
            super.remove(fb, offset, length);
        }else{
            this.main.remove(fb, offset, length);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        if(this.isLock()){
            super.replace(fb, offset, length, text, attrs);
        }else{
            this.main.replace(fb, offset, length, text, attrs);
        }
    }

}
