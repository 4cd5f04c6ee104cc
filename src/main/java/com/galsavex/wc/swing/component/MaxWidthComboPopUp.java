/*
 * Combo popup that opens at least as wide as the width reported by the combo's FixWidthComboBoxUI,
 * so entries wider than the combo box stay readable. show sizes the scroll pane to that width and
 * to the maximum row count, then places the popup relative to the invoker. setEnablePopup(false)
 * makes show do nothing.
 */
package com.galsavex.wc.swing.component;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

public class MaxWidthComboPopUp extends BasicComboPopup {

    private boolean enablePopup = true;

    public MaxWidthComboPopUp(JComboBox combo) {
        super(combo);
    }

    @Override
    public void show(Component invoker, int x, int y) {
        if (enablePopup) {
            Dimension popupSize = comboBox.getSize();

            // The combo's UI must be a FixWidthComboBoxUI, or this cast throws. For example, a
            // 120-pixel combo with display width 200 gets a 200-pixel popup, and the popup is
            // never narrower than the combo.
            int maxWidth = ((FixWidthComboBoxUI) comboBox.getUI()).getDisplayWidth();
            if (maxWidth > popupSize.width) {
                popupSize.width = maxWidth;
            }
            popupSize.setSize(
                    popupSize.width,
                    getPopupHeightForRowCount(comboBox.getMaximumRowCount()));

            Rectangle popupBounds = computePopupBounds(
                    0, comboBox.getBounds().height,
                    popupSize.width, popupSize.height);
            scroller.setMaximumSize(popupBounds.getSize());
            scroller.setPreferredSize(popupBounds.getSize());
            scroller.setMinimumSize(popupBounds.getSize());
            list.invalidate();
            list.ensureIndexIsVisible(list.getSelectedIndex());
            setLightWeightPopupEnabled(comboBox.isLightWeightPopupEnabled());
            setInvoker(invoker);
            Point invokerLoc = invoker.getLocationOnScreen();
            setLocation(invokerLoc.x + x, invokerLoc.y + y);
            setVisible(true);
        }
    }

    public void setEnablePopup(boolean enablePopup) {
        this.enablePopup = enablePopup;
    }

}
