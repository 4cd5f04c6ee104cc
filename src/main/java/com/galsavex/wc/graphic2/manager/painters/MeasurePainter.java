/*
 * Draws the scale ruler through MeassureRenderer when the general measure flag is on, using the
 * panel size, scale and current coordinate system, but skips it whenever any child component
 * reaches into the panel's right 150 pixels.
 */
package com.galsavex.wc.graphic2.manager.painters;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicrender.MeassureRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

/**
 * Рисует масштабную линейку на графической панели.
 */
public class MeasurePainter implements GraphicFeaturePainter {
	private GraphicPanel gp;

	public MeasurePainter(GraphicPanel gp) {
		this.gp = gp;
	}

	public void draw(Graphics2D g) throws Exception {
		if (Graph.it().getGen().isToPaintMeasure) {
			Dimension d = gp.getSize();
			Component[] comp = gp.getComponents();
			boolean toPaint = true;
			// не рисовать, если какой-либо компонент заходит в правые 150 пикселей панели
			for (int i = 0; i < comp.length; i++) {
				// For a panel 800 pixels wide the limit is 650, so a component spanning x 600 to
				// 700 suppresses the ruler.
				if (((int) d.getWidth() - 150) < (comp[i].getX() + comp[i].getWidth())) {
					toPaint = false;
					break;
				}
			}
			if (!toPaint) {
				return;
			}
			new MeassureRenderer().drawMeassure(g, d, gp.getScale(), gp.getMMap().getCurrentCRS());
		}
	}
}
