/*
 * Builds a 40-by-30 palette image with one marked pixel, recolours it through
 * ImageUtilities.setCustomRenderedColorMode and scales the result by two with nearest-neighbour
 * interpolation. It checks the new width and that the marked pixel's colour lands where the
 * scaling puts it.
 */
package com.galsavex.wc.graphicrender.objectrenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galsavex.wc.graphicrender.ImageUtilities;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RenderedImage;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

import org.junit.jupiter.api.Test;

/**
 * A palette raster, as a placed raster is saved, scaled for the map after its palette is
 * recoloured for display.
 */
class GPImageRendererTest
{
	@Test
	void recolouredPaletteRasterScalesWithItsPixels()
	{
		byte[] r = {(byte) 255, (byte) 255, 0, 0};
		byte[] g = {(byte) 255, 0, 0, 0};
		byte[] b = {(byte) 255, 0, (byte) 255, 0};
		BufferedImage palette = new BufferedImage(40, 30, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 4, r, g, b));
		// All pixels start at index 0; only (30, 20) in band 0 is set to index 1.
		palette.getRaster().setSample(30, 20, 0, 1);
		RenderedImage shown = ImageUtilities.setCustomRenderedColorMode(palette, true, Color.white, Color.black, Color.white);

		// Nearest-neighbour scaling by 2 maps source pixel (30, 20) onto (60..61, 40..41), so (61,
		// 41) must keep its colour, and the width goes from 40 to 80.
		RenderedImage scaled = GPImageRenderer.scaleImage(shown, 2f, 2f, Interpolation.INTERP_NEAREST);
		assertEquals(80, scaled.getWidth());
		// The scaled image is wrapped as a PlanarImage to get a BufferedImage, whose getRGB gives
		// ARGB with the alpha in the top byte.
		assertEquals(0xffff0000, PlanarImage.wrapRenderedImage(scaled).getAsBufferedImage().getRGB(61, 41));
	}
}
