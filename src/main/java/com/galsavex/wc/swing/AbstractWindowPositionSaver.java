/*
 * Remembers a window's bounds and, for frames, its extended state between runs. windowOpened reads
 * values stored under keys built from the prefix and applies them, and windowClosing writes the
 * current values back. Subclasses supply the storage through getUserProperty and setUserProperty.
 * Missing, unparsable or off-screen values fall back to the default size. A frame with no stored
 * state opens maximized where the toolkit supports it.
 */
package com.galsavex.wc.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public abstract class AbstractWindowPositionSaver extends WindowAdapter {

    private String prefix;

    private Dimension defaultSize;

    protected AbstractWindowPositionSaver(String app, String name, Dimension defaultSize) {
        this.defaultSize = defaultSize;
        // Keys are this prefix plus a suffix; for example, app "ed" and name "main" give
        // "ed_wp_main_x", and likewise "_y", "_w", "_h" and "_s".
        this.prefix = app + "_wp_" + name;
    }

    public void windowOpened(WindowEvent e) {
        Window w = e.getWindow();
        try {
            // The defaults are null, so a key that was never stored makes parseInt throw
            // NumberFormatException, which is handled below by using the default size.
            w.setBounds(Integer.parseInt(getUserProperty(prefix + "_x", null)),
                    Integer.parseInt(getUserProperty(prefix + "_y", null)),
                    Integer.parseInt(getUserProperty(prefix + "_w", null)),
                    Integer.parseInt(getUserProperty(prefix + "_h", null)));

            // check stored window positions, if window positions are
            // off-screen restore default window size
            Dimension screenSize = w.getToolkit().getScreenSize();
            Insets insets = w.getToolkit().getScreenInsets(w.getGraphicsConfiguration());
            // The window counts as off-screen when its left edge is beyond the screen width minus
            // the right inset, its top is below the height minus the top inset, or its right or
            // bottom edge lies before the left or top inset. For example, x=2000 on a 1920-wide
            // screen with no insets resets the size; setDefaultSize changes only the size, not the
            // position.
            if (w.getX() > (screenSize.width - insets.right) ||
                    w.getY() > (screenSize.height - insets.top) ||
                    w.getX() + w.getWidth() < insets.left ||
                    w.getY() + w.getHeight() < insets.top) {
                setDefaultSize(w);
            }
        } catch (NumberFormatException _e) {
            setDefaultSize(w);
        } catch (Exception _e) {
            _e.printStackTrace();
            setDefaultSize(w);
        }
        try {
            if (w instanceof Frame) {
                Frame f = (Frame) w;
                // MAXIMIZED_BOTH is the fallback when no state was stored, so a frame opened for
                // the first time is maximized if that state is supported.
                int state = Integer.parseInt(getUserProperty(prefix + "_s", Integer.toString(Frame.MAXIMIZED_BOTH)));
                if (f.getToolkit().isFrameStateSupported(state))
                    f.setExtendedState(state);
            }
        } catch (Exception _e) {
            _e.printStackTrace();
        }
        w.validate();
    }

    private void setDefaultSize(Window w) {
        // A null defaultSize leaves the window with whatever bounds it already had.
        if (defaultSize != null) {
            w.setSize(defaultSize);
        }
    }

    public void windowClosing(WindowEvent e) {
        try {
            Window w = e.getWindow();
            if (w instanceof Frame) {
                Frame f = (Frame) w;
                int state = f.getExtendedState();
                // The state is read before the frame is switched to NORMAL, and the bounds are
                // read only after that switch.
                f.setExtendedState(Frame.NORMAL);
                setUserProperty(prefix + "_s", Integer.toString(state));
            }
            Rectangle r = w.getBounds();
            setUserProperty(prefix + "_x", Integer.toString(r.x));
            setUserProperty(prefix + "_y", Integer.toString(r.y));
            setUserProperty(prefix + "_w", Integer.toString(r.width));
            setUserProperty(prefix + "_h", Integer.toString(r.height));
        } catch (Exception _e) {
            _e.printStackTrace();
        }
    }

    /**
     * Returns the stored string for key, or defaultValue when nothing is stored.
     */
    protected abstract String getUserProperty(String key, String defaultValue);

    protected abstract void setUserProperty(String key, String value);
}
