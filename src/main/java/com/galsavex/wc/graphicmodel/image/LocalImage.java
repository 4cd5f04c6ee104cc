/*
 * Keeps a RenderedImage together with its minX/minY offsets. writeExternal and readExternal must
 * stay symmetric, handling the values in the same order: minX, minY, byte count, then the PNG
 * bytes. The offsets are stored apart from the pixels, so the fields keep them through a round
 * trip even though ImageIO builds the decoded image anew.
 */
package com.galsavex.wc.graphicmodel.image;

import com.galsavex.wc.graphicmodel.ImageInterface;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.imageio.ImageIO;

/**
 * Image read in the same process, held as it is. Should it be written out all the same, its
 * pixels go as PNG (lossless), with its offsets.
 */
public class LocalImage implements ImageInterface {
	private RenderedImage img;
	private int minX;
	private int minY;

	public void setImage(RenderedImage image) {
		img = image;
		// The offsets follow the image; a null image resets them to 0.
		minX = image != null ? image.getMinX() : 0;
		minY = image != null ? image.getMinY() : 0;
	}

	public RenderedImage getImage() {
		return img;
	}

	public int getMinX() {
		return minX;
	}

	public int getMinY() {
		return minY;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A null image writes no bytes, so the stream carries length 0, which readExternal turns
		// back into null; ImageIO.write returns false when no PNG writer accepts the image.
		if (img != null && !ImageIO.write(img, "png", bytes)) {
			throw new IOException("The image cannot be written as PNG");
		}
		out.writeInt(minX);
		out.writeInt(minY);
		out.writeInt(bytes.size());
		out.write(bytes.toByteArray());
	}

	public void readExternal(ObjectInput in) throws IOException {
		minX = in.readInt();
		minY = in.readInt();
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		// Length 0 means no image; ImageIO.read can also return null when no reader recognises the
		// bytes.
		img = b.length > 0 ? ImageIO.read(new ByteArrayInputStream(b)) : null;
	}
}
