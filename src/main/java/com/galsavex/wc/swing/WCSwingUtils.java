/*
 * Static helpers for building windows. They fix component sizes and stack panels into collapsible
 * sections. They make small square tool bar buttons from actions, fill an action's name, tool tip
 * and icon and bind its key stroke, and do a little scaling and drawing. setupToolbarButton is the
 * step shared by the three button factories, so a change there reaches every tool bar button they
 * create.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.action.PressedButton;
import com.galsavex.wc.swing.component.HideContainer;
import com.galsavex.wc.swing.component.HidePanel;
import com.galsavex.wc.swing.component.event.HideEvent;
import com.galsavex.wc.swing.component.listener.HideEventListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Small helpers shared by the windows: fixed sizes, tool bar buttons, action set-up and drawing.
 */
public class WCSwingUtils {

    /**
     * Fixed size given to every tool bar button through setCommonSize.
     */
    private static final Dimension TOOLBAR_BUTTON_SIZE = new Dimension(24, 24);

    private WCSwingUtils() {
    }

    /**
     * Gives the component the same minimum, preferred and maximum size.
     */
    public static void setCommonSize(Component c, Dimension size) {
        c.setMinimumSize(size);
        c.setPreferredSize(size);
        c.setMaximumSize(size);
    }

    /**
     * Stacks the components into collapsible sections titled by titles; a section whose flag in
     * hidden is true starts collapsed. When a section collapses or expands, owner (if a window) is
     * laid out again.
     */
    public static HideContainer givHider(Component[] components, String[] titles, boolean[] hidden,
                                         final Component owner, Insets insets) {
        HideContainer container = new HideContainer();
        if (insets != null)
            container.setBorder(new EmptyBorder(insets));
        // components, titles and hidden are read by the same index, so titles, and hidden when not
        // null, need at least as many entries as components; a null hidden leaves every section
        // open.
        for (int i = 0; i < components.length; i++) {
            final HidePanel panel = new HidePanel();
            panel.setTitle(titles[i]);
            panel.getInnerPanel().add(components[i], BorderLayout.CENTER);
            panel.initiallyHidden = hidden != null && hidden[i];
            container.addHideSection(panel);
            if (panel.initiallyHidden) {
                // Collapsing is queued on the event thread, so it runs after the current task,
                // when the caller has built the container and had the chance to add it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        panel.hidePanel();
                    }
                });
            }
        }
        // Only a Window owner gets the listener, which relays out the window when a section opens
        // or closes; other owners must react on their own.
        if (owner instanceof Window) {
            container.addHideListener(new HideEventListener() {
                public void componentHided(HideEvent e) {
                    owner.validate();
                    owner.repaint();
                }
            });
        }
        return container;
    }

    private static void setupToolbarButton(AbstractButton button) {
        // With an icon the text is dropped, so the button shows the icon alone and keeps its small
        // square size.
        button.setText(button.getIcon() != null ? null : button.getText());
        // Clicking a non-focusable button leaves the keyboard focus on the component that had it.
        button.setFocusable(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        setCommonSize(button, TOOLBAR_BUTTON_SIZE);
    }

    /**
     * A tool bar button for the action: icon only when the action has one, of the common size.
     */
    public static JButton initCommonToolbarButton(Action action) {
        JButton button = new JButton(action);
        setupToolbarButton(button);
        return button;
    }

    /**
     * Same set-up for a PressedButton built from a PressedAction.
     */
    public static PressedButton initCommonToolbarButton(PressedAction action) {
        PressedButton button = new PressedButton(action);
        setupToolbarButton(button);
        return button;
    }

    public static JToggleButton initCommonToolbarJToggleButton(Action action) {
        JToggleButton button = new JToggleButton(action);
        setupToolbarButton(button);
        return button;
    }

    /**
     * Sets the name, tool tip and icon (a class path resource, may be null) of the action; a key
     * stroke, when given, is bound in the root pane of owner, in the whole window when
     * inFocusedWindow, else while the pane's descendants hold the focus.
     */
    public static void setupAction(Action action, String name, String toolTip, String iconPath,
                                   Component owner, KeyStroke keyStroke, boolean inFocusedWindow) {
        action.putValue(Action.NAME, name);
        action.putValue(Action.SHORT_DESCRIPTION, toolTip);
        if (iconPath != null) {
            // The icon path resolves against WCSwingUtils's package, or from the class path root
            // with a leading slash; a missing resource leaves the action without an icon.
            URL url = WCSwingUtils.class.getResource(iconPath);
            if (url != null)
                action.putValue(Action.SMALL_ICON, new ImageIcon(url));
        }
        if (keyStroke != null) {
            // Stored on the action as its accelerator as well as bound below.
            action.putValue(Action.ACCELERATOR_KEY, keyStroke);
            JComponent target = null;
            // A window or other root pane container binds on its root pane; an owner that is
            // neither that nor a JComponent gets the accelerator value but no key binding.
            if (owner instanceof RootPaneContainer)
                target = ((RootPaneContainer) owner).getRootPane();
            else if (owner instanceof JComponent)
                target = (JComponent) owner;
            if (target != null) {
                int condition = inFocusedWindow ? JComponent.WHEN_IN_FOCUSED_WINDOW
                        : JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
                // The action's name is the key joining the input map to the action map, so two
                // actions with the same name on one target replace each other.
                target.getInputMap(condition).put(keyStroke, name);
                target.getActionMap().put(name, action);
            }
        }
    }

    /**
     * World units per pixel that fit an image of size into rect, the image width running along
     * the rect height and the image height along the rect width: the smaller of the two ratios.
     */
    public static double getProportionCoeff(Rectangle2D rect, Dimension size) {
        double kw = rect.getHeight() / size.getWidth();
        double kh = rect.getWidth() / size.getHeight();
        // Taking the smaller ratio makes both sides fit: a 200 wide, 100 high rect and a 50x40
        // image give 100/50 = 2 and 200/40 = 5, so 2. A zero image side gives an infinite ratio.
        return Math.min(kw, kh);
    }

    /**
     * Draws a cross through the middle of a width x height area.
     */
    public static void drawCross(Graphics g, Color color, int width, int height) {
        // The previous colour is restored afterwards, so the caller's Graphics keeps its state.
        Color old = g.getColor();
        g.setColor(color);
        // Lines end at width - 1 and height - 1 to stay inside the area; a width of 11 puts the
        // vertical line at x = 5.
        g.drawLine(width / 2, 0, width / 2, height - 1);
        g.drawLine(0, height / 2, width - 1, height / 2);
        g.setColor(old);
    }

    /**
     * Scrolls the table so that the row is shown.
     */
    public static void scrollToSelected(JTable table, int row) {
        // The rectangle of column 0 is used, so a horizontal scroll also moves back to the first
        // column.
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }
}
