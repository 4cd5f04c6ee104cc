/*
 * Abstract base for shapes that draw themselves onto a given Graphics.
 */
package com.galsavex.wc.swing;

import java.awt.Graphics;

public abstract class SGEShape {

    public abstract void draw(Graphics g);

}
