/*
 * Paints the editor's dot grid: fills the component with its background, then draws one-pixel dots
 * every step pixels, offset so dots line up with the editor panel's grid.
 */
package com.galsavex.wc.constructor2.formeditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Класс визуального отображения сетки.
 * 
 * 
 */
public class FEGrid {

    /**
     * Цвет сетки
     */
    private Color gridColor = Color.GRAY;

    /**
     * Шаг сетки
     */
    private int step = 3;

    /**
     * Нарисовать сетку
     * @param comp
     */
    public void draw(Component comp, Graphics g) {
        Dimension dim = comp.getSize();
        // Two extra columns and rows cover the last partial cell and the leftward shift by dx.
        int vCount = (dim.width / step + 2);
        int hCount = (dim.height / step + 2);
        // At 10 px right of the editor panel with step 3, dx is 1: dots at -1, 2, 5 fall on panel
        // x 9, 12, 15.
        int dx = (comp.getLocationOnScreen().x - FEKernel.getInstance().getFEDialog().getEditorPanel().getLocationOnScreen().x) % step;
        int dy = (comp.getLocationOnScreen().y - FEKernel.getInstance().getFEDialog().getEditorPanel().getLocationOnScreen().y) % step;

        g.setColor(comp.getBackground());
        g.fillRect(0, 0, dim.width, dim.height);

        g.setColor(gridColor);

        for (int i = 0; i < vCount; i++) {
            for (int j = 0; j < hCount; j++) {
                // Equal end points draw a single pixel.
                g.drawLine(i * step - dx, j * step - dy, i * step - dx, j * step - dy);
            }

        }
    }

    /**
     * Возвращает шаг сетки
     * @return Шаг сетки
     */
    public int getStep() {
        return step;
    }

    /**
     * Устанавливает шаг сетки
     * @param step Шаг сетки
     */
    public void setStep(int step) {
        this.step = step;
    }

}
