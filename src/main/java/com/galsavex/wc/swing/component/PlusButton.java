package com.galsavex.wc.swing.component;

import java.awt.Graphics;

/**
 * Общий для всего класс, который выступает в качестве значка.
 */
public class PlusButton extends AbstractPrintButton {

    /**
     * Переменнная, указывающая как следует рисовать: либо как "+", либо как "-".
     */
    private final boolean plus;

    /**
     * Определяет ширину отрисовоный линие.
     */
    private static final int LINE_WIDTH = 2;

    protected PlusButton(boolean plus) {
        this.plus = plus;
    }

    /**
     * Конструктор по-умолчанию, что отрисовывает кнопку как "+".
     */
    public PlusButton() {
        this.plus = true;
    }

    /**
     * Реализация для отрисовки символа "+" или "-".
     *
     * @param g      Элемент класса Graphics, который указывает на графический контекст для рисования.
     * @param x      Координата положения фигуры по оси ОХ.
     * @param y      Координата положения фигуры по оси ОY.
     * @param minDim Цифра, которая определяет размеры символа "+" или "-".
     */
    @Override
    public void paintImage(Graphics g, int x, int y, int minDim) {
        // Example: minDim 20 becomes 12. The bar spans x from -7 to 6 on rows 0 and 1, and the "+"
        // stem uses columns -1 and 0 from y -6 to 7. Below 5 both strokes are one pixel wide.
        minDim = minDim / 2 + LINE_WIDTH;
        // (x, y) becomes the centre of the symbol. The offset is undone at the end.
        g.translate(x, y);
        int dim = 1;
        int s = 0;
        int e = (minDim < LINE_WIDTH * 2 + 1) ? 0 : LINE_WIDTH / 2;
        for (int i = s; i <= e; i++)
            g.drawLine(-(minDim / 2) - ((dim != 0) ? 1 : 0), i, (minDim / 2), i);
        if (plus) {
            s = (minDim < LINE_WIDTH * 2 + 1) ? 0 : -(LINE_WIDTH / 2);
            e = 0;
            for (int i = s; i <= e; i++)
                g.drawLine(i, -(minDim / 2), i, (minDim / 2) + ((dim != 0) ? 1 : 0));
        }
        g.translate(-x, -y);
    }

}
