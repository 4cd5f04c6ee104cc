package com.galsavex.wc.graphicmodel.image;

import com.galsavex.wc.graphicmodel.ImageInterface;
import com.healthmarketscience.rmiio.RemoteInputStream;
import com.healthmarketscience.rmiio.RemoteInputStreamClient;
import com.sun.media.jai.codec.SeekableStream;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.media.jai.JAI;

/**
 * Holds only a remote stream; the image is decoded on the first getImage call and kept.
 */
public class StreamImage implements ImageInterface {
	private RemoteInputStream is;
	private transient RenderedImage decoded;

	public void setStream(RemoteInputStream stream) {
		this.is = stream;
		this.decoded = null;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.ImageInterface#getImage()
	 */
	public RenderedImage getImage() {
		try {
			// The remote stream is read once and the result is kept; an IOException is printed and
			// yields null.
			if (decoded == null) {
				decoded = JAI.create("stream", SeekableStream.wrapInputStream(RemoteInputStreamClient.wrap(is), true));
			}
			return decoded;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/* (non-Javadoc)
     * @see com.galsavex.wc.graphicmodel.ImageInterface#getMinX()
     */
    public int getMinX() {
        // Offsets are fixed at zero whatever the decoded image reports.
        return 0;
    }

	/* (non-Javadoc)
     * @see com.galsavex.wc.graphicmodel.ImageInterface#getMinY()
     */
    public int getMinY() {
        return 0;
    }

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.ImageInterface#setImage(java.awt.image.RenderedImage)
	 */
	public void setImage(RenderedImage image) {
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Only the remote stream handle is serialized; setImage stores nothing, so no pixels are
		// written here.
		out.writeObject(is);
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		is = (RemoteInputStream) in.readObject();
	}
}
