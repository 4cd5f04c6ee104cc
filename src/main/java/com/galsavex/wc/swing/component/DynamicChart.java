/*
 * Draws a scrolling line chart on a black panel: a blue grid, a red line through the stored
 * points, and the current scale maximum in green at the top left. addValue turns each raw value
 * into a pixel height using max and the panel height, one point per pixel column. setMax rounds
 * the maximum up to the next multiple of 20, resizes the grid to match, and rescales the points
 * already stored. Scaling divides by max, which stays zero until setMax is called.
 */
package com.galsavex.wc.swing.component;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

public class DynamicChart extends JPanel {

    /**
     * Grid spacing in pixels; setMax overwrites both with the same value.
     */
    private int xGrid = 10;
    private int yGrid = 10;

    private int max;
    /**
     * Heights in pixels from the bottom, already scaled, not raw values.
     */
    private ArrayList values = new ArrayList();

    Font font = new Font("Tahoma", Font.PLAIN, 10);

    public DynamicChart() {
        super();
    }

    @Override
    public void paint(Graphics g) {
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());


        // One extra line so the far edge gets a line too: width 95 with spacing 10 gives 10 lines,
        // at x 0 to 90.
        int rectCountX = this.getWidth() / this.getxGrid() + 1;
        int rectCountY = this.getHeight() / this.getyGrid() + 1;

        g.setColor(Color.BLUE.darker());
        for (int x = 0; x < rectCountX; x++) {

            g.drawLine(x * this.getxGrid(), 0, x * this.getxGrid(), this.getHeight());

        }
        for (int y = 0; y < rectCountY; y++) {

            // Rows are counted up from the bottom, so the first horizontal line sits on the last
            // visible pixel row.
            g.drawLine(0, this.getHeight() - y * this.getyGrid() - 1, this.getWidth(), this.getHeight() - y * this.getyGrid() - 1);

        }

        int oldVal = -1;
        int newVal = -1;
        for (int x = 0; x < values.size(); x++) {
            if (x == 0) {
                newVal = ((Integer) values.get(x));
            } else {
                oldVal = newVal;
                newVal = ((Integer) values.get(x));
                g.setColor(Color.RED);
                // The list index is the x pixel, so each segment joins column x-1 to column x,
                // with y flipped so larger values draw higher.
                g.drawLine(x - 1, this.getHeight() - oldVal - 1, x, this.getHeight() - newVal);
            }
        }

        g.setColor(Color.GREEN);
        g.setFont(font);
        g.drawString("" + max, 2, 10);
    }

    public void addValue(int value) {
        // Once there is one point per pixel column, the oldest is dropped so the line scrolls
        // left.
        if (values.size() >= this.getWidth() && !values.isEmpty()) {
            values.remove(0);
        }
        // Example: value 50, max 100, height 200 gives rint(0.5 * 200) = 100 pixels.
        values.add(new Integer((int) Math.rint((double) value / (double) max * this.getHeight())));
    }

    /**
     * @return the xGrid
     */
    public int getxGrid() {
        return xGrid;
    }

    /**
     * @param xGrid the xGrid to set
     */
    public void setxGrid(int xGrid) {
        this.xGrid = xGrid;
    }

    /**
     * @return the yGrid
     */
    public int getyGrid() {
        return yGrid;
    }

    /**
     * @param yGrid the yGrid to set
     */
    public void setyGrid(int yGrid) {
        this.yGrid = yGrid;
    }

    /**
     * @return the max
     */
    public int getMax() {
        return max;
    }

    /**
     * @param max the max to set
     */
    public void setMax(int max) {


        // Example: max 45 rounds to (45/20 + 1) * 20 = 60, and with height 150 the grid becomes
        // 150 / 3 = 50 pixels, one band per 20 units, never below 1.
        if (((max / 20) + 1) * 20 != this.max) {
            this.yGrid = this.xGrid = Math.max(1, this.getHeight() / ((max / 20) + 1));

            for (int x = 0; x < values.size(); x++) {

                // Each stored height is scaled by old max over new max with integer division: 100
                // pixels at 60 becomes 100 * 60 / 80 = 75 when the max becomes 80.
                values.set(x, (Integer) values.get(x) * (this.max) / (((max / 20) + 1) * 20));
            }
        }

        this.max = ((max / 20) + 1) * 20;
    }
}
