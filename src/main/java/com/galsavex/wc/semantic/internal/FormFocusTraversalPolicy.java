/*
 * Orders focus among a container's direct children by their tabIndex client property. First and
 * last pick the smallest and largest comparable index. Next picks the nearest larger numeric index
 * among children that are enabled, focusable, visible and displayable. Previous picks the nearest
 * smaller comparable index. Children without the property are skipped in every scan.
 */
package com.galsavex.wc.semantic.internal;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * FocusTraversalPolicy, упорядочивающий компоненты по клиентскому свойству tabIndex
 */
public class FormFocusTraversalPolicy extends FocusTraversalPolicy {
    static public final Object PROP_TABINDEX = "tabIndex";

    /**
     * Same as the first component, so the default is the child with the smallest tabIndex.
     */
    public Component getDefaultComponent(Container aContainer) {
        return getFirstComponent(aContainer);
    }

    /**
     * Returns null when no child has a comparable tabIndex; on equal indexes the earlier child
     * wins because the test is strict.
     */
    public Component getFirstComponent(Container aContainer) {
        Comparable firstIdx = null;
        Component result = null;

        for (int i = 0; i < aContainer.getComponentCount(); i++) {
            Component c = aContainer.getComponent(i);

            if (c instanceof JComponent) {
                Object o = ((JComponent) c).getClientProperty(PROP_TABINDEX);
                if ((o != null) && (o instanceof Comparable)) {
                    if ((firstIdx == null) || (firstIdx.compareTo(o) > 0)) {
                        result = c;
                        firstIdx = (Comparable) o;
                    }
                }
            }
        }
        return (result);
    }

    /**
     * On equal indexes the earlier child is kept, as only a strictly larger index replaces it.
     */
    public Component getLastComponent(Container aContainer) {
        Comparable lastIdx = null;
        Component result = null;

        for (int i = 0; i < aContainer.getComponentCount(); i++) {
            Component c = aContainer.getComponent(i);
            if (c instanceof JComponent) {
                Object o = ((JComponent) c).getClientProperty(PROP_TABINDEX);
                if ((o != null) && (o instanceof Comparable)) {
                    if ((lastIdx == null) || (lastIdx.compareTo(o) < 0)) {
                        lastIdx = (Comparable) o;
                        result = c;
                    }
                }
            }
        }
        return (result);
    }

    /**
     * Uses numeric indexes only, and a component without one counts as index 0. It picks the
     * smallest positive difference, e.g. current 3 with others 1, 5 and 4 gives 4. If no index is
     * larger, focus goes to a parent JTabbedPane or else to the container itself.
     */
    public Component getComponentAfter(Container aContainer, Component aComponent) {
        Component result;
        //хранит разницу между идентификаторами
        int minDiff = Integer.MAX_VALUE;
        int idx = 0;

        if (aComponent instanceof JComponent) {
            Object o = ((JComponent) aComponent).getClientProperty(PROP_TABINDEX);

            if ((o != null) && (o instanceof Number)) {
                idx = ((Number) o).intValue();
            }
        }

        result = aComponent;

        for (int i = 0; i < aContainer.getComponentCount(); i++) {
            Component c = aContainer.getComponent(i);

            //пропускаем уже найденный компонент
            if (c == aComponent) {
                continue;
            }

            // Only children that can take focus right now are candidates.
            if ((c instanceof JComponent) && c.isEnabled() && c.isFocusable() && c.isVisible() && c.isDisplayable()) {
                Object o = ((JComponent) c).getClientProperty(PROP_TABINDEX);

                if ((o != null) && (o instanceof Number)) {
                    int newIndex = ((Number) o).intValue();
                    int diff = newIndex - idx;

                    if ((diff > 0) && (diff < minDiff)) {
                        minDiff = diff;
                        result = c;
                    }
                }
            }
        }

        // A result still equal to aComponent means no later child was found.
        if (aComponent == result) {
            if (aContainer.getParent() instanceof JTabbedPane) {
                return aContainer.getParent();
            }
            //вернем контейнер (формируем зацикливание)
            return (aContainer);
        } else {
            return (result);
        }
    }

    /**
     * Picks the largest index below the current one, e.g. current 3 with others 1, 2 and 5 gives
     * 2. If the current component has no comparable index, the largest index overall wins. With no
     * candidate the component itself is returned. Unlike getComponentAfter it does not test
     * enabled or visible state.
     */
    public Component getComponentBefore(Container aContainer, Component aComponent) {
        Component result = null;
        Comparable currentIndex = null;
        Comparable best = null;

        if (aComponent instanceof JComponent) {
            Object o = ((JComponent) aComponent).getClientProperty(PROP_TABINDEX);

            if ((o != null) && (o instanceof Comparable)) {
                currentIndex = (Comparable) o;
            }
        }

        result = aComponent;

        for (int i = 0; i < aContainer.getComponentCount(); i++) {
            Component c = aContainer.getComponent(i);

            if (c instanceof JComponent) {
                Object o = ((JComponent) c).getClientProperty(PROP_TABINDEX);

                if ((o != null) && (o instanceof Comparable)) {
                    if (((currentIndex == null) || (currentIndex.compareTo(o) > 0)) && ((best == null) || (best.compareTo(o) < 0))) {
                        best = (Comparable) o;
                        result = c;
                    }
                }
            }
        }

        return (result);
    }
}
