/*
 * Shows an image decoded from bytes stored in the model's Image style, sized by one of three
 * resize modes. propertyChange decodes a new image only when the model holds a different byte
 * array. paintComponent draws the cached image with a transform built from the view scale and the
 * component size.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.ImagePaneModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.util.Math2;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.io.IOException;

import javax.media.jai.JAI;

@SuppressWarnings("serial")
public class ImagePane extends RPane {

	private ImagePaneModel model;
	private RenderedImage image;
	private byte[] bytes;
	
	public ImagePane(ImagePaneModel model) {
		super(model);
		this.model = model;
		
		// Loads the initial image; the model null check in propertyChange covers any call made
		// before this field is set or after releaseLinks.
		propertyChange(new PropertyChangeEvent(this, "sch", null, null));
	}
	
	public void releaseLinks() {
		super.releaseLinks();
		this.model = null;
		this.image = null;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		if(	model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Print) && 
			(!Boolean.TRUE.equals(model.getStyle(Style.Printable)) ) )
			{
				return;
			}
		
		if (image == null) return;

		Graphics2D g2d = (Graphics2D)g;
		double scale = ((Double)model.getStyle(Style.ReportViewScale)).doubleValue() * Math2.screenDpiScale();
		double fractionalX = Math2.fraction(model.getX() * scale);
		double fractionalY = Math2.fraction(model.getY() * scale);		
		AffineTransform transform = new AffineTransform();
		transform.translate(fractionalX, fractionalY);
		Object rs = model.getStyle(Style.ImageResize);
		// Scale mode multiplies the style's own factor by the view scale, so it ignores the
		// component size.
		if (rs.equals(Style.ImageResizeList.Scale)) {
			double sc = ((Double)model.getStyle(Style.ImageScale)).doubleValue();
			transform.scale(sc * scale, sc * scale);
		} else if (rs.equals(Style.ImageResizeList.Fit)) {
			// Fit stretches each axis separately, e.g. a 400x400 image in a 200x100 pane scales by
			// 0.5 and 0.25; the last branch uses 0.25 on both axes and keeps the aspect ratio.
			transform.scale((double)getWidth() / (double)image.getWidth(), (double)getHeight() / (double)image.getHeight());
		} else {
			double s = Math.min((double)getWidth() / (double)image.getWidth(), (double)getHeight() / (double)image.getHeight());
			transform.scale(s, s);
		}
		g2d.drawRenderedImage(image, transform);
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);
		
		if (model == null) return;
		
		String prop = "sch";
	    if (null != e) prop = e.getPropertyName();
	     
	    if (prop.equals("sch")) {
	    	byte[] b = (byte[])model.getStyle(Style.Image);
	    	// The check is by reference, so changing bytes inside the same array does not trigger
	    	// a new decode, while a null array clears the image.
	    	if (bytes == b) return;
	    	bytes = b;
			try {
				image = bytes == null ? null : JAI.create("stream", new ByteArraySeekableStream(bytes));
			} catch (IOException e1) {
				// A decode failure leaves no image, so nothing is drawn.
				e1.printStackTrace();
				image = null;
			}
	    }
	}
	
}
