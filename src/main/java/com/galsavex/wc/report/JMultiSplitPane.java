/*
 * Stacks components vertically, each under a Band, with one closing band at the bottom. The inner
 * SplitLayout places them and gives each component its own preferred size. Dragging a band changes
 * the preferred height of the component above it and revalidates, so the layout reruns with the
 * new height. The components and bands lists are kept apart from the Swing child list, which has
 * held the closing band since construction; add and removeAll keep both in step. paintComponent
 * draws the ruler beside each component's current bounds.
 */
package com.galsavex.wc.report;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

/**
 * Panel holding components one under another, each headed by a title band. Dragging the band
 * under a component (the next one's title band, or the closing band under the last one) changes
 * that component's preferred height. An optional ruler on the left is marked in centimetres at the
 * set DPI, starting from 0 at the top of each component.
 */
public class JMultiSplitPane extends JPanel {
    /**
     * Height in pixels of the closing band, and of every band when titles are hidden.
     */
    private static final int END_BAND = 6;

    private final boolean showTitles;
    private final boolean showRuler;
    private final int rulerWidth;
    /**
     * Pixels per inch for the ruler. A value of 0 or less stops paintComponent from drawing the
     * ruler at all.
     */
    private int dpi = 72;

    /**
     * Parallel to bands: bands.get(i) is the band placed directly above components.get(i).
     */
    private final List<Component> components = new ArrayList<Component>();
    private final List<Band> bands = new ArrayList<Band>();
    private final Band endBand;

    /**
     * @param showTitles whether the bands show the component titles
     * @param showRuler  whether the ruler is drawn on the left
     * @param rulerWidth width of the ruler in pixels
     */
    public JMultiSplitPane(boolean showTitles, boolean showRuler, int rulerWidth) {
        this.showTitles = showTitles;
        this.showRuler = showRuler;
        // Without a ruler its width counts as 0, so layout and drawing leave no space on the left.
        this.rulerWidth = showRuler ? rulerWidth : 0;
        setLayout(new SplitLayout());
        endBand = new Band(null);
        // Added only as a Swing child, never to components or bands. Its place in the child order
        // doesn't matter because SplitLayout positions it explicitly after the last component.
        super.add(endBand);
    }

    /**
     * Adds a component at the bottom, under a band with the given title.
     */
    public void add(Component component, String title) {
        Band band = new Band(title);
        components.add(component);
        bands.add(band);
        // The layout ignores the Swing child order and reads the two lists, so band and component
        // only need to be children to be shown.
        super.add(band);
        super.add(component);
    }

    public int getSplitComponentCount() {
        return components.size();
    }

    public Component getSplitComponent(int index) {
        return components.get(index);
    }

    /**
     * Location of the component in this pane.
     */
    public Point getSplitComponentLocation(int index) {
        return components.get(index).getLocation();
    }

    @Override
    public void removeAll() {
        super.removeAll();
        components.clear();
        bands.clear();
        // super.removeAll also drops the closing band, so it is added back to keep one at the
        // bottom.
        super.add(endBand);
    }

    /**
     * Sets the resolution the ruler is drawn at (pixels per inch).
     */
    public void setDPI(int dpi) {
        this.dpi = dpi;
        repaint();
    }

    public int getDPI() {
        return dpi;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!showRuler || dpi <= 0)
            return;
        g.setColor(Color.DARK_GRAY);
        FontMetrics fm = g.getFontMetrics();
        // Pixels per millimetre. At 72 dpi this is about 2.83, so a centimetre spans about 28 px.
        double perMm = dpi / 25.4;
        for (Component c : components) {
            int top = c.getY();
            int height = c.getHeight();
            g.drawLine(rulerWidth - 1, top, rulerWidth - 1, top + height);
            // Ticks run from the component's top (0 mm) down to its height. For example, a 100 px
            // component at 72 dpi gets mm 0 to 35, since 35 × 2.83 ≈ 99.2 fits but 36 × 2.83 ≈
            // 102.0 does not.
            for (int mm = 0; mm * perMm <= height; mm++) {
                int y = top + (int) Math.round(mm * perMm);
                // Centimetre ticks are half the ruler width, half-centimetre ticks a third, and
                // other millimetre ticks a fifth.
                int len = mm % 10 == 0 ? rulerWidth / 2 : (mm % 5 == 0 ? rulerWidth / 3 : rulerWidth / 5);
                // Below 2 px per millimetre (under about 51 dpi), only centimetre ticks are drawn,
                // so that millimetre ticks don't merge into a solid bar.
                if (mm % 10 != 0 && perMm < 2)
                    continue;
                g.drawLine(rulerWidth - 1 - len, y, rulerWidth - 1, y);
                // Labels show whole centimetres and skip 0. The text is centred on its tick but
                // clamped so it never goes below the component's bottom edge.
                if (mm % 10 == 0 && mm > 0)
                    g.drawString(String.valueOf(mm / 10), 2, Math.min(y + fm.getAscent() / 2, top + height));
            }
        }
    }

    /** Title band; dragging it resizes the component above it. */
    private class Band extends JComponent {
        private final String title;
        private int startY;
        private int startHeight;
        /**
         * Component being resized in the current drag, set on press and cleared on release. When
         * it is null, dragging does nothing, as for the first band, which has nothing above it.
         */
        private Component target;

        Band(String title) {
            this.title = title;
            setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            MouseInputAdapter ma = new MouseInputAdapter() {
                public void mousePressed(MouseEvent e) {
                    target = componentAbove(Band.this);
                    if (target != null) {
                        // Screen coordinates are used because the band itself moves while the
                        // layout reruns during the drag, which would shift any band-relative
                        // coordinates.
                        startY = e.getYOnScreen();
                        startHeight = target.getHeight();
                    }
                }

                public void mouseDragged(MouseEvent e) {
                    if (target == null)
                        return;
                    // New height is the start height plus the pointer's travel, never below 0. For
                    // example, starting at 120 px and dragging 30 px up gives 90 px.
                    int h = Math.max(0, startHeight + e.getYOnScreen() - startY);
                    // Only the preferred size changes; SplitLayout reads it and sets the actual
                    // bounds on the next layout pass.
                    target.setPreferredSize(new Dimension(target.getWidth(), h));
                    revalidate();
                    JMultiSplitPane.this.revalidate();
                    JMultiSplitPane.this.repaint();
                }

                public void mouseReleased(MouseEvent e) {
                    target = null;
                }
            };
            addMouseListener(ma);
            addMouseMotionListener(ma);
        }

        int bandHeight() {
            if (title == null)
                return END_BAND;
            // A title band is one font line plus 4 px high. The closing band, and all bands when
            // titles are hidden, use END_BAND.
            return showTitles ? getFontMetrics(JMultiSplitPane.this.getFont()).getHeight() + 4 : END_BAND;
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(new Color(0xD8, 0xD8, 0xD8));
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.GRAY);
            g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
            if (showTitles && title != null) {
                g.setColor(Color.BLACK);
                g.setFont(JMultiSplitPane.this.getFont());
                // The title starts past the ruler width so it lines up with the left edge of the
                // components.
                g.drawString(title, rulerWidth + 4, getHeight() - 4 - g.getFontMetrics().getDescent());
            }
        }
    }

    /** The component a band resizes: the one above it, or the last one for the closing band. */
    private Component componentAbove(Band band) {
        // Band i resizes component i-1. For the first band, or a band not in the list (indexOf
        // gives -1), the result is null, so dragging it does nothing.
        if (band == endBand)
            return components.isEmpty() ? null : components.get(components.size() - 1);
        int i = bands.indexOf(band);
        return i > 0 ? components.get(i - 1) : null;
    }

    /** Stacks band, component, band, component ... and the closing band. */
    private class SplitLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Width is the widest preferred component width plus the ruler and insets. Height sums
         * every band and component height plus the closing band.
         */
        public Dimension preferredLayoutSize(Container parent) {
            Insets in = parent.getInsets();
            int w = 0, h = 0;
            for (int i = 0; i < components.size(); i++) {
                Dimension d = components.get(i).getPreferredSize();
                w = Math.max(w, d.width);
                h += bands.get(i).bandHeight() + d.height;
            }
            h += endBand.bandHeight();
            return new Dimension(in.left + rulerWidth + w + in.right, in.top + h + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            // The minimum equals the preferred size, so the pane reports the full stack as its
            // minimum.
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            // Bands span the full inner width, while each component keeps its preferred width and
            // starts just right of the ruler.
            int width = parent.getWidth() - in.left - in.right;
            int y = in.top;
            for (int i = 0; i < components.size(); i++) {
                Band band = bands.get(i);
                int bh = band.bandHeight();
                band.setBounds(in.left, y, width, bh);
                y += bh;
                Component c = components.get(i);
                Dimension d = c.getPreferredSize();
                c.setBounds(in.left + rulerWidth, y, d.width, d.height);
                y += d.height;
            }
            endBand.setBounds(in.left, y, width, endBand.bandHeight());
        }
    }
}
