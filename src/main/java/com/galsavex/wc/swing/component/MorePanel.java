/*
 * Panel with a content area on top, a toggle button at its right end and a details panel
 * underneath. Clicking the button flips the details' visibility through setMoreVisible and then
 * calls action, which subclasses may override to react. Callers fill getContentPanel and
 * getMorePanel; if the button is hidden at construction, only setMoreVisible changes the details.
 */
package com.galsavex.wc.swing.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A field panel with a "more" button at its end: the button shows or hides the panel of further
 * details below the field and then calls action(). getContentPanel holds the field,
 * getMorePanel the details.
 */
public class MorePanel extends JPanel {

    /** Three dots. */
    public static final Icon MORE_ICON = new Icon() {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The dots take the component's foreground colour, or black when painted without a
            // component.
            g.setColor(c == null ? java.awt.Color.BLACK : c.getForeground());
            // Three 2 by 2 squares 4 pixels apart on the icon's middle row, at x offsets 1, 5 and
            // 9 and y offset 5.
            for (int i = 0; i < 3; i++)
                g.fillRect(x + 1 + i * 4, y + 5, 2, 2);
        }

        public int getIconWidth() {
            return 12;
        }

        public int getIconHeight() {
            return 12;
        }
    };

    private final JPanel contentPanel = new JPanel(new BorderLayout());
    private final JPanel morePanel = new JPanel(new BorderLayout());
    private final JButton moreButton;

    /**
     * buttonVisible shows the more button, moreVisible the details at first.
     */
    public MorePanel(boolean buttonVisible, boolean moreVisible, Icon icon) {
        super(new BorderLayout(2, 2));
        moreButton = new JButton(icon);
        moreButton.setMargin(new Insets(0, 2, 0, 2));
        moreButton.setVisible(buttonVisible);
        moreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Toggles from the details' current visibility, so an earlier setMoreVisible call
                // is respected.
                setMoreVisible(!morePanel.isVisible());
                action();
            }
        });
        morePanel.setVisible(moreVisible);
        JPanel top = new JPanel(new BorderLayout(2, 0));
        top.add(contentPanel, BorderLayout.CENTER);
        top.add(moreButton, BorderLayout.EAST);
        add(top, BorderLayout.NORTH);
        // The top row goes NORTH so it keeps its preferred height, and the details take the
        // remaining CENTER space.
        add(morePanel, BorderLayout.CENTER);
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public JPanel getMorePanel() {
        return morePanel;
    }

    public JButton getMoreButton() {
        return moreButton;
    }

    public void setMoreVisible(boolean visible) {
        morePanel.setVisible(visible);
        // revalidate makes the layout take the changed visibility into account, and repaint clears
        // what the hidden panel drew.
        revalidate();
        repaint();
    }

    /**
     * Called after the more button switched the details.
     */
    protected void action() {
    }
}
