/*
 * Stand-in for an image of the PDF writer that no registry serves (see PDF). The format is 0 for
 * JPEG, 2 for BMP (any format ImageIO reads). Positions are from the page's top left corner.
 */
package com.pdfjet;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class Image
{
	private static final int JPG = 0;

	private final PDImageXObject image;
	private double x;
	private double y;
	private double scale = 1.0;

	public Image(final PDF pdf, final InputStream in, final int format) throws IOException
	{
		final BufferedImage picture = ImageIO.read(in);
		if (picture == null) {
			throw new IOException("Unreadable image");
		}
		image = format == JPG ? JPEGFactory.createFromImage(pdf.document, picture)
				: LosslessFactory.createFromImage(pdf.document, picture);
	}

	public void setPosition(final double x, final double y)
	{
		this.x = x;
		this.y = y;
	}

	public void scaleBy(final double factor)
	{
		// A later call replaces the factor here, so two calls do not multiply, unlike PDFjet,
		// whose scaleBy multiplies the image's current width and height.
		scale = factor;
	}

	public void drawOn(final Page page) throws IOException
	{
		final float width = (float) (image.getWidth() * scale);
		final float height = (float) (image.getHeight() * scale);
		final float top = page.page.getMediaBox().getHeight();
		try (PDPageContentStream stream = new PDPageContentStream(page.pdf.document, page.page,
				PDPageContentStream.AppendMode.APPEND, true)) {
			stream.drawImage(image, (float) x, top - (float) y - height, width, height);
		}
	}
}
