/*
 * Stacks HidePanel sections vertically with a SpringLayout. The first section is placed 5 pixels
 * from the left and top, and the container's east edge is tied to it. Each later section sits 5
 * pixels below the one before, left-aligned with the first and sharing its width spring. Each
 * section gets an adapter, so collapsing or expanding any section calls updateSize, which resizes
 * the container and passes the same event to the container's own listeners.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.event.HideEvent;
import com.galsavex.wc.swing.component.listener.HideEventListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Контейнер проедставляющий вертикально раположенные HidePanel.
 */
public class HideContainer extends JPanel {

    private SpringLayout layout = new SpringLayout();
    /**
     * Sections in the order they were added; the index sets each section's place in the stack.
     */
    private ArrayList sections = new ArrayList();

    // слушатели событий скрытия-измения свернутости панели.
    private ArrayList hideListeners;

    public HideContainer() {
        super();
        createGUI();
    }

    public HideContainer(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        createGUI();
    }

    public HideContainer(LayoutManager layout) {
        super(layout);
        createGUI();
    }

    public HideContainer(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        createGUI();
    }

    private void createGUI() {
        this.setLayout(layout);
    }

    public void addHideSection(HidePanel panel) {
        this.add(panel);

        // добавим панель в список
        sections.add(panel);
        // Zero means this is the first section, which anchors the rest.
        int currentIndex = sections.size() - 1;

        if (currentIndex == 0) {

            layout.putConstraint(SpringLayout.WEST, panel,
                    5,
                    SpringLayout.WEST, this);
            // Ties the container's east edge to the first section's east edge plus 5.
            layout.putConstraint(SpringLayout.EAST, this,
                    5,
                    SpringLayout.EAST, panel);
            layout.putConstraint(SpringLayout.NORTH, panel,
                    5,
                    SpringLayout.NORTH, this);
        } else {
            layout.putConstraint(SpringLayout.WEST, panel,
                    0,
                    SpringLayout.WEST, (Component) sections.get(0));
            layout.putConstraint(SpringLayout.NORTH, panel,
                    5,
                    SpringLayout.SOUTH, (Component) sections.get(currentIndex - 1));
            // Every later section uses the first section's width spring, so all sections share its
            // width.
            Spring spring = layout.getConstraints((Component) sections.get(0)).getWidth();
            layout.getConstraints(panel).setWidth(spring);

        }

        // A separate adapter per section, each pointing back to this container.
        panel.addHideListener(new HideContainer_hideAdapter(this));

    }

    /**
     * Добавляет слушатель события изменения скрытости-свернутости панелей.
     * @param listener вобавляемый слушатель событий.
     */
    public void addHideListener(HideEventListener listener) {
        // Created on the first add; until then updateSize skips notification.
        if (hideListeners == null) {
            hideListeners = new ArrayList();
        }
        hideListeners.add(listener);
    }

    /**
     * Удаляет слушатель события измения значения.
     * @param listener - удаляемый слушатель события.
     */
    public void removeValueChangeListener(HideEventListener listener) {
        // With no list yet this only creates an empty one, so removal is a no-op.
        if (hideListeners == null) {
            hideListeners = new ArrayList();
        }
        hideListeners.remove(listener);
    }

    @Override
    public Dimension getPreferredSize() {
        int height = 0;
        int width = 0;

        for (int i = 0; i < sections.size(); i++) {
            Dimension d = ((HidePanel) sections.get(i)).getPreferredSize();
            height += d.height;
            width = Math.max(width, d.width);
        }

        // Example: sections 100x50 and 120x30 give 120+10 by 80+20, that is 130x100.
        return new Dimension(width + 10, height + 20);
    }

    public void updateSize(HideEvent evt) {
        int h = 0;
        for (int i = 0; i < sections.size(); i++) {
            SpringLayout.Constraints c = layout.getConstraints((Component) sections.get(i));
            // Sums each section's x spring value and height spring value; only the height changes,
            // and the width is kept.
            h += c.getX().getValue() + c.getHeight().getValue();
        }
        this.setSize(this.getWidth(), h);

        // Listeners are told after the resize, in the order they were added.
        if (hideListeners != null) {
            for (int i = 0; i < hideListeners.size(); i++) {
                ((HideEventListener) hideListeners.get(i)).componentHided(evt);
            }
        }
    }

    /**
     * Forwards a section's hide event to updateSize on the owning container.
     */
    class HideContainer_hideAdapter implements HideEventListener {

        HideContainer adaptee;

        HideContainer_hideAdapter(HideContainer adaptee) {
            this.adaptee = adaptee;
        }

        public void componentHided(HideEvent e) {
            adaptee.updateSize(e);
        }
    }
}
