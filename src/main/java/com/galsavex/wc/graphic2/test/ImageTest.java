/*
 * Shows a raster in a Swing window and redraws it through a JAI polynomial warp into a fixed
 * target area, either axis-aligned or with corners taken from georeferenced points. Both buttons
 * load the image once into a shared field, call trans, and paint the warped result plus a
 * rectangle around the target area. The image path can be replaced from the command line before
 * the frame is built.
 */
package com.galsavex.wc.graphic2.test;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.WarpPolynomial;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The 800x600 frame has the drawing panel in the centre and the two buttons along the bottom.
 */
public class ImageTest extends JFrame {

    private JPanel imagePanel;
    private RenderedImage im;
    /**
     * The raster shown; the first argument of main names it.
     */
    private static String imagePath = "\\\\fileserver.example\\Слияние\\$Растры заказчика\\Усть-Тарский\\1612.tif";

    public ImageTest() {
        createGui();
    }

    private void createGui() {

        setSize(800,600);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        imagePanel = new JPanel();
        contentPane.add(imagePanel,BorderLayout.CENTER);
        JPanel bPan = new JPanel();
        JButton b1 = new JButton("Без поворота");
        b1.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // The raster is read on the first click of either button and is reused by later
                // clicks.
                if (im==null)
                im = (new ImageReader(false)).getImage(null,imagePath,true);
                    RenderedImage trans = trans(im,false);
                    // The outline drawn next has its corners at x 296 to 701 (width 405) and y 52
                    // to 534 (height 482), the same box as the warp's destination points.
                    Graphics2D gr = (Graphics2D)imagePanel.getGraphics();
                    gr.drawRenderedImage(trans,AffineTransform.getTranslateInstance(0,0));
                   ((Graphics2D)imagePanel.getGraphics()).drawRect(296,52,405,482);
            }
        });
        JButton b2 = new JButton("C поворотом");
        b2.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if (im==null)
                im = (new ImageReader(false)).getImage(null,imagePath,true);
                    RenderedImage trans = trans(im,true);
                    Graphics2D gr = (Graphics2D)imagePanel.getGraphics();
                    gr.drawRenderedImage(trans,AffineTransform.getTranslateInstance(0,0));
                   ((Graphics2D)imagePanel.getGraphics()).drawRect(296,52,405,482);
            }
        });
        bPan.add(b1);
        bPan.add(b2);
        contentPane.add(bPan,BorderLayout.SOUTH);
    }
    /**
     * With rot false, three raster corners are paired with three box corners, giving a pure scale:
     * 3761 to 405 in x and 4448 to 482 in y. With rot true, the three source points come from
     * imageCoords instead, so the image is turned to fit the georeferenced outline.
     */
    private RenderedImage trans(RenderedImage im,boolean rot) {
        // These computed points are used only when rot is true.
        float[] srcCoords = imageCoords(3761,4448);
        float[] dstRotCoords = new float[] {
            3761,
            0,
            3761,
            4448,
            0,
            4448};

        // The six floats per array are three x,y pairs. Degree 1 fits exactly three pairs, so the
        // two point sets define one affine mapping, and every scale factor is 1.
        WarpPolynomial wp = WarpPolynomial.createWarp(rot ? srcCoords : dstRotCoords,
                                                      0,
                                                      new float[] {701, 52, 701, 534, 296, 534},
                                                      0,
                                                      6,
                                                      1,
                                                      1,
                                                      1,
                                                      1,
                                                      1);
        wp.getCoeffs();
        ParameterBlock params = new ParameterBlock();
        params.addSource(im);
        params.add(wp);
        params.add(new InterpolationNearest());
        // Nearest-neighbour interpolation copies pixel values instead of blending them.
        return JAI.create("warp", params);
    }


    // Maps corner points 1..3 of the georeferenced image into pixel coordinates of a w x h raster.
    private float[] imageCoords(int w,int h) {
        GPImage im = new GPImage();
        im.addPoint(CoordinateFactory.newAdvancedCoordinate(200053.72, 320130.91));
        im.addPoint(CoordinateFactory.newAdvancedCoordinate(200187.68, 327922.79));
        im.addPoint(CoordinateFactory.newAdvancedCoordinate(190909.87, 328090.61));
        im.addPoint(CoordinateFactory.newAdvancedCoordinate(190775.76, 320281.94));
        // The bounding box of all four points is the reference frame for the normalisation below.
        BoundRect b = im.getBound();
        double[] min = b.getMin();
        double[] max = b.getMax();
        double x;
        double y;
        Coordinate c = im.getPoint(1);
        // The second coordinate, offset from its minimum, sets the column. The first coordinate,
        // measured down from its maximum, sets the row, so the axes are swapped and the row axis
        // is flipped.
        x = (c.getY()-min[1])/b.getHeight()*w;
        y = (max[0]-c.getX())/b.getWidth()*h;
        float[] coords = new float[] { (float)x,(float)y};
        c = im.getPoint(2);
        x = (c.getY()-min[1])/b.getHeight()*w;
        y = (max[0]-c.getX())/b.getWidth()*h;
        // Each step rebuilds the array by copying the earlier pairs, ending with six floats in the
        // order the warp expects.
        coords = new float[] { coords[0], coords[1],(float)x,(float)y};
        c = im.getPoint(3);
        x = (c.getY()-min[1])/b.getHeight()*w;
        y = (max[0]-c.getX())/b.getWidth()*h;
        coords = new float[] { coords[0], coords[1], coords[2],coords[3],
            (float)x,(float)y};
        return coords;
    }

    /**
     * The optional first argument replaces the built-in image path before the frame is built.
     */
    public static void main(String[] args) {
        if (args.length > 0)
            imagePath = args[0];
        ImageTest it = new ImageTest();
        it.setVisible(true);
    }
}
