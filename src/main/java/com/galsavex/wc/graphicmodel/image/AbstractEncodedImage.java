/*
 * Serializes an image as a length-prefixed block of encoded bytes and decodes it back on read.
 * writeExternal gets the encoded form from the subclass's getBytes and writes it. readExternal
 * reads the same items in the same order and rebuilds the image with JAI's stream operation, which
 * picks the decoder from the bytes themselves.
 */
package com.galsavex.wc.graphicmodel.image;

import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.util.io.DirectBAOS;
import com.sun.media.jai.codec.ByteArraySeekableStream;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;

import javax.media.jai.JAI;

public abstract class AbstractEncodedImage implements ImageInterface {

	private RenderedImage img;
	/**
	 * The origin as read by readExternal. setImage leaves it unchanged, and getMinX and getMinY
	 * report it rather than the held image's origin.
	 */
	private int minX;
	private int minY;

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.ImageInterface#getImage()
	 */
	public RenderedImage getImage() {
		return img;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.ImageInterface#setImage(java.awt.image.RenderedImage)
	 */
	public void setImage(RenderedImage image) {
		img = image;
	}

	/* (non-Javadoc)
     * @see com.galsavex.wc.graphicmodel.ImageInterface#getMinX()
     */
    public int getMinX() {
        return minX;
    }

	/* (non-Javadoc)
     * @see com.galsavex.wc.graphicmodel.ImageInterface#getMinY()
     */
    public int getMinY() {
        return minY;
    }

	/**
	 * @return закодированное изображение
	 */
	protected abstract DirectBAOS getBytes();

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Stream layout is int minX, int minY, int byte count, then that many bytes. Only the
		// first size() bytes of the buffer are written, so the count and the payload agree.
		DirectBAOS data = getBytes();
		out.writeInt(img.getMinX());
		out.writeInt(img.getMinY());
		out.writeInt(data.size());
		out.write(data.getInternalBuf(), 0, data.size());
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		minX = in.readInt();
		minY = in.readInt();
		int length = in.readInt();
		if (length < 0) {
			throw new StreamCorruptedException("Negative image data length: " + length);
		}
		byte[] data = readData(in, length);
		img = JAI.create("stream", new ByteArraySeekableStream(data));
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, starting the buffer at min(length,
	 * 8192) so memory grows with the bytes received. For example, 20000 is read as 8192, 8192,
	 * then 3616. An early end of stream throws EOFException, and a length of zero returns an empty
	 * array.
	 */
	private static byte[] readData(ObjectInput in, int length) throws IOException {
		byte[] buf = new byte[8192];
		ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, buf.length));
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0) {
				throw new EOFException();
			}
			data.write(buf, 0, n);
			remaining -= n;
		}
		return data.toByteArray();
	}
}
