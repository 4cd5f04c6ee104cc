/*
 * Progress bar that shows JVM heap usage, refreshed once a second by a Swing timer, and requests
 * garbage collection when clicked. While the gauge is in a component hierarchy, it also chains in
 * a default uncaught-exception handler that colours the bar red on OutOfMemoryError. Removing the
 * gauge stops the timer and restores the previous handler.
 */
package com.galsavex.wc.swing.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class MemoryGauge extends JComponent {

    private JProgressBar jpb;
    private Timer timer;

    public MemoryGauge() {
        // The bundle must contain the key mg.tooltip, or getString throws
        // MissingResourceException.
        final ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        setLayout(new BorderLayout());
        jpb = new JProgressBar(JProgressBar.HORIZONTAL);
        jpb.setStringPainted(true);
        jpb.setString("");
        jpb.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent mouseEvent) {
                System.gc();
            }
        });
        jpb.setToolTipText(bundle.getString("mg.tooltip"));
        add(jpb, BorderLayout.CENTER);
        timer = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                long maxMem = Runtime.getRuntime().maxMemory();
                long total = Runtime.getRuntime().totalMemory();
                long used = total - Runtime.getRuntime().freeMemory();
                // Byte counts become whole megabytes by integer division, e.g. 536870912 bytes
                // gives 512. The bar's maximum is the heap limit, so its fill shows used memory
                // against maxMemory rather than the currently allocated total, while the text
                // reads used / total / max.
                maxMem /= 1024 * 1024;
                used /= 1024 * 1024;
                total /= 1024 * 1024;
                jpb.setMaximum((int) maxMem);
                jpb.setValue((int) used);
                jpb.setString(used + "M / " + total + "M / " + maxMem + 'M');
            }
        });

        addAncestorListener(new AncestorListener() {

            private MyUncaughtExceptionHandler handler;

            @Override
            public void ancestorAdded(AncestorEvent ancestorEvent) {
                // Remembers the handler already installed, so uncaughtException can forward to it
                // and ancestorRemoved can restore it.
                handler = new MyUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                Thread.setDefaultUncaughtExceptionHandler(handler);
                timer.start();
            }

            @Override
            public void ancestorRemoved(AncestorEvent ancestorEvent) {
                timer.stop();
                if(handler != null) {
                    Thread.setDefaultUncaughtExceptionHandler(handler.getPrev());
                }
                handler = null;
            }

            @Override
            public void ancestorMoved(AncestorEvent ancestorEvent) {
            }
        });
    }

    private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler prev;

        private MyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler prev) {
            this.prev = prev;
        }

        public Thread.UncaughtExceptionHandler getPrev() {
            return prev;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // This only colours the bar. Every exception, OutOfMemoryError included, is then
            // passed on to the previous handler, or printed when there was none.
            if (throwable instanceof OutOfMemoryError) {
                jpb.setForeground(Color.RED);
            }
            if (prev != null) {
                prev.uncaughtException(thread, throwable);
            } else {
                throwable.printStackTrace();
            }
        }
    }
}
