/*
 * Combo box UI that reports a fixed display width, lays out a 16-pixel arrow button itself, and
 * sizes the arrow triangle to fit that button. The popup is a MaxWidthComboPopUp that gets the
 * enablePopup flag when the base UI creates it. setEnablePopup only reaches popups created after
 * the call, so it must come before the UI is installed.
 */
package com.galsavex.wc.swing.component;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class FixWidthComboBoxUI extends BasicComboBoxUI {

    private int width;

    private boolean enablePopup = true;

    public FixWidthComboBoxUI(int widthComboBox) {
        width = widthComboBox;
    }

    /**
     * Gives the width the base UI would compute, since getDisplaySize below replaces it.
     */
    public int getDisplayWidth() {
        return super.getDisplaySize().width;
    }

    @Override
    protected Dimension getDisplaySize() {
        Dimension sz = super.getDisplaySize();
        // Sizes the base UI derives from the display size use this fixed width, whatever the items
        // hold.
        sz.width = width;
        return sz;
    }

    @Override
    protected ComboPopup createPopup() {
        MaxWidthComboPopUp popup = new MaxWidthComboPopUp(comboBox);
        // The flag is copied once here, and later setEnablePopup calls do not change this popup.
        popup.setEnablePopup(enablePopup);
        popup.getAccessibleContext().setAccessibleParent(comboBox);
        return popup;
    }

    private class MyComboBoxLayoutManager extends BasicComboBoxUI.ComboBoxLayoutManager {

        private MyComboBoxLayoutManager() {
            super();
        }

        @Override
        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();

            Insets insets = getInsets();

            // Example: height 24 with insets 2 and 2 leaves 20, capped to 16; the button width is
            // always 16.
            int buttonHeight = height - (insets.top + insets.bottom);
            if (buttonHeight > 16) {
                buttonHeight = 16;
            }
            if (arrowButton != null) {
                // The button goes on the right for left-to-right orientation and on the left
                // otherwise, at the top inset.
                if (parent.getComponentOrientation().isLeftToRight()) {
                    arrowButton.setBounds(width - (insets.right) - 16, insets.top, 16, buttonHeight);
                } else {
                    arrowButton.setBounds(insets.left, insets.top, 16, buttonHeight);
                }
            }
            if (editor != null) {
                // The editor takes the current value rectangle the base UI computes.
                editor.setBounds(rectangleForCurrentValue());
            }
        }
    }

    @Override
    protected LayoutManager createLayoutManager() {
        return new MyComboBoxLayoutManager();
    }

    /**
     * Creates an button which will be used as the control to show or hide
     * the popup portion of the combo box.
     *
     * @return a button which represents the popup control
     */
    @Override
    protected JButton createArrowButton() {
        JButton button = new BasicArrowButton(
                BasicArrowButton.SOUTH,
                UIManager.getColor("ComboBox.buttonBackground"),
                UIManager.getColor("ComboBox.buttonShadow"),
                UIManager.getColor("ComboBox.buttonDarkShadow"),
                UIManager.getColor("ComboBox.buttonHighlight")) {

            @Override
            public void paintTriangle(Graphics g, int x, int y,
                    int size, int direction, boolean isEnabled) {
                int width = this.getSize().width;
                int height = this.getSize().height;
                // The size argument is ignored; the triangle is a third of the button's smaller
                // inner side, at least 2: a 16 by 16 button gives 14 / 3 = 4.
                int sized = Math.min((width - 2) / 3, (height - 2) / 3);
                sized = Math.max(sized, 2);
                super.paintTriangle(g, x, y, sized, direction, isEnabled);
            }
        };
        button.setName("ComboBox.arrowButton");
        return button;
    }

    /**
     * @param enablePopup the enablePopup to set
     */
    public void setEnablePopup(boolean enablePopup) {
        this.enablePopup = enablePopup;
    }
}
