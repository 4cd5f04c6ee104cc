/*
 * Checks that a proxy from GuiSourceFactory gives the active window back its default cursor when
 * the wrapped object switches the wait cursor off through that same proxy. The global keyboard
 * focus manager is replaced so that the test's own frame is the active window, and it is restored
 * afterwards.
 */
package com.galsavex.wc.swing.kernelgui;

import java.awt.Cursor;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Needs a display.
 */
class GuiSourceHandlerTest {

    @Test
    void cursorComesBackWhenTheCallSwitchesTheWaitCursorOff() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        JFrame frame = new JFrame();
        KeyboardFocusManager old = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // The frame is reported as the active window, so its cursor is the one checked; the old
        // manager is put back in finally, since this setting is global.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultKeyboardFocusManager() {
            public Window getActiveWindow() {
                return frame;
            }
        });
        try {
            Source source = new Source();
            // The proxy has to implement both Runnable and GuiSourceInterface, because Source
            // casts it to the latter inside run.
            Runnable proxy = (Runnable) GuiSourceFactory.getProxy(source);
            // The source gets its proxy only after the proxy is built around it, so its call comes
            // back through the proxy.
            source.proxy = proxy;
            proxy.run();
            // After the call returns, the frame must show the default cursor again.
            assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
        } finally {
            KeyboardFocusManager.setCurrentKeyboardFocusManager(old);
            frame.dispose();
        }
    }

    private static class Source implements Runnable {
        private Object proxy;

        public void run() {
            ((GuiSourceInterface) proxy).enableWaitCursor(false);
        }
    }
}
