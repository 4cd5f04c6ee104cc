/*
 * Builds a JMultiSplitPane with two fixed-size panels, lays it out, and checks where the sections
 * and their title bands lie. It then dispatches synthetic mouse gestures to the bands to check
 * which section each one resizes. Finally it checks that a pane refilled after removeAll lays out
 * as before. The third constructor argument, 25, shows up as the left offset of the sections and
 * the extra preferred width: 300 + 25 = 325.
 */
package com.galsavex.wc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * The report designer stacks the sections of a report under their title bands; dragging the band
 * under a section changes that section's height.
 */
class JMultiSplitPaneTest {

    private static JPanel section(int w, int h) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        return p;
    }

    /**
     * The press, drag and release are dispatched directly to the band, so its listeners see a full
     * gesture without a visible window. The pointer moves dy pixels down from y = 2 inside the
     * band.
     */
    private static void drag(Component band, int dy) {
        long t = System.currentTimeMillis();
        band.dispatchEvent(new MouseEvent(band, MouseEvent.MOUSE_PRESSED, t, 0, 5, 2, 5, 100, 1, false, MouseEvent.BUTTON1));
        band.dispatchEvent(new MouseEvent(band, MouseEvent.MOUSE_DRAGGED, t, 0, 5, 2 + dy, 5, 100 + dy, 1, false, MouseEvent.BUTTON1));
        band.dispatchEvent(new MouseEvent(band, MouseEvent.MOUSE_RELEASED, t, 0, 5, 2 + dy, 5, 100 + dy, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void sectionsStackUnderBandsAndABandResizesTheSectionAbove() {
        JMultiSplitPane pane = new JMultiSplitPane(true, true, 25);
        JPanel header = section(300, 50);
        JPanel detail = section(300, 80);
        pane.add(header, "Page header");
        pane.add(detail, "Detail");
        pane.setSize(pane.getPreferredSize());
        pane.doLayout();

        assertEquals(2, pane.getSplitComponentCount());
        assertSame(detail, pane.getSplitComponent(1));
        assertEquals(25, header.getX(), "sections start right of the ruler");
        int firstBand = header.getY();
        assertTrue(firstBand > 0, "a title band heads the first section");
        // The second section starts one band height (firstBand) below the header's bottom edge.
        assertEquals(header.getY() + 50 + firstBand, pane.getSplitComponentLocation(1).y);
        assertEquals(325, pane.getPreferredSize().width);

        // The band of "Detail" lies under the header section and resizes it.
        Component detailBand = pane.getComponentAt(100, header.getY() + 50 + 1);
        drag(detailBand, 20);
        // 50 + 20 = 70: the section above the band grows, and Detail keeps its 80.
        assertEquals(70, header.getPreferredSize().height);
        assertEquals(80, detail.getPreferredSize().height);

        // The band under the first section resizes nothing above it.
        Component headerBand = pane.getComponentAt(100, 1);
        // The first band has no section above it, so the header stays at 70.
        drag(headerBand, 30);
        assertEquals(70, header.getPreferredSize().height);

        pane.removeAll();
        assertEquals(0, pane.getSplitComponentCount());
        pane.add(detail, "Detail");
        pane.setSize(pane.getPreferredSize());
        pane.doLayout();
        // A lone section re-added after removeAll sits under one band at the same offset as
        // before.
        assertEquals(pane.getSplitComponentLocation(0).y, firstBand);
    }
}
