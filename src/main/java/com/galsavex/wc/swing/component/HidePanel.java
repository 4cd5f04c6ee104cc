/*
 * A panel that collapses its inner content panel when its top left corner is pressed. Content goes
 * into getInnerPanel, which fills the centre of a BorderLayout inside a HideBorder. hidePanel
 * records the current size, sets the preferred height to 12, hides the inner panel, notifies
 * listeners, updates the border flag and revalidates the parent. unhidePanel restores the recorded
 * preferred size and reverses the rest. Setting initiallyHidden makes the panel collapse once, at
 * its first paint.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.event.HideEvent;
import com.galsavex.wc.swing.component.listener.HideEventListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Компонента позволяющая сворачивать свой внутренний контейнер.
 */
public class HidePanel extends JPanel {

    /**
     * Set to this in createGUI.
     */
    private HidePanel panel;
    private JPanel innerPanel = new JPanel(new BorderLayout());

    /**
     * The 20-pixel top inset leaves room for the toggle box and title that the border paints
     * there.
     */
    private HideBorder hideBorder = new HideBorder(20, 10, 10, 10);

    /**
     * Свернута ли компонента.
     */
    public boolean hide = false;
    /**
     * Size just before the last collapse; null before any collapse, so expanding first sets the
     * preferred size to null and leaves it to the layout.
     */
    private Dimension init = null;
    /**
     * Example: collapsing from height 80 stores 68.
     */
    private int deltaY = 0;

    private String title;
    public boolean initiallyHidden = false;

    // слушатели событий скрытия-измения свернутости панели.
    private ArrayList hideListeners;

    public HidePanel() {
        super();
        createGUI();
    }

    public HidePanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        createGUI();
    }

    public HidePanel(LayoutManager layout) {
        super(layout);
        createGUI();
    }

    public JPanel getInnerPanel() {
        return innerPanel;
    }

    public HidePanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        createGUI();
    }

    public void setTitle(String title) {
        this.title = title;
        // The border paints the title, so it gets its own copy of the reference.
        hideBorder.setTitle(title);
    }

    public void setHideBorder(HideBorder hideBorder) {
        // The new border gets neither the current title nor the hide flag; call setTitle after
        // this to pass the title on.
        this.hideBorder = hideBorder;
        this.setBorder(hideBorder);
    }

    private void createGUI() {
        this.setBorder(hideBorder);
        this.addMouseListener(new HidePanel_this_mouseAdapter(this));
        // Replaces any layout passed to a constructor, since the inner panel relies on
        // BorderLayout.
        this.setLayout(new BorderLayout());
        this.add(innerPanel, BorderLayout.CENTER);

        // Registered first, so clicks reach switchPanel from the start.
        panel = this;
    }

    /**
     * Разворачивает свернутую компоненту.
     */
    public void unhidePanel() {
        this.setPreferredSize(init);
        innerPanel.setVisible(true);
        hide = false;

        // Listeners run before the border flag changes and before the parent is revalidated, so a
        // container's updateSize runs at this point.
        if (hideListeners != null) {
            for (int i = 0; i < hideListeners.size(); i++) {
                ((HideEventListener) hideListeners.get(i)).componentHided(new HideEvent(this));
            }
        }

        hideBorder.setHide(hide);

        // Needs a parent; an unparented panel throws NullPointerException here.
        this.getParent().validate();
        this.getParent().repaint();
    }

    /**
     * Сворачивает компоненту.
     */
    public void hidePanel() {
        init = this.getSize();
        deltaY = init.height - 12;
        // Keeps the width and leaves 12 pixels, enough for the top band where the toggle box is
        // drawn.
        this.setPreferredSize(new Dimension(init.width, 12));
        innerPanel.setVisible(false);
        hide = true;
        if (hideListeners != null) {
            for (int i = 0; i < hideListeners.size(); i++) {
                ((HideEventListener) hideListeners.get(i)).componentHided(new HideEvent(this));
            }
        }

        hideBorder.setHide(hide);

        this.getParent().validate();
        this.getParent().repaint();
    }

    /**
     * Изменяет состояние напротивоположное текущему.
     */
    public void switchPanel() {
        if (hide) {
            unhidePanel();
        } else {
            hidePanel();
        }
    }

    /**
     * Дополнительная логика к отрисовки компоненты.
     * @param g контекст графики
     */
    @Override
    public void paintComponent(Graphics g) {
        if (initiallyHidden) {
            // Cleared before switching so the collapse happens only once, at first paint, after
            // layout has given the panel its real size.
            initiallyHidden = false;
            switchPanel();
        }

        super.paintComponent(g);
    }

    void this_mousePressed(MouseEvent e) {
        // The hit area is the top left 8 by 8 pixels, inside the 10 by 10 box that HideBorder
        // draws at the origin.
        if (e.getX() < 8 && e.getY() < 8) {
            switchPanel();
        }
    }

    /**
     * Добавляет слушатель события изменения скрытости-свернутости панели.
     * @param listener вобавляемый слушатель событий.
     */
    public void addHideListener(HideEventListener listener) {
        // Created on the first add; until then hide events reach no one.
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

    //////////////////////////////////////////////////////////////////////////////
    //        Inner classes
    //////////////////////////////////////////////////////////////////////////////
    private class HidePanel_this_mouseAdapter extends MouseAdapter {

        HidePanel adaptee;

        HidePanel_this_mouseAdapter(HidePanel adaptee) {
            this.adaptee = adaptee;
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Forwards every press; this_mousePressed keeps only those inside the corner box.
            adaptee.this_mousePressed(e);
        }
    }
}
