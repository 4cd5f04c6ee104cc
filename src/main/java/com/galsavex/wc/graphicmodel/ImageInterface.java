/*
 * Externalizable holder of a RenderedImage: set with setImage, read back with getImage, with its
 * minimum x and y.
 */
package com.galsavex.wc.graphicmodel;

import java.awt.image.RenderedImage;
import java.io.Externalizable;

public interface ImageInterface extends Externalizable {

    RenderedImage getImage();

    void setImage(RenderedImage im);

    int getMinX();

    int getMinY();

}
