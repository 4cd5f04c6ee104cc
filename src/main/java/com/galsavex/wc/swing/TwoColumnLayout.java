/*
 * Lays out a container's visible children as a form. Each child's constraint, kept in a map filled
 * by addLayoutComponent, decides whether it opens a row in the label column, fills the field
 * column or spans a whole row. rows() regroups the children in add order on every call, and
 * labelWidth gives all rows one label column, as wide as the widest label. Both size queries and
 * layoutContainer work from those rows. Nothing is cached between calls, so a change in visibility
 * or preferred size shows at the next layout.
 */
package com.galsavex.wc.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays components in rows of two columns, labels on the left at their preferred width and fields
 * on the right stretched to the rest of the width, in the order they were added (see
 * TwoColumnConstraint). A component added without a constraint goes to the right column.
 */
public class TwoColumnLayout implements LayoutManager2 {

    private int hgap;
    private int vgap;
    /**
     * A component missing from the map is read as RIGHT by constraint(), as is any constraint
     * object of another type.
     */
    private Map<Component, TwoColumnConstraint> constraints = new HashMap<Component, TwoColumnConstraint>();

    public TwoColumnLayout() {
        this(5, 5);
    }

    public TwoColumnLayout(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraint) {
        // Any constraint that is not a TwoColumnConstraint, including null, is stored as RIGHT.
        constraints.put(comp, constraint instanceof TwoColumnConstraint ? (TwoColumnConstraint) constraint
                : TwoColumnConstraint.RIGHT);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    private TwoColumnConstraint constraint(Component c) {
        TwoColumnConstraint tc = constraints.get(c);
        return tc == null ? TwoColumnConstraint.RIGHT : tc;
    }

    /**
     * Rows of visible components: a row is {left, right} (either may be null) or {line}.
     */
    private List<Component[]> rows(Container parent) {
        // Trace: LEFT a, RIGHT b, RIGHT c, LINE d, LEFT e give {a,b}, {null,c}, {d}, {e,null}.
        List<Component[]> rows = new ArrayList<Component[]>();
        Component[] open = null;
        for (Component c : parent.getComponents()) {
            // Hidden children are left out, so a hidden label lets its field join the previous row
            // if that row still has an empty right cell.
            if (!c.isVisible())
                continue;
            TwoColumnConstraint tc = constraint(c);
            if (tc == TwoColumnConstraint.LEFT) {
                open = new Component[] {c, null};
                rows.add(open);
            } else if (tc == TwoColumnConstraint.RIGHT) {
                // A RIGHT child fills only the right cell of the row a LEFT just opened; otherwise
                // it starts a row with no label.
                if (open != null && open[1] == null) {
                    open[1] = c;
                } else {
                    open = new Component[] {null, c};
                    rows.add(open);
                }
            } else {
                rows.add(new Component[] {c});
                // LINE and SCALABLE rows close the open row, so a RIGHT after them never pairs
                // with an earlier label.
                open = null;
            }
        }
        return rows;
    }

    private int labelWidth(List<Component[]> rows, boolean preferred) {
        int w = 0;
        for (Component[] row : rows) {
            // Only labels count; rows with a field and no label still get the full label column to
            // their left.
            if (row.length == 2 && row[0] != null)
                w = Math.max(w, size(row[0], preferred).width);
        }
        return w;
    }

    private static Dimension size(Component c, boolean preferred) {
        return preferred ? c.getPreferredSize() : c.getMinimumSize();
    }

    private static int rowHeight(Component[] row, boolean preferred) {
        int h = 0;
        for (Component c : row) {
            if (c != null)
                h = Math.max(h, size(c, preferred).height);
        }
        return h;
    }

    /**
     * Holds the tree lock, as AWT layout code does, so the children do not change while they are
     * measured.
     */
    private Dimension layoutSize(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            List<Component[]> rows = rows(parent);
            int lw = labelWidth(rows, preferred);
            int width = 0, height = 0;
            for (Component[] row : rows) {
                int w;
                if (row.length == 1)
                    w = size(row[0], preferred).width;
                else
                    w = lw + hgap + (row[1] == null ? 0 : size(row[1], preferred).width);
                // Every two-cell row needs lw + hgap plus its field, even when its label cell is
                // empty; a line row needs only its own width.
                width = Math.max(width, w);
                height += rowHeight(row, preferred);
            }
            // Gaps are counted only between rows: heights 20, 25 and 30 with vgap 5 give 75 + 10 =
            // 85 before insets.
            if (rows.size() > 1)
                height += vgap * (rows.size() - 1);
            Insets in = parent.getInsets();
            return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        // No upper bound; the form may be stretched to any size.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            List<Component[]> rows = rows(parent);
            // Labels always get their preferred width, even when the container is below its
            // preferred size.
            int lw = labelWidth(rows, true);
            int width = parent.getWidth() - in.left - in.right;
            // The preferred height includes the insets, so adding them back leaves the spare
            // height of the content: 300 high, no insets and 200 preferred give 100.
            int spare = parent.getHeight() - in.top - in.bottom - preferredLayoutSize(parent).height
                    + in.top + in.bottom;
            int scalable = 0;
            for (Component[] row : rows) {
                if (row.length == 1 && constraint(row[0]) == TwoColumnConstraint.SCALABLE)
                    scalable++;
            }
            int y = in.top;
            for (Component[] row : rows) {
                int h = rowHeight(row, true);
                if (row.length == 1) {
                    if (scalable > 0 && spare > 0 && constraint(row[0]) == TwoColumnConstraint.SCALABLE)
                        h += spare / scalable;
                    row[0].setBounds(in.left, y, width, h);
                } else {
                    if (row[0] != null)
                        row[0].setBounds(in.left, y, lw, h);
                    if (row[1] != null)
                        row[1].setBounds(in.left + lw + hgap, y, Math.max(0, width - lw - hgap), h);
                }
                y += h + vgap;
            }
        }
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Empty because nothing is cached; every query recomputes from the children.
     */
    @Override
    public void invalidateLayout(Container target) {
    }
}
