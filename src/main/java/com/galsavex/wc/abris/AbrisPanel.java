/*
 * Shows one graphic object in a Swing panel and lets the user pick points, pan and zoom it with
 * the mouse. Model coordinates map to pixels through a centre and a scale, with model X running up
 * the screen and model Y to the right; convertCoordToPoint and convertPointToCoord are inverse
 * forms of that map. Drawing goes to an off-screen image that is rebuilt only when fullRepaint is
 * set, while a pan drag just shifts that image by left and top until the mouse is released. The
 * mouse handlers switch on the current mode, update centre, scale or selection, and report point
 * picks and scale changes to registered listeners. setGO must run before a click in select mode,
 * because the click handler reads the object.
 */
package com.galsavex.wc.abris;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.caption.Caption;
import com.galsavex.wc.graphicmodel.math.caption.CaptionFactory;
import com.galsavex.wc.graphicmodel.math.caption.LineInfo;
import com.galsavex.wc.graphicmodel.math.caption.PointInfo;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.kernel.graphic.GraphicSourceInterface;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class AbrisPanel extends JPanel {

    /**
     * Mode values stored in mode and switched on by every mouse handler; setMode also picks the
     * cursor for each of them.
     */
    public static final int SELECT_MODE = 0;

    public static final int MOVE_MODE = 1;

    public static final int SCALE_IN_MODE = 2;

    public static final int SCALE_OUT_MODE = 3;

    /**
     * Custom cursors are built once when the class loads, each from an image resource with the
     * given hot spot.
     */
    private static final Cursor SCALE_IN_CUR =
        Toolkit.getDefaultToolkit().createCustomCursor(
            new ImageIcon(
                AbrisPanel.class.getResource("/pictures/cursor/zoomin.gif"))
                    .getImage(), new Point(8, 8), "SCALE_IN_CUR");

    private static final Cursor SCALE_OUT_CUR =
        Toolkit.getDefaultToolkit().createCustomCursor(
            new ImageIcon(
                AbrisPanel.class.getResource("/pictures/cursor/zoomout.gif"))
                    .getImage(), new Point(8, 8), "SCALE_OUT_CUR");

    private static final Cursor NAVIGATE_CUR =
        Toolkit.getDefaultToolkit().createCustomCursor(
            new ImageIcon(
                AbrisPanel.class.getResource("/pictures/cursor/hand.gif"))
                    .getImage(), new Point(9, 9), "NAVIGATE_CUR");

    /**
     * Pixels per model unit; dividing a pixel distance by it gives model units, as the pan and
     * hit-test code below does.
     */
    private double scale;

    /**
     * Model coordinate drawn at the middle of the panel.
     */
    private Coordinate center;

    private GraphicObject go;

    private List<AbrisPanelListener> listeners;

    private int mode = SELECT_MODE;

    /**
     * Off-screen picture of the last full redraw; paintComponent copies it to the screen on every
     * paint.
     */
    private BufferedImage buffer;

    /**
     * Pixel offset of the buffer while a pan drag is in progress; reset to zero when the drag
     * ends.
     */
    private int left = 0;

    private int top = 0;

    /**
     * Press position in the move and zoom modes, read by the drag and release handlers.
     */
    private Point startMovePoint;

    /**
     * When true, the next paint redraws the object into the buffer; otherwise the old buffer is
     * only copied, at the pan offset.
     */
    public boolean fullRepaint = true;

    /**
     * Rubber-band rectangle shown while dragging in a zoom mode; null when there is none.
     */
    private Rectangle scaleRect = null;

    /**
     * The object when the last select click hit its outline, else null; while set, the object is
     * drawn with its fill color inverted.
     */
    private GraphicObject selectedGO = null;

    /**
     * The object point nearest to the last select click.
     */
    private Coordinate selectedPoint = null;

    /**
     * Caption text drawn along line entries and at point entries of the object's script
     * coordinates while drawScript is set; it is split into lines at newline characters.
     */
    private String objectScript;

    private boolean drawScript;

    /**
     * When set, the next paint first fits the whole object to the panel and then clears the flag.
     */
    public boolean firstPaint;

    /**
     * Handed to the renderer through the draw parameters on every full redraw.
     */
    private GraphicSourceInterface gsi;
    
    /**
     * Drawing parameters of the last full redraw, null before the first one.
     */
    private DrawParameters params;
    
    private Caption captionGO;

    /**
     * Points highlighted by selectPoints: the contour index and the point indexes in it.
     */
    private int selectedContour = -1;

    private int[] selectedPointIndexes = new int[0];

    /**
     * A panel reporting to the listener; gsi may be null when the object holds no images.
     */
    public AbrisPanel(AbrisPanelListener listener, GraphicSourceInterface gsi) {
        this();
        addAbrisPanelListener(listener);
        setGsi(gsi);
    }

    public AbrisPanel() {
        super();
        // A resize changes the panel size, so the buffer has to be rebuilt at the new size and the
        // object redrawn around the new middle pixel.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                fullRepaint = true;
                repaint();
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                switch (mode) {
                case MOVE_MODE:
                case SCALE_IN_MODE:
                case SCALE_OUT_MODE:
                    // Select mode ignores presses; it acts on clicks only.
                    startMovePoint = e.getPoint();
                    break;
                }
            }
            public void mouseReleased(MouseEvent e) {
                Point curPoint = e.getPoint();
                switch (mode) {
                case MOVE_MODE: {
                    // Pan by the drag distance in model units, with the same axis swap as
                    // convertPointToCoord: at scale 2, a drag of 40 px right and 10 px down moves
                    // the centre by (5, -20).
                    int dx = curPoint.x - startMovePoint.x;
                    int dy = curPoint.y - startMovePoint.y;
                    if (dx != 0 || dy != 0) {
                        center.move(dy / scale, -dx / scale);
                    }
                    startMovePoint = null;
                    // The shift now lives in the centre, so the temporary buffer offset is dropped
                    // and the object is redrawn.
                    left = 0;
                    top = 0;
                    fullRepaint = true;
                    repaint();
                    break;
                }
                case SCALE_IN_MODE: {
                    int minX = Math.min(curPoint.x, startMovePoint.x);
                    int minY = Math.min(curPoint.y, startMovePoint.y);
                    int dx = Math.abs(curPoint.x - startMovePoint.x);
                    int dy = Math.abs(curPoint.y - startMovePoint.y);
                    // A drag wider and taller than 10 px is fitted to the panel; a smaller drag
                    // counts as a click and doubles the scale around its midpoint.
                    if (dx > 10 && dy > 10) {
					 // Screen y grows downward while model X grows upward, so the bottom-left
					 // pixel gives the minimum corner and the top-right pixel the maximum.
					 Coordinate min =
                    convertPointToCoord(new Point(
							minX, minY + dy));
					 Coordinate max =
                    convertPointToCoord(new Point(
							minX + dx, minY));
					BoundRect screen = new BoundRect(min, max);
					calculateScreen(screen);
                    } else {
						center =
	                      convertPointToCoord(new Point(minX + dx / 2, minY + dy
						      / 2));
						scale *= 2;
					}
                    fullRepaint = true;
                    repaint();
                    // repaint only schedules a paint, so clearing the rectangle after it still
                    // keeps it out of that paint.
                    scaleRect = null;
                    // Listeners get the scale on every zoom-in release, whichever branch ran.
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            AbrisPanelListener listener =
                                listeners.get(i);
                            listener.changeScale(scale);
                        }
                    }
                    break;
                }
                case SCALE_OUT_MODE: {
                    int minX = Math.min(curPoint.x, startMovePoint.x);
                    int minY = Math.min(curPoint.y, startMovePoint.y);
                    int maxX = Math.max(curPoint.x, startMovePoint.x);
                    int maxY = Math.max(curPoint.y, startMovePoint.y);
                    int dx = Math.abs(curPoint.x - startMovePoint.x);
                    int dy = Math.abs(curPoint.y - startMovePoint.y);
                    if (dx > 10 && dy > 10) {
                        // These are floating-point divisions: an 800-pixel panel and a 300-pixel
                        // drag give 2.67. The larger ratio is used, so the side that fills less
                        // of the panel decides how far to zoom out.
                        double scaleH = (double)getWidth() / dx;
                        double scaleV = (double)getHeight() / dy;
                        double scaleFactor =
                            (scaleH > scaleV) ? scaleH : scaleV;
                        // In both branches the midpoint of the drag becomes the new centre.
                        center =
                            convertPointToCoord(new Point(minX + dx / 2, minY
                                + dy / 2));
                        scale = scale / scaleFactor;
                    } else {
                        center =
                            convertPointToCoord(new Point(minX + dx / 2, minY
                                + dy / 2));
                        // A click or small drag halves the scale around its midpoint.
                        scale = scale / 2;
                    }
                    fullRepaint = true;
                    repaint();
                    scaleRect = null;
                    if (listeners != null) {
                        for (int i = 0; i < listeners.size(); i++) {
                            AbrisPanelListener listener =
                                listeners.get(i);
                            listener.changeScale(scale);
                        }
                    }
                    break;
                }
                }
            }
            public void mouseClicked(MouseEvent e) {
                switch (mode) {
                case SELECT_MODE: {
                    // A negative distance marks that no point has been seen yet, so the first
                    // point always becomes the candidate; the strict comparison keeps the earliest
                    // of equally near points.
                    int contourIndex = -1;
                    int pointIndex = -1;
                    double dist = -1;
                    Point curPoint = e.getPoint();
                    Coordinate[] coord = new Coordinate[1];
                    coord[0] = convertPointToCoord(curPoint);
                    // find the object point nearest to the click
                    for (int i = 0; i < go.numContours(); i++) {
                        GraphicPrimitive gp = go.getContour(i);
                        for (int j = 0; j < gp.numPoints(); j++) {
                            Coordinate cd = gp.getPoint(j);
                            // Distances are in model units, taken between the click converted to a
                            // coordinate and each contour point.
                            double pdist =
                                java.awt.Point.distance(coord[0].getX(),
                                    coord[0].getY(), cd.getX(), cd.getY());
                            if (dist < 0 || pdist < dist) {
                                dist = pdist;
                                contourIndex = i;
                                pointIndex = j;
                            }
                        }
                    }
                    // If the object has no points, nothing is selected and nothing is redrawn.
                    if (contourIndex > -1 && pointIndex > -1) {
                        boolean needRepaint = false;
                        Coordinate selCoord =
                            go.getContour(contourIndex).getPoint(pointIndex);
                        // Listeners hear of the pick only when it is a different point object than
                        // the last one, compared by identity.
                        if (selCoord != selectedPoint && listeners != null) {
                            if (contourIndex >= 0 && pointIndex >= 0) {
                                for (int i = 0; i < listeners.size(); i++) {
                                    AbrisPanelListener listener =
                                        listeners.get(i);
                                    listener.selectPoint(contourIndex, pointIndex);
                                }
                            }
                        }
                        // A redraw is needed when the new point differs by equals from the
                        // previous one.
                        if (selectedPoint == null
                                || !selectedPoint.equals(go
                                        .getContour(contourIndex).getPoint(
                                                pointIndex))) {
                            needRepaint = true;
                        }
                        selectedPoint =
                            go.getContour(contourIndex).getPoint(pointIndex);
                        // A box reaching one pixel each way from the click, in model units: at
                        // scale 4 that is 0.25 each way.
                        AdvancedCoordinate amin =
                            CoordinateFactory.newAdvancedCoordinate(
                                coord[0].getX() - 1 / scale, coord[0]
                                        .getY()
                                        - 1 / scale);
                        AdvancedCoordinate amax =
                            CoordinateFactory.newAdvancedCoordinate(
                                coord[0].getX() + 1 / scale, coord[0]
                                        .getY()
                                        + 1 / scale);
                        BoundRect cmpBound = new BoundRect(amin, amax);
                        try {
                            // Hitting the object's outline selects the whole object and missing it
                            // clears that selection; either change forces a full redraw.
                            if (go.getEditor().intersects(cmpBound, scale, 0, 1,
                                    false)) {
                                if (go != selectedGO) {
                                    needRepaint = true;
                                }
                                selectedGO = go;
                            } else {
                                if (selectedGO != null) {
                                    needRepaint = true;
                                }
                                selectedGO = null;
                            }
                            if (needRepaint) {
                                fullRepaint = true;
                                repaint();
                            }
                        } catch (GraphicException e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                }
                }
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                Point curPoint = e.getPoint();
                switch (mode) {
                case MOVE_MODE:
                    int dx = curPoint.x - startMovePoint.x;
                    int dy = curPoint.y - startMovePoint.y;
                    if (dx == 0 && dy == 0)
                        return;
                    // Only the buffer offset changes during the drag; the object is not redrawn
                    // until release, so paintComponent shows the old picture shifted.
                    left = dx;
                    top = dy;
                    repaint();
                    break;
                case SCALE_IN_MODE:
                case SCALE_OUT_MODE:
                    int minX = Math.min(curPoint.x, startMovePoint.x);
                    int minY = Math.min(curPoint.y, startMovePoint.y);
                    dx = Math.abs(curPoint.x - startMovePoint.x);
                    dy = Math.abs(curPoint.y - startMovePoint.y);
                    // The rubber band is drawn on top of the screen copy in paintComponent;
                    // setting fullRepaint here also redraws the object on each drag step.
                    scaleRect = new Rectangle(minX, minY, dx, dy);
                    fullRepaint = true;
                    repaint();
                    break;
                default:
                    break;
                }
            }
        });
        captionGO = CaptionFactory.getGraphicObject();
    }

    /**
     * Fits the new object to the panel at the panel's current size; the fitted centre and scale
     * are stored, but no repaint is requested here.
     */
    public void setGO(GraphicObject go) {
        try {
            this.go = go;
            this.go.recalculateBound();
	        GraphicObject.setHoles(this.go,false);
            BoundRect bound = go.getBound().clone();
            // A bound that is a single point has no extent, so it is widened to 2 by 2 model units
            // around that point before fitting.
            if (bound.getMin()[0] == bound.getMax()[0] 
                    && bound.getMin()[1] == bound.getMax()[1]) {
                bound =
                    new BoundRect(bound.getMin()[0] - 1,
                            bound.getMin()[1] - 1,
                            bound.getMax()[0] + 1, bound.getMax()[1] + 1);
            }
            bound.expand(0.05);
            calculateScreen(bound);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centres the bound and keeps the smaller pixels-per-unit ratio so the whole bound fits: a
     * panel 800 wide and 600 high with bound width 300 and height 200 gives 600/300 = 2 and
     * 800/200 = 4, so the scale becomes 2. Panel height goes with bound width and panel width with
     * bound height, matching the axis swap of the coordinate map.
     */
    private void calculateScreen(BoundRect bound) {
        center = bound.getCenter();
        double scale1 = getHeight() / bound.getWidth();
        double scale2 = getWidth() / bound.getHeight();
        if (scale1 < scale2) {
            scale = scale1;
        } else {
            scale = scale2;
        }
    }

    /**
     * The same fitting as setGO from a freshly recalculated bound, followed by a full redraw; with
     * no object it only redraws.
     */
    public void scaleAll() {
        try {
            if (go != null) {
                go.recalculateBound();
                BoundRect bound = go.getBound().clone();
                if (bound.getMin()[0] == bound.getMax()[0]
                        && bound.getMin()[1] == bound.getMax()[1]) {
                    bound =
                        new BoundRect(bound.getMin()[0] - 1,
                                bound.getMin()[1] - 1,
                                bound.getMax()[0] + 1, bound.getMax()[1] + 1);
                }
                bound.expand(0.05);
                calculateScreen(bound);
            }
            fullRepaint = true;
            repaint();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paintComponent(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Fitting here uses the size the panel has at paint time.
        if (firstPaint) {
            scaleAll();
            firstPaint = false;
        }
        if (fullRepaint) {
            Graphics2D bufferGraphics = getBuffer();
            bufferGraphics.setColor(Color.WHITE);
            // Only the panel area is cleared; getBuffer reallocates on any size change, so the
            // buffer always matches it.
            bufferGraphics.fillRect(0, 0, width, height);
            bufferGraphics.setColor(Color.BLACK);
            try {
                if (go != null) {
                    bufferGraphics.setRenderingHint(
                        RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
                    bufferGraphics.setRenderingHint(RenderingHints.KEY_RENDERING,
                        RenderingHints.VALUE_RENDER_QUALITY);
                    params = new DrawParameters(bufferGraphics, width,
                        height, center, scale, true);
                    params.gsi = gsi;
                    params.settings = (LayerSettings)go.getParent().getSettings(true);
                    // The fill color is saved so the inversion below can be undone after the first
                    // pass.
                    Integer fillColor1 = go.getSettings(false).getFillColor1(true);
                    // selected objects and images are filled with the inverted color
                    if (go == selectedGO || go.containsContour(GPImage.class) != null) {
	                    go.getSettings(false).setFillColor1(
	                        inverseColor(go.getSettings(false).getFillColor1(true)));
	                    go.setSelected(true,false);
                    }
                    // First of two passes: drawn with the fill color inverted for a selected or
                    // image-holding object, before params.fill is set false and the color restored
                    // for the second.
                    go.getRenderer(1).draw(
                        params);
                    if (go == selectedGO || go.containsContour(GPImage.class) != null) {
	                    go.getSettings(false).setFillColor1(fillColor1);
	                    go.setSelected(true,false);
                    }
                    params.fill = false;
                    // Script coordinates are reset to an empty list before the second pass, and
                    // the caption code below reads the entries left in it afterwards.
                    go.setScriptCoords(new ArrayList<>());
                    go.getRenderer(1).draw(
                        params);
                    go.setSelected(false,false);
                    // Point highlights go into the buffer after the object so they sit on top of
                    // it.
                    paintSelectedPoints(bufferGraphics);
                    if (drawScript && objectScript != null) {
                        // Lines are split at newline characters; the longest by character count is
                        // measured for the block width, and height1 is that line's height times
                        // the number of lines.
                        StringTokenizer tk = new StringTokenizer(objectScript);
                        java.util.List<String> lits = new ArrayList<String>();
                        String maxStrings = "";
                        while (tk.hasMoreTokens()) {
                            String s = tk.nextToken("\n");
                            if (s.length() > maxStrings.length())
                                maxStrings = s;
                            lits.add(s);
                        }
                        Rectangle2D bounds =
                            bufferGraphics.getFont().getStringBounds(maxStrings,
                                bufferGraphics.getFontRenderContext());
                        double width1 = bounds.getWidth();
                        double height1 = lits.size() * bounds.getHeight();
                        double stringHeight = bounds.getHeight();
                        if (go.getScriptCoords() != null) {
                            for (int i = 0; i < go.getScriptCoords().size(); i++) {
                                Object o = go.getScriptCoords().get(i);
                                if (o instanceof LineInfo) {
                                    double x1 = ((LineInfo)o).getStart().getX();
                                    double y1 = ((LineInfo)o).getStart().getY();
                                    double x2 = ((LineInfo)o).getEnd().getX();
                                    double y2 = ((LineInfo)o).getEnd().getY();
                                    // Text is placed on a segment only when the segment is longer
                                    // than the widest line.
                                    if (((LineInfo)o).getLen() > width1) {
                                        double angle = 0;
                                        double vX = x2 - x1;
                                        double vY = y2 - y1;
                                        // acos gives an angle from 0 to π and the sign of vY makes
                                        // it signed; adding π for leftward segments turns the text
                                        // half around so it never reads upside down: vX = -1, vY =
                                        // 0 gives π, then 2π, which is horizontal.
                                        angle =
                                            Math.acos(vX
                                                / (Math.sqrt(vX * vX + vY * vY)));
                                        if (vY < 0)
                                            angle = -angle;
                                        if (vX < 0)
                                            angle = Math.PI + angle;
                                        double inX = (x1 + x2) / 2;
                                        double inY = (y1 + y2) / 2;
                                        Font f1 = bufferGraphics.getFont();
                                        // The rotation lives in a derived font, and the original
                                        // font is restored once the lines are drawn.
                                        bufferGraphics.setFont(bufferGraphics
                                                .getFont().deriveFont(
                                                        AffineTransform
                                                                .getRotateInstance(angle)));
                                        // Lines start at the segment midpoint and step down one
                                        // line height in plain screen y, not along the rotation.
                                        for (int j = 0; j < lits.size(); j++) {
                                            bufferGraphics.drawString(lits
                                                    .get(j), (int)inX,
                                                (int)inY + (int)stringHeight
                                                        * j);
                                        }
                                        bufferGraphics.setFont(f1);
                                    }
                                } else {
                                    // A point entry without a length (NaN) always gets the text;
                                    // otherwise its length must exceed the widest line.
                                    if (Double
                                            .isNaN(((PointInfo)o).getLen())
                                            || ((PointInfo)o).getLen() > width1) {
                                        double lx1 =
                                            ((PointInfo)o).getDot().getX()
                                                    - width1 / 2;
                                        // Vertical placement depends on the line count: one line
                                        // puts the baseline half a line below the point, two lines
                                        // start at it, more lines start higher; with 4 lines of
                                        // height 10, height1 is 40 and the offset is -(40 - 20) /
                                        // 2 = -10, giving baselines at -10, 0, 10 and 20 around
                                        // the point.
                                        double ly1 =
                                            ((PointInfo)o).getDot().getY()
                                                    + (lits.size() == 1 ? height1
                                                            / 2
                                                            : lits.size() == 2 ? 0
                                                                    : -(height1 - 2 * stringHeight) / 2);
                                        for (int j = 0; j < lits.size(); j++) {
                                            bufferGraphics.drawString(lits
                                                    .get(j), (int)lx1,
                                                (int)ly1 + (int)stringHeight
                                                        * j);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Throwable e2) {
                // Any failure, Errors included, is printed, and the buffer keeps whatever had been
                // drawn before it.
                e2.printStackTrace();
            }
            // Cleared whether or not drawing failed, so later paints reuse the buffer until
            // something sets the flag again.
            fullRepaint = false;
        } else {
            // When the buffer is only reused, gray fills the strip that a pan drag uncovers around
            // the shifted picture.
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(0, 0, width, height);
            g.setColor(Color.BLACK);
        }
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
        // left and top are non-zero only while a pan drag is in progress.
        g.drawImage(buffer, left, top, null);
        if (scaleRect != null) {
            ((Graphics2D)g).draw(scaleRect);
        }
    }

    /**
     * Keeps the image while its size matches the panel and creates a new one after any resize;
     * each call returns a new Graphics2D on the current image.
     */
    private Graphics2D getBuffer() {
        if (buffer == null || getWidth() != buffer.getWidth()
                || getHeight() != buffer.getHeight()) {
            buffer =
                new BufferedImage(getWidth(), getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            buffer.createGraphics();
        }
        return (Graphics2D)buffer.getGraphics();
    }

    /**
     * Model Y runs right and model X up from the panel middle: on an 800 by 600 panel with centre
     * (100, 200) and scale 2, the coordinate (110, 250) maps to pixel (500, 280). Results are
     * truncated to int.
     */
    protected java.awt.Point convertCoordToPoint(Coordinate coordinate) {
        int mX = getWidth() / 2;
        int mY = getHeight() / 2;
        int x = (int)(mX + (coordinate.getY() - center.getY()) * scale);
        int y = (int)(mY - (coordinate.getX() - center.getX()) * scale);
        return new java.awt.Point(x, y);
    }

    /**
     * Inverse of convertCoordToPoint without truncation: pixel (500, 280) on that same panel gives
     * back (110, 250).
     */
    protected Coordinate convertPointToCoord(java.awt.Point point) {
        int mX = getWidth() / 2;
        int mY = getHeight() / 2;
        double x =
            (double)point.x - (double)mX;
        double y =
            (double)point.y - (double)mY;
        return CoordinateFactory.newAdvancedCoordinate(center.getX() - y / scale,
                x / scale + center.getY());
    }

    /**
     * Removing before any add, or removing a listener that is not present, does nothing.
     */
    public void removeAbrisPanelListener(AbrisPanelListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The list is created on the first add; adding the same listener twice makes it receive each
     * event twice.
     */
    public void addAbrisPanelListener(AbrisPanelListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<AbrisPanelListener>();
        }
        listeners.add(listener);
    }

    /**
     * Marks the points selected by selectPoints with red squares, joined in their order.
     */
    private void paintSelectedPoints(Graphics2D g) {
        // An out-of-range contour index, including the -1 that clears the highlight, draws
        // nothing.
        if (selectedContour < 0 || selectedContour >= go.numContours())
            return;
        GraphicPrimitive gp = go.getContour(selectedContour);
        Color saved = g.getColor();
        g.setColor(Color.RED);
        Point prev = null;
        for (int i = 0; i < selectedPointIndexes.length; i++) {
            int index = selectedPointIndexes[i];
            // Out-of-range indexes are skipped, and the joining line runs from the last drawn
            // point, so it bridges over skipped ones.
            if (index < 0 || index >= gp.numPoints())
                continue;
            Point p = convertCoordToPoint(gp.getPoint(index));
            // A 7 by 7 square centred on the point's pixel.
            g.fillRect(p.x - 3, p.y - 3, 7, 7);
            if (prev != null)
                g.drawLine(prev.x, prev.y, p.x, p.y);
            prev = p;
        }
        g.setColor(saved);
    }

    /**
     * Highlights the given points of a contour; a negative contour clears the highlight.
     */
    public void selectPoints(int contourIndex, int[] pointIndexes) {
        selectedContour = contourIndex;
        // The indexes are copied, so later changes to the caller's array do not alter the
        // highlight; a null array or a negative contour gives an empty list.
        selectedPointIndexes = contourIndex < 0 || pointIndexes == null ? new int[0] : pointIndexes.clone();
        // Highlights live in the buffer, so a full redraw is needed to show them.
        repaintFull();
    }

    /**
     * Draws the object again, not only the buffered picture.
     */
    public void repaintFull() {
        fullRepaint = true;
        repaint();
    }

    /**
     * Gives the point a caption with the text, drawn by the object's renderer beside the point.
     */
    public void createTxt(Coordinate point, String text) {
        // An existing caption is reused, and only its text is replaced.
        GPText caption = point.getPointScript();
        if (caption == null) {
            caption = new GPText();
            // A new caption gets the same anchor object as both of its points.
            Coordinate anchor = point.clone();
            caption.addPoint(anchor);
            caption.addPoint(anchor);
            point.setPointScript(caption);
        }
        caption.setText(text);
    }

    /**
     * Adds toggle buttons for the select, move, zoom in and zoom out modes.
     */
    public void setupModeActions(JToolBar toolBar) {
        ButtonGroup group = new ButtonGroup();
        addModeButton(toolBar, group, SELECT_MODE, "Выбор", "/pictures/select.gif");
        addModeButton(toolBar, group, MOVE_MODE, "Навигация", "/pictures/hand.gif");
        addModeButton(toolBar, group, SCALE_IN_MODE, "Увеличение", "/pictures/zoom_in.gif");
        addModeButton(toolBar, group, SCALE_OUT_MODE, "Уменьшение", "/pictures/zoom_out.gif");
    }

    /**
     * The shared group keeps only one mode button pressed; the initial pressed state follows the
     * current mode.
     */
    private void addModeButton(JToolBar toolBar, ButtonGroup group, final int buttonMode, String name, String icon) {
        JToggleButton button = new JToggleButton(toolAction(name, icon, new Runnable() {
            public void run() {
                setMode(buttonMode);
            }
        }));
        button.setSelected(mode == buttonMode);
        group.add(button);
        toolBar.add(button);
    }

    /**
     * Adds buttons zooming in and out twice around the centre and fitting the whole object.
     */
    public void setupZoomActions(JToolBar toolBar) {
        // Zooming keeps the centre, so the view grows or shrinks around the middle of the panel.
        toolBar.add(toolAction("Увеличить", "/pictures/zoom_in.gif", new Runnable() {
            public void run() {
                zoom(scale * 2);
            }
        }));
        toolBar.add(toolAction("Уменьшить", "/pictures/zoom_out.gif", new Runnable() {
            public void run() {
                zoom(scale / 2);
            }
        }));
        toolBar.add(toolAction("Все в окно", "/pictures/zoom_all.gif", new Runnable() {
            public void run() {
                // scaleAll already redraws, so only the listeners remain to be told.
                scaleAll();
                fireChangeScale();
            }
        }));
    }

    private void zoom(double newScale) {
        setScale(newScale);
        repaintFull();
        // Listeners are told after the repaint has been requested.
        fireChangeScale();
    }

    private void fireChangeScale() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).changeScale(scale);
            }
        }
    }

    /**
     * A tool bar action showing the icon (the name as tool tip), or the name when there is no icon.
     */
    private static Action toolAction(String name, String icon, final Runnable work) {
        AbstractAction action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                work.run();
            }
        };
        java.net.URL url = AbrisPanel.class.getResource(icon);
        // With an icon, NAME is left unset so the button shows the icon alone, and the name still
        // appears as the tool tip.
        if (url != null)
            action.putValue(Action.SMALL_ICON, new ImageIcon(url));
        else
            action.putValue(Action.NAME, name);
        action.putValue(Action.SHORT_DESCRIPTION, name);
        return action;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        // The mode is stored even for values not listed below; those keep the current cursor, and
        // every mouse handler ignores them.
        this.mode = mode;
        switch (this.mode) {
        case SELECT_MODE:
            setCursor(Cursor.getDefaultCursor());
            break;
        case MOVE_MODE:
            setCursor(NAVIGATE_CUR);
            break;
        case SCALE_IN_MODE:
            setCursor(SCALE_IN_CUR);
            break;
        case SCALE_OUT_MODE:
            setCursor(SCALE_OUT_CUR);
            break;
        }
    }

    /**
     * Does not repaint; zoom follows it with repaintFull.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    /**
     * XOR with 0xFFFFFF flips the low 24 color bits and keeps the top byte, so 0x00FF0000 becomes
     * 0x0000FFFF; a null color throws on intValue.
     */
    private Integer inverseColor(Integer fillColor) {
        return new Integer(fillColor.intValue() ^ 0xFFFFFF);
    }

    public DrawParameters getDrawParameters() {
        return params;
    }

    public String getObjectScript() {
        return objectScript;
    }

    /**
     * The text shows only after the next full redraw.
     */
    public void setObjectScript(String string) {
        objectScript = string;
    }

    /**
     * Takes effect at the next full redraw, not immediately.
     */
    public void setDrawScript(boolean drawScript) {
        this.drawScript = drawScript;
    }

    public GraphicSourceInterface getGsi() {
        return gsi;
    }

    public void setGsi(GraphicSourceInterface gsi) {
        this.gsi = gsi;
    }
}
