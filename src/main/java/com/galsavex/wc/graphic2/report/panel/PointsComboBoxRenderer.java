/*
 * Paints each list entry as a 16 by 16 marker icon. The entry's integer value picks one of 29
 * shapes, drawn in black and white around the icon centre and placed on a single reused label. The
 * label's background and foreground follow the list's selection colours. The label returned for
 * one cell is the same object returned for every other, so the list paints it and this method then
 * reconfigures it for the next cell.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.ListContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Класс для прорисовки элементов списка знаков условных
 */

public class PointsComboBoxRenderer
    extends JLabel
    implements ListCellRenderer {
    /**
     * The label must be opaque, otherwise the selection background set for each cell would not be
     * painted.
     */
    public PointsComboBoxRenderer() {
        setOpaque(true);
        setHorizontalAlignment(CENTER);
        setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        // Each list value must be a ListContainer; any other value, or null, makes this cast or
        // call throw before any painting happens.
        int selectIcon = ((ListContainer)value).getValue();
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // A fresh image is made on each call, and its RGB type has no alpha, so the white fill
        // below covers the whole icon and the selection colour shows only around it.
        BufferedImage result = new BufferedImage(16, 16,
            BufferedImage.TYPE_INT_RGB);
        Graphics g = result.getGraphics();
        g.setColor(Color.white);

        g.fillRect(0, 0, 16, 16);
        // Black is the default ink for every shape, and the antialiasing and quality hints set
        // next apply to each shape drawn below, not to the white background already filled.
        g.setColor(Color.black);

        ( (Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                           RenderingHints.VALUE_ANTIALIAS_ON);

        ( (Graphics2D) g).setRenderingHint(RenderingHints.KEY_RENDERING,
                                           RenderingHints.VALUE_RENDER_QUALITY);

        // Every shape is laid out relative to the icon centre (8, 8); for example, the circles use
        // the box from 4 to 12 on each axis, an 8-pixel marker inside the 16-pixel image.
        int dx = 8;
        int dy = 8;
        // Values outside 1 to 29 match no case and leave a plain white icon.
        switch (selectIcon) {
            case 1:
                // Пустой круг
                g.setColor(Color.white);
                // Hollow shapes are filled white first and then outlined in black; the outline
                // from drawOval or drawRect covers one pixel more in width and height than the
                // fill.
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);
                break;
            case 2:
                // Залитый круг
                g.fillOval(dx - 4, dy - 4, 8, 8);
                break;
            case 3:
                // Пустой квадрат
                g.setColor(Color.white);
                g.fillRect(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(dx - 4, dy - 4, 8, 8);
                break;
            case 4:
                // Залитый квадрат
                g.fillRect(dx - 4, dy - 4, 8, 8);
                // Filling and then outlining makes this square 9 pixels across, one wider than the
                // filled circle of case 2, which has no outline.
                g.drawRect(dx - 4, dy - 4, 8, 8);
                break;
            case 5:
                // Крест в верхней точке
                g.drawLine(dx - 4, dy - 2, dx + 4, dy - 2);
                g.drawLine(dx, dy - 2, dx, dy + 2);
                break;
            case 6:
                // Крест в нижней точке
                g.drawLine(dx - 4, dy + 2, dx + 4, dy + 2);
                g.drawLine(dx, dy - 2, dx, dy + 2);
                break;
            case 7:
                // Крест в центральной точке
                g.drawLine(dx - 4, dy, dx + 4, dy);
                g.drawLine(dx, dy - 2, dx, dy + 2);
                break;
            case 8:
                // (Измеренная) линия с двумя стрелками
                g.drawLine(dx - 8, dy, dx + 8, dy);
                g.fillRect(dx - 1, dy - 1, 2, 3);

                GeneralPath gp = new GeneralPath();
                // This arrowhead has its tip at (0, 8) and its base at x = 5 from y = 5 to 11;
                // filling the open path closes it implicitly.
                gp.moveTo(dx - 8, dy);
                gp.lineTo(dx - 3, dy + 3);
                gp.lineTo(dx - 3, dy - 3);

                ( (Graphics2D) g).fill(gp);

                gp = new GeneralPath();
                gp.moveTo(dx + 8, dy);
                gp.lineTo(dx + 3, dy + 3);
                gp.lineTo(dx + 3, dy - 3);

                ( (Graphics2D) g).fill(gp);
                break;
            case 9:
                // (Измеренная) линия со стрелками 'зигзаг'
                g.drawLine(dx - 8, dy, dx + 8, dy);
                // Two small strokes pointing at the shaft: a V above it left of centre and an
                // inverted V below it right of centre, each with its point at y = 8.
                g.drawLine(dx - 6, dy - 2, dx - 4, dy);
                g.drawLine(dx - 4, dy, dx - 2, dy - 2);

                g.drawLine(dx + 2, dy + 2, dx + 4, dy);
                g.drawLine(dx + 4, dy, dx + 6, dy + 2);
                break;
            case 10:
                // (Измеренная) линия между 2 точками
                g.drawLine(dx - 1, dy - 2, dx - 1, dy + 2);
                g.drawLine(dx + 1, dy - 2, dx + 1, dy + 2);
                break;
            case 11:
                // (Измеренная) линия со стрелкой на конце
                g.drawLine(dx - 8, dy, dx + 8, dy);

                // This is the same arrowhead as in case 8, mirrored to the right end with its tip
                // at (16, 8).
                gp = new GeneralPath();
                gp.moveTo(dx + 8, dy);
                gp.lineTo(dx + 3, dy + 3);
                gp.lineTo(dx + 3, dy - 3);

                ( (Graphics2D) g).fill(gp);
                break;
            case 12:
                // (Измеренная) линия со стрелкой на каждом конце
                g.drawLine(dx - 8, dy, dx + 8, dy);

                gp = new GeneralPath();
                gp.moveTo(dx - 8, dy);
                gp.lineTo(dx - 3, dy + 3);
                gp.lineTo(dx - 3, dy - 3);

                ( (Graphics2D) g).fill(gp);

                gp = new GeneralPath();
                gp.moveTo(dx + 8, dy);
                gp.lineTo(dx + 3, dy + 3);
                gp.lineTo(dx + 3, dy - 3);

                ( (Graphics2D) g).fill(gp);
                break;
            case 13:
                // Круг с диагональю в TL-BR
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);
                // Circle markers 13 to 20 reuse the hollow circle of case 1 and add strokes that
                // stay within 3 pixels of the centre on each axis, inside the outline's 4-pixel
                // radius.
                g.drawLine(dx - 3, dy - 3, dx + 3, dy + 3);
                break;
            case 14:
                // Круг с горизонтальной линией
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);
                g.drawLine(dx - 3, dy, dx + 3, dy);
                break;
            case 15:
                // Круг с наложенным крестом
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);
                g.drawLine(dx - 3, dy, dx + 3, dy);
                g.drawLine(dx, dy - 3, dx, dy + 3);
                break;
            case 16:
                // Круг с двумя горизонтальными линиями
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);

                g.drawLine(dx - 3, dy - 1, dx + 3, dy - 1);
                g.drawLine(dx - 3, dy + 1, dx + 3, dy + 1);
                break;
            case 17:
                // Круг с решёткой
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);
                g.drawLine(dx - 1, dy - 3, dx - 1, dy + 3);
                g.drawLine(dx + 1, dy - 3, dx + 1, dy + 3);
                g.drawLine(dx - 3, dy - 1, dx + 3, dy - 1);
                g.drawLine(dx - 3, dy + 1, dx + 3, dy + 1);
                break;
            case 18:
                // Круг с диагональю в BL-TR
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);
                g.drawLine(dx - 3, dy + 3, dx + 3, dy - 3);
                break;
            case 19:
                // Круг с перевёрнутым знаком 'T'
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);
                g.drawLine(dx - 3, dy, dx + 3, dy);
                g.drawLine(dx, dy, dx, dy + 3);
                break;
            case 20:
                // Круг с тремя лучами из центра
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);
                g.drawLine(dx, dy, dx, dy - 3);
                g.drawLine(dx, dy, dx - 3, dy + 3);
                g.drawLine(dx, dy, dx + 3, dy + 3);
                break;
            case 21:
                // Линия со стрелкой в начале
                g.drawLine(dx - 8, dy, dx + 8, dy);

                gp = new GeneralPath();
                gp.moveTo(dx - 8, dy);
                gp.lineTo(dx - 3, dy + 3);
                gp.lineTo(dx - 3, dy - 3);

                ( (Graphics2D) g).fill(gp);
                break;
            case 22:
                // Пустой треугольник
                double topY = 5 / Math.cos(Math.toRadians(30.0));
                double bottomY = 5 * Math.tan(Math.toRadians(30.0));

                GeneralPathDouble gpd = new GeneralPathDouble();
                gpd.moveTo(dx, dy - topY);
                gpd.lineTo(dx - 5, dy + bottomY);
                gpd.lineTo(dx + 5, dy + bottomY);
                gpd.lineTo(dx, dy - topY);
                gpd.closePath();

                // It is filled white before the black outline is drawn, like the other hollow
                // markers.
                g.setColor(Color.white);
                ( (Graphics2D) g).fill(gpd);
                g.setColor(Color.BLACK);
                ( (Graphics2D) g).draw(gpd);
                break;
            case 23:
                // Заполненный треугольник
                topY = 5 / Math.cos(Math.toRadians(30.0));
                bottomY = 5 * Math.tan(Math.toRadians(30.0));

                gpd = new GeneralPathDouble();
                gpd.moveTo(dx, dy - topY);
                gpd.lineTo(dx - 5, dy + bottomY);
                gpd.lineTo(dx + 5, dy + bottomY);
                gpd.lineTo(dx, dy - topY);
                gpd.closePath();

                g.setColor(Color.BLACK);

                ( (Graphics2D) g).fill(gpd);
                break;

            case 24:
                // Диагональная линия
                gpd = new GeneralPathDouble();
                // A single diagonal from (4, 12) to (12, 4); closing a two-point path only
                // retraces the same segment.
                gpd.moveTo(dx - 4, dy + 4);
                gpd.lineTo(dx + 4, dy - 4);
                gpd.closePath();

                g.setColor(Color.BLACK);
                ( (Graphics2D) g).draw(gpd);
                break;
            case 25:
                // Круг с точкой в центре
                g.setColor(Color.white);
                g.fillOval(dx - 4, dy - 4, 8, 8);

                g.setColor(Color.black);
                g.drawOval(dx - 4, dy - 4, 8, 8);

                // The 2 by 2 centre dot is both outlined and filled, and the outline's extra pixel
                // makes it about 3 pixels across; cases 26, 27 and 29 add the same dot.
                g.drawOval(dx - 1, dy - 1, 2, 2);
                g.fillOval(dx - 1, dy - 1, 2, 2);
                break;

            case 26:
                // Квадрат с точкой в центре
                g.setColor(Color.white);
                g.fillRect(dx - 4, dy - 4, 8, 8);

                g.setColor(Color.black);
                g.drawRect(dx - 4, dy - 4, 8, 8);

                g.drawOval(dx - 1, dy - 1, 2, 2);
                g.fillOval(dx - 1, dy - 1, 2, 2);
                break;
            case 27:
                // Треугольник с точкой в центре
                topY = 5 / Math.cos(Math.toRadians(30.0));
                bottomY = 5 * Math.tan(Math.toRadians(30.0));

                gpd = new GeneralPathDouble();
                gpd.moveTo(dx, dy - topY);
                gpd.lineTo(dx - 5, dy + bottomY);
                gpd.lineTo(dx + 5, dy + bottomY);
                gpd.lineTo(dx, dy - topY);
                gpd.closePath();

                g.setColor(Color.white);

                ( (Graphics2D) g).fill(gpd);
                g.setColor(Color.black);

                ( (Graphics2D) g).draw(gpd);

                g.drawOval(dx - 1, dy - 1, 2, 2);
                g.fillOval(dx - 1, dy - 1, 2, 2);
                break;
            case 28:
                // Мишень
                g.setColor(Color.black);
                // The cross lines from 2 to 14 are drawn before the white circle, which then
                // covers their inner part, so only short ticks outside the ring remain; reversing
                // the order would leave a cross running through the circle.
                g.drawLine(dx - 6, dy, dx + 6, dy);
                g.drawLine(dx, dy - 6, dx, dy + 6);

                g.setColor(Color.white);

                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);

                g.drawOval(dx - 4, dy - 4, 8, 8);
                break;
            case 29:
                // Мишень с точкой в центре
                g.setColor(Color.black);
                g.drawLine(dx - 6, dy, dx + 6, dy);
                g.drawLine(dx, dy - 6, dx, dy + 6);

                g.setColor(Color.white);

                g.fillOval(dx - 4, dy - 4, 8, 8);
                g.setColor(Color.black);

                g.drawOval(dx - 4, dy - 4, 8, 8);

                g.drawOval(dx - 1, dy - 1, 2, 2);
                g.fillOval(dx - 1, dy - 1, 2, 2);
        }

        // The image is wrapped in a new icon on each call, replacing the previous one, and this
        // same label is returned for every cell.
        setIcon(new ImageIcon(result));
        return this;
    }
}
