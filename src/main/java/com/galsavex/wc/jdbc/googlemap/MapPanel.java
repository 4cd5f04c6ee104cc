/*
 * Swing panel that shows one map image, drawn on top of the panel's normal painting.
 */
package com.galsavex.wc.jdbc.googlemap;

import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public class MapPanel extends JPanel {

	private Image mapImage;
	
	
	public MapPanel(Image image) {
		super(new FlowLayout(FlowLayout.CENTER));
		this.mapImage = image;
	}
	
	public Image getMapImage() {
		return mapImage;
	}

	public void setMapImage(Image mapImage) {
		this.mapImage = mapImage;
	}
	
    @Override
    public void paint(Graphics g) {
       super.paint(g);
       // Drawn at its own size, offset one pixel from the corner, with no image observer to
       // trigger a repaint when loading completes.
       g.drawImage(mapImage, 1, 1, null);
    }
	
}
