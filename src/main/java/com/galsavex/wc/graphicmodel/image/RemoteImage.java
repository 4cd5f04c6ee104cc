/*
 * Holds an image and serializes it whole as a JAI SerializableRenderedImage object, with no
 * separate encoding step. The origin is read from the held image on each call, so getMinX and
 * getMinY need an image already set by setImage or readExternal.
 */
package com.galsavex.wc.graphicmodel.image;

import com.galsavex.wc.graphicmodel.ImageInterface;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.media.jai.remote.SerializableRenderedImage;

public class RemoteImage implements ImageInterface {
	private RenderedImage img;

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
        return img.getMinX();
    }

	/* (non-Javadoc)
     * @see com.galsavex.wc.graphicmodel.ImageInterface#getMinY()
     */
    public int getMinY() {
        return img.getMinY();
    }

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.ImageInterface#getImage()
	 */
	public RenderedImage getImage() {
		return img;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// The wrapper is built at write time from the current image, and readExternal expects
		// exactly this object type back.
		out.writeObject(new SerializableRenderedImage(img));
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Any other object in the stream fails this cast with ClassCastException.
		img = (SerializableRenderedImage) in.readObject();
	}
}
