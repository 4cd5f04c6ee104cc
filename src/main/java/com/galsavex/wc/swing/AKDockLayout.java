/*
 * Extends BorderLayout so that tool bars added with a side constraint are kept in four lists of
 * their own, instead of in BorderLayout's single slot per side. layoutContainer places these bars
 * first: north and south rows across the full width, then west and east columns between them. It
 * then passes the remaining rectangle to layoutInside, which lays out the ordinary components as
 * BorderLayout does. preferredLayoutSize measures the same wrapping with rowsHeight and
 * columnsWidth. Every entry point holds the component tree lock.
 */
package com.galsavex.wc.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;

/**
 * A BorderLayout that docks any number of tool bars on each side. Tool bars on the north and south
 * are laid left to right and wrap into further rows; on the east and west they are stacked top to
 * bottom in columns. Every other component is placed as by BorderLayout, the center taking the rest.
 * Sides are numbered 1 north, 2 east, 3 south, 4 west.
 */
public class AKDockLayout extends BorderLayout {

    /**
     * Docked tool bars per side, in the order they were added, which is also the order they are
     * placed in. This class never hands them to BorderLayout itself.
     */
    private List<Component> north = new ArrayList<Component>();
    private List<Component> east = new ArrayList<Component>();
    private List<Component> south = new ArrayList<Component>();
    private List<Component> west = new ArrayList<Component>();

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        synchronized (comp.getTreeLock()) {
            // Removing first means that adding a bar again with another side moves it instead of
            // docking it twice.
            removeImbedded(comp);
            // A JToolBar with CENTER or a null constraint, and any other component, goes to
            // BorderLayout as usual.
            if (comp instanceof JToolBar && constraints != null) {
                if (NORTH.equals(constraints)) {
                    north.add(comp);
                    return;
                } else if (EAST.equals(constraints)) {
                    east.add(comp);
                    return;
                } else if (SOUTH.equals(constraints)) {
                    south.add(comp);
                    return;
                } else if (WEST.equals(constraints)) {
                    west.add(comp);
                    return;
                }
            }
            super.addLayoutComponent(comp, constraints);
        }
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        synchronized (comp.getTreeLock()) {
            // A docked bar is held only in the lists, so BorderLayout is asked only when none of
            // them held the component.
            if (!removeImbedded(comp))
                super.removeLayoutComponent(comp);
        }
    }

    private boolean removeImbedded(Component comp) {
        // The non-short-circuit | searches every list and removes the component from all of them.
        // The result is true if any list held it.
        return north.remove(comp) | east.remove(comp) | south.remove(comp) | west.remove(comp);
    }

    /**
     * Whether comp is a tool bar docked on the side (1 north, 2 east, 3 south, 4 west).
     */
    public boolean containsImbeddedComp(Component comp, int side) {
        List<Component> list = side(side);
        // An unknown side number gives no list, and so false.
        return list != null && list.contains(comp);
    }

    private List<Component> side(int side) {
        switch (side) {
            case 1:
                return north;
            case 2:
                return east;
            case 3:
                return south;
            case 4:
                return west;
            default:
                return null;
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            // BorderLayout's size counts only its own components; the docked bars are added to it
            // below.
            Dimension d = super.preferredLayoutSize(target);
            // The panel is at least as wide as its widest north or south bar, because a row always
            // holds at least one bar.
            for (Component c : north)
                d.width = Math.max(d.width, c.getPreferredSize().width);
            for (Component c : south)
                d.width = Math.max(d.width, c.getPreferredSize().width);
            // Rows wrap at the current width when that is larger, so the height matches what
            // layoutContainer will produce. Columns likewise use the height computed here.
            int width = Math.max(d.width, target.getWidth());
            d.height += rowsHeight(north, width) + rowsHeight(south, width);
            int height = Math.max(d.height, target.getHeight());
            d.width += columnsWidth(east, height) + columnsWidth(west, height);
            return d;
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        // Using the preferred size as the minimum keeps the bars from being squeezed by a parent
        // that honours minimum sizes.
        return preferredLayoutSize(target);
    }

    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int top = insets.top;
            int bottom = target.getHeight() - insets.bottom;
            int left = insets.left;
            int right = target.getWidth() - insets.right;

            // North and south go first and span the full inner width; the side columns then fit
            // into the height left between them.
            top += placeRows(north, left, right, top, false);
            bottom -= placeRows(south, left, right, bottom, true);
            left += placeColumns(west, top, bottom, left, false);
            right -= placeColumns(east, top, bottom, right, true);

            // the other components share what the tool bars leave, as in BorderLayout
            layoutInside(target, new Insets(top, left, target.getHeight() - bottom, target.getWidth() - right));
        }
    }

    /**
     * area holds the margins the bars leave on each side. Within them, north and south take their
     * preferred height and the full width, east and west take their preferred width and the
     * remaining height, and the center gets the rest, clamped at zero. The gaps are BorderLayout's
     * own.
     */
    private void layoutInside(Container target, Insets area) {
        int x = area.left, y = area.top;
        int w = target.getWidth() - area.left - area.right;
        int h = target.getHeight() - area.top - area.bottom;
        Component c;
        if ((c = getLayoutComponent(target, NORTH)) != null && c.isVisible()) {
            int ph = c.getPreferredSize().height;
            c.setBounds(x, y, w, ph);
            y += ph + getVgap();
            h -= ph + getVgap();
        }
        if ((c = getLayoutComponent(target, SOUTH)) != null && c.isVisible()) {
            int ph = c.getPreferredSize().height;
            c.setBounds(x, y + h - ph, w, ph);
            h -= ph + getVgap();
        }
        if ((c = getLayoutComponent(target, EAST)) != null && c.isVisible()) {
            int pw = c.getPreferredSize().width;
            c.setBounds(x + w - pw, y, pw, h);
            w -= pw + getHgap();
        }
        if ((c = getLayoutComponent(target, WEST)) != null && c.isVisible()) {
            int pw = c.getPreferredSize().width;
            c.setBounds(x, y, pw, h);
            x += pw + getHgap();
            w -= pw + getHgap();
        }
        if ((c = getLayoutComponent(target, CENTER)) != null && c.isVisible()) {
            c.setBounds(x, y, Math.max(w, 0), Math.max(h, 0));
        }
    }

    /**
     * Wraps the bars into rows no wider than width and sums the row heights. Example with width
     * 300 and bars of 200x20 then 150x25: the second does not fit beside the first, so the rows
     * are 20 and 25 high, giving 45. A bar wider than width still gets a row of its own, because a
     * wrap only happens once the row holds something.
     */
    private static int rowsHeight(List<Component> bars, int width) {
        int total = 0, rowWidth = 0, rowHeight = 0;
        for (Component c : bars) {
            // Hidden bars take no space.
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            if (rowWidth > 0 && rowWidth + d.width > width) {
                total += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += d.width;
            rowHeight = Math.max(rowHeight, d.height);
        }
        return total + rowHeight;
    }

    /**
     * The same wrapping turned sideways: columns no taller than height, with their widths summed.
     */
    private static int columnsWidth(List<Component> bars, int height) {
        int total = 0, colHeight = 0, colWidth = 0;
        for (Component c : bars) {
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            if (colHeight > 0 && colHeight + d.height > height) {
                total += colWidth;
                colHeight = 0;
                colWidth = 0;
            }
            colHeight += d.height;
            colWidth = Math.max(colWidth, d.width);
        }
        return total + colWidth;
    }

    /**
     * Places the bars in rows from edge y (downwards, or upwards when fromBottom) and returns the
     * height taken.
     */
    private static int placeRows(List<Component> bars, int left, int right, int y, boolean fromBottom) {
        // taken is the height of the finished rows. A bar starts a new row when it would pass
        // right and the row already holds a bar.
        int taken = 0, x = left, rowHeight = 0;
        for (Component c : bars) {
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            if (x > left && x + d.width > right) {
                taken += rowHeight;
                x = left;
                rowHeight = 0;
            }
            // From the bottom, the bars of a row share their lower edge. With y at 400, a bar 20
            // high sits at 380 and one 25 high at 375, and the next row then ends at 375.
            int rowY = fromBottom ? y - taken - d.height : y + taken;
            c.setBounds(x, rowY, d.width, d.height);
            x += d.width;
            rowHeight = Math.max(rowHeight, d.height);
        }
        // The height of the last, unfinished row is added here.
        return taken + rowHeight;
    }

    /**
     * Places the bars in columns from edge x (rightwards, or leftwards when fromRight) and returns
     * the width taken.
     */
    private static int placeColumns(List<Component> bars, int top, int bottom, int x, boolean fromRight) {
        int taken = 0, y = top, colWidth = 0;
        for (Component c : bars) {
            if (!c.isVisible())
                continue;
            Dimension d = c.getPreferredSize();
            if (y > top && y + d.height > bottom) {
                taken += colWidth;
                y = top;
                colWidth = 0;
            }
            // From the right, the bars of a column share their right edge, mirroring placeRows.
            int colX = fromRight ? x - taken - d.width : x + taken;
            c.setBounds(colX, y, d.width, d.height);
            y += d.height;
            colWidth = Math.max(colWidth, d.width);
        }
        return taken + colWidth;
    }
}
