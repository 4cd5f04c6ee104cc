/*
 * A java.util.logging handler that sends records whose level is a Log.XLevel to one of several
 * JTextArea panes, using the level's integer value as the pane index. setXPrinter builds the panes
 * and a parallel list, and publish appends each message and scrolls that pane to its last line.
 * erase and get use the same index. publish, erase and get read the list of the static singleton
 * me together with the static pane array, which all instances share.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.util.Log;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class XPrinter extends Handler {

    /**
     * Singleton returned by getInstance; its list is the one that publish, erase and get consult.
     */
    private static XPrinter me = new XPrinter();
    
    /**
     * Holds the same JTextArea objects as txtFields, in the same order; its size is the bound that
     * erase checks.
     */
    private ArrayList list = new ArrayList();

    /**
     * The txt fields.
     */
    private static JTextArea [] txtFields;
    
    /**
     * The num fields.
     */
    private int numFields = 1;
    
    /**
     * Starts with a single pane, index 0, which is also the fallback pane in publish.
     */
    public XPrinter() {
        setXPrinter(1);
    }
    
    /**
     * Sets the x printer.
     *
     * @param numFields the new x printer
     */
    public void setXPrinter(int numFields) {
        // A count below 1 prints an error and leaves the existing panes and list unchanged.
        if (numFields < 1) {
            System.out.print("Error : XPrinter.setXPrinter : numFields<1 : "+numFields);
            return;
        }
        // Clearing first keeps list positions equal to pane indexes after the rebuild.
        list.clear();
        this.numFields = numFields;
        // Replaces the static array, so every XPrinter sees the new panes.
        txtFields = new JTextArea [this.numFields];
        for (int i=0; i<this.numFields; i++) {
            list.add(txtFields[i]=new JTextArea());
            // Each pane starts with its own index and a line break, e.g. pane 2 begins with "2" on
            // its first line.
            txtFields[i].setText(String.valueOf(i));
            txtFields[i].append("\n");
            txtFields[i].addMouseListener(new ClearingMouseAdapter(txtFields[i]));
        }
    }
    
    /* (non-Javadoc)
     * @see java.util.logging.Handler#isLoggable(java.util.logging.LogRecord)
     */
    public boolean isLoggable(LogRecord record) {
        // Overrides Handler's check entirely, so only records carrying a Log.XLevel pass; the
        // handler's own level and filter are not consulted.
        Object level = record.getLevel();
        return (level instanceof Log.XLevel);
    }
    
    /**
     * The Class ClearingMouseAdapter.
     */
    class ClearingMouseAdapter extends MouseAdapter {

        /**
         * The mcomp.
         */
        private JTextComponent mcomp = null;

        /**
         * Instantiates a new clearing mouse adapter.
         *
         * @param comp the comp
         */
        ClearingMouseAdapter(JTextComponent comp) {
            mcomp = comp;
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(MouseEvent evt) {
            // Only a right-button (BUTTON3) double click clears the pane; other buttons and single
            // clicks are ignored.
            if (evt.getButton() != MouseEvent.BUTTON3) {
                return;
            }
            if (evt.getClickCount() != 2) {
                return;
            }
            mcomp.setText("");
        }
    }
    
    /* (non-Javadoc)
     * @see java.util.logging.Handler#close()
     */
    public void close() {}

    /* (non-Javadoc)
     * @see java.util.logging.Handler#flush()
     */
    public void flush() {}
    
    /**
     * Gets the single instance of XPrinter.
     *
     * @return single instance of XPrinter
     */
    public static XPrinter getInstance()
    {
        return me;
    }


    /* (non-Javadoc)
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    public void publish(LogRecord record) {

        // publish repeats the XLevel check itself, so records that fail it are dropped even when a
        // caller skips isLoggable.
        if (!isLoggable(record)) {
            return;
        }
        int level = record.getLevel().intValue();
        String message = record.getMessage();
        // An index past the end of either the singleton's list or the pane array falls back to
        // pane 0; with three panes, a level value of 2 goes to pane 2, while a value of 800 goes
        // to pane 0.
        if ( (me.list.size() <= level) || (txtFields.length <= level) ) {
            level = 0;
        }
        txtFields[level].append(message);
        txtFields[level].append("\n");
        if (txtFields[level].isVisible()) {
            try {
                // Maps the start offset of the last line to view coordinates; modelToView can
                // return null before the pane is laid out, and in that case only the scroll is
                // skipped.
                Rectangle pos = txtFields[level].modelToView(txtFields[level].getLineStartOffset(txtFields[level].getLineCount()-1));
                if (pos != null) {
                    txtFields[level].scrollRectToVisible(pos);
                }
            }
            catch (Exception e) {
                // Any exception from the scroll step is passed to Graph's error reporter, and the
                // appended text stays.
                Graph.it().errorMe(e, "15c80d1b37d1cce4", null);
            }
        }
    }
    
    /**
     * Erase.
     *
     * @param field the field
     */
    public static void erase(int field) {
        // An index at or past the list size is ignored.
        if (me.list.size() > field) {
            txtFields[field].setText("");
        }
    }
    
    public Object get(int field) {
        // An out-of-range index throws IndexOutOfBoundsException from ArrayList.get.
        return me.list.get(field);
    }
    

}
