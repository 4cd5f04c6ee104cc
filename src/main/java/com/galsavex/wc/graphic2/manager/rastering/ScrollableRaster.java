/*
 * Shows a raster image in a scroll pane as four stacked Swing layers: the image, a grid, point
 * markers and a cut area. It takes part in scrolling through the Scrollable methods and snaps unit
 * steps to maxUnitIncrement. Point changes arrive as property change events named "create",
 * "move_onraster", "select_point", "delete" and "change_rmode", and each one adds, places, removes
 * or re-adds marker components. PointsLayer turns mouse input into RasterController calls:
 * Shift-click creates a point, a press selects one, a drag from a marker moves it, and a
 * right-button drag pans through rasterPanel.moveBy. Screen and raster coordinates are converted
 * with rasterPanel.getScaleCoeff read as a percent, and prevPoint is shared between press, drag
 * and release.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.objectrenderer.GPImageRenderer;
import com.galsavex.wc.swing.WCSwingUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

class ScrollableRaster
extends JLayeredPane
implements Scrollable, PropertyChangeListener
{
    private int maxUnitIncrement = 1;
    /**
     * Holds the image last passed to init, and is null before the first init call; init takes its
     * pixel size from it, while RasterLayer paints from rasterPanel.getScaledRenderedImage
     * instead.
     */
    private RenderedImage buff;
    private final CutAreaLayer cutAreaLayer;
    private final GridLayer gridLayer;
    private final PointsLayer pointsLayer = new PointsLayer();
    private final RasterLayer rasterLayer = new RasterLayer();
    private final RasterController rasterController;
    private final RasterPanel rasterPanel;
    /**
     * Press location in points-layer coordinates, set on every press and cleared on release. It is
     * not moved during a drag, so each right-button drag event passes the offset from the press
     * point rather than from the previous event.
     */
    private Point prevPoint = null;
    /**
     * Hotspot (9, 9) in the image; this cursor is shown on the root pane while panning with the
     * right button.
     */
    private final Cursor HAND_CURSOR =
        Toolkit.getDefaultToolkit().
        createCustomCursor(
            new ImageIcon(RasterPanel.class.getResource(
                "/pictures/cursor/hand.gif")).getImage(),
            new Point(9, 9),
            "HAND_CURSOR");
    /**
     * Shown on the root pane when the mouse enters the points layer or a button is released.
     */
    private final Cursor AIM_CURSOR =
        Toolkit.getDefaultToolkit().
        createCustomCursor(
            new ImageIcon(RasterPanel.class.getResource(
                "/pictures/cursor/center.gif")).getImage(),
            new Point(15, 15),
            "CUSTOM_AIM_CUR");
    private final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    public ScrollableRaster(
        RasterController rasterController,
        RasterPanel rasterPanel)
    {
        super();
        // This crosshair belongs to the pane itself; PointsLayer sets its cursors on the enclosing
        // root pane instead.
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        this.rasterPanel = rasterPanel;
        this.rasterController = rasterController;
        // The grid and cut area layers need the panel and controller passed in here, so they are
        // built in the constructor while the other two layers are built with the fields.
        gridLayer = new GridLayer(rasterPanel);
        cutAreaLayer = new CutAreaLayer(rasterPanel, rasterController);
        // Higher layer numbers paint above lower ones: raster, then grid, then points, and the cut
        // area on top.
        add(rasterLayer, new Integer(0));
        add(gridLayer, new Integer(1));
        add(pointsLayer, new Integer(2));
        add(cutAreaLayer, new Integer(3));
        // The upper layers are see-through so the raster underneath stays visible; the raster
        // layer stays opaque as the bottom layer.
        pointsLayer.setOpaque(false);
        cutAreaLayer.setOpaque(false);
        gridLayer.setOpaque(false);
        setAutoscrolls(true);
        setBorder(null);
    }

    /**
     * Drops all point markers from the previous image, then sizes every layer to the new image in
     * pixels.
     */
    public void init(RenderedImage buff)
    {
        this.buff = buff;
        Dimension d = new Dimension(buff.getWidth(), buff.getHeight());
        // The markers are also kept in a separate list that removeAll does not touch, so that list
        // and the grabbed marker are reset too; without this, lookups would return markers from
        // the previous image.
        pointsLayer.removeAll();
        pointsLayer.addedRasterPointComponents.clear();
        pointsLayer.rasterPointComponent = null;
        // JLayeredPane lays out nothing by itself, so every layer needs explicit bounds.
        pointsLayer.setSize(d);
        rasterLayer.setSize(d);
        gridLayer.setSize(d);
        cutAreaLayer.setSize(d);
        WCSwingUtils.setCommonSize(cutAreaLayer, d);
        WCSwingUtils.setCommonSize(gridLayer, d);
        WCSwingUtils.setCommonSize(pointsLayer, d);
        WCSwingUtils.setCommonSize(rasterLayer, d);
        WCSwingUtils.setCommonSize(this, d);
    }

    /**
     * Returns the image given to the last init call, or null if init has not run.
     */
    RenderedImage getRaster()
    {
        return buff;
    }

    public GridLayer getGrid()
    {
        return gridLayer;
    }

    public Dimension getPreferredSize()
    {
        return super.getPreferredSize();
    }

    /**
     * The viewport prefers the full size of the pane, as set through init or setTheSize.
     */
    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    /**
     * Snaps scrolling to multiples of maxUnitIncrement, which must not be zero. With 10 and a
     * position of 23, scrolling back moves 3 and forward moves 7; from 20, back moves a full 10.
     */
    public int getScrollableUnitIncrement(
        Rectangle visibleRect,
        int orientation,
        int direction)
    {
        int currentPosition = 0;
        if (orientation == SwingConstants.HORIZONTAL)
            currentPosition = visibleRect.x;
        else
            currentPosition = visibleRect.y;
        // newPosition is the distance back to the previous multiple of maxUnitIncrement; a result
        // of 0 means the position is already on a multiple, so a full step is taken instead.
        if (direction < 0)
        {
            int newPosition = currentPosition -
                (currentPosition / maxUnitIncrement)
                * maxUnitIncrement;
            return (newPosition == 0) ? maxUnitIncrement : newPosition;
        }
        else
            return ((currentPosition / maxUnitIncrement) + 1) *
                maxUnitIncrement - currentPosition;
    }

    /**
     * Scrolls one visible extent less one unit, so one unit of the previous view stays in sight.
     */
    public int getScrollableBlockIncrement(
        Rectangle visibleRect,
        int orientation,
        int direction)
    {
        // With a visible width of 400 and unit 10, one block scroll moves 390 pixels.
        if (orientation == SwingConstants.HORIZONTAL)
            return visibleRect.width - maxUnitIncrement;
        else
            return visibleRect.height - maxUnitIncrement;
    }

    /**
     * The raster keeps its own size, so the viewport shows scroll bars instead of stretching it.
     */
    public boolean getScrollableTracksViewportWidth()
    {
        return false;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return false;
    }

    public void setMaxUnitIncrement(int pixels)
    {
        maxUnitIncrement = pixels;
    }

    /**
     * Resizes the pane and all four layers like init does, but keeps buff and every marker as they
     * are.
     */
    void setTheSize(Dimension size)
    {
        setSize(size);
        cutAreaLayer.setSize(size);
        gridLayer.setSize(size);
        pointsLayer.setSize(size);
        rasterLayer.setSize(size);
        WCSwingUtils.setCommonSize(cutAreaLayer, size);
        WCSwingUtils.setCommonSize(gridLayer, size);
        WCSwingUtils.setCommonSize(pointsLayer, size);
        WCSwingUtils.setCommonSize(rasterLayer, size);
        WCSwingUtils.setCommonSize(this, size);
    }

    /**
     * Returns null when no marker was ever added for this point.
     */
    RasterPointComponent getRasterPointComponent(RasterPoint rp)
    {
        return pointsLayer.getRasterPointComponentByRasterPoint(rp);
    }

    /**
     * Returns only the markers currently in the layer; a deleted marker can still be in the lookup
     * list but is not in this array.
     */
    Component[] getComponentsOnPointsLayer()
    {
        return pointsLayer.getComponents();
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // Raster coordinates are scaled by getScaleCoeff as a percent and then shifted by half the
        // marker width so the marker is centred. With x = 200, scale 150 and width 10, the marker
        // goes to 295.
        if ((evt.getPropertyName() == "create"))
        {
            // The point travels in the event's old value; the marker is added to the lookup list
            // before it is placed, so later events can find it.
            RasterPointComponent rpc =
                new RasterPointComponent((RasterPoint)evt.getOldValue());
            pointsLayer.addRasterPointComponent(rpc);
            RasterPoint rp = rpc.getRasterPoint();
            rpc.setLocation(
                (int)((rp.getX()*rasterPanel.getScaleCoeff() / 100.d) -
                    (rpc.getWidth()/2)),
                (int)((rp.getY()*rasterPanel.getScaleCoeff() / 100.d) -
                    (rpc.getWidth()/2)));
            pointsLayer.repaint();
        }
        else if ((evt.getPropertyName() == "move_onraster"))
        {
            // The event's point already holds its new raster coordinates, so only the marker's
            // screen position is recomputed from them.
            RasterPoint rp = (RasterPoint)evt.getOldValue();
            RasterPointComponent rpc = this.getRasterPointComponent(rp);
            rpc.setLocation(
                (int)((rp.getX()*rasterPanel.getScaleCoeff() / 100.d) -
                    (rpc.getWidth()/2)),
                (int)((rp.getY()*rasterPanel.getScaleCoeff() / 100.d) -
                    (rpc.getWidth()/2)));
        }
        else if ((evt.getPropertyName() == "select_point"))
        {
            // A null old value means nothing is selected, so only a repaint happens.
            RasterPoint rp = null;
            if(evt.getOldValue() != null)
            {
                rp = (RasterPoint)evt.getOldValue();
                RasterPointComponent rpc = this.getRasterPointComponent(rp);
                // The shown area is taken as the scroll bar values for its origin and the whole
                // scroll pane size for its extent, all in scaled pixels.
                int x = rasterPanel.pictureScrollPane.
                    getHorizontalScrollBar().getValue();
                int y = rasterPanel.pictureScrollPane.
                    getVerticalScrollBar().getValue();
                Rectangle r =
                    new Rectangle(x, y, rasterPanel.pictureScrollPane.getWidth(),
                        rasterPanel.pictureScrollPane.getHeight());
                // Scrolls only when the point's scaled position lies outside the area the scroll
                // pane currently shows.
                if(!r.contains(new Point(
                    (int)((rp.getX()*rasterPanel.getScaleCoeff() / 100.d)),
                    (int)((rp.getY()*rasterPanel.getScaleCoeff() / 100.d)))))
                {
                    // The marker's top-left corner in scaled pixels, computed as in "create", is
                    // passed on so the panel can bring the point into view.
                    rasterPanel.positionOnScreen(
                        new Point(
                            (int)((rp.getX()*rasterPanel.getScaleCoeff() / 100.d) -
                                (rpc.getWidth()/2)),
                            (int)((rp.getY()*rasterPanel.getScaleCoeff() / 100.d) -
                                (rpc.getWidth()/2))));
                }
            }
            pointsLayer.repaint();
        }
        else if ((evt.getPropertyName() == "delete"))
        {
            RasterPoint rp = (RasterPoint)evt.getOldValue();
            // Removing from the layer leaves the marker in addedRasterPointComponents, and
            // "change_rmode" relies on this to find it again.
            pointsLayer.remove(this.getRasterPointComponent(rp));
            pointsLayer.repaint();
        }
        else if (evt.getPropertyName() == "change_rmode")
        {
            // The lookup below searches addedRasterPointComponents, which removeAll does not
            // clear, so the existing components are found again and re-added.
            pointsLayer.removeAll();
            // The new value is the list of points to show. Each point is matched to its marker by
            // identity, and the marker is placed at the current scale. Re-adding appends the same
            // component to the lookup list again; lookups still return it because the first match
            // is that same object.
            ArrayList<RasterPoint> a =
                (ArrayList<RasterPoint>)evt.getNewValue();
            for (int i = 0; i < a.size(); i++)
            {
                RasterPoint rp = a.get(i);
                RasterPointComponent rpc =
                    this.getRasterPointComponent(a.get(i));
                pointsLayer.addRasterPointComponent(rpc);
                rpc.setLocation(
                    (int)((rp.getX()*rasterPanel.getScaleCoeff() / 100.d) -
                        (rpc.getWidth()/2)),
                    (int)((rp.getY()*rasterPanel.getScaleCoeff() / 100.d) -
                        (rpc.getWidth()/2)));
            }
            pointsLayer.repaint();
        }
    }

    /**
     * The null layout keeps the positions set through setLocation, since no layout manager moves
     * the markers. The layer listens to its own mouse events.
     */
    class PointsLayer extends JPanel
        implements MouseMotionListener, MouseListener
    {

        /**
         * The marker grabbed by the last press. Any other mouse event except a drag clears it.
         */
        private RasterPointComponent rasterPointComponent = null;
        /**
         * Every marker added since the last init, in the order added; delete does not shrink it.
         */
        private ArrayList<RasterPointComponent> addedRasterPointComponents =
            new ArrayList<RasterPointComponent>();

        PointsLayer()
        {
            super();
            setLayout(null);
            this.setOpaque(false);
            this.addMouseMotionListener(this);
            this.addMouseListener(this);
            this.setFocusable(true);
        }

        void addRasterPointComponent(RasterPointComponent rpc)
        {
            addedRasterPointComponents.add(rpc);
            this.add(rpc);
        }

        RasterPointComponent getRasterPointComponent()
        {
            return rasterPointComponent;
        }

        /**
         * Matches by identity, not equals, and returns the first hit, or null when the point has
         * no marker.
         */
        RasterPointComponent getRasterPointComponentByRasterPoint(
            RasterPoint rp)
        {
            for (int i = 0; i < addedRasterPointComponents.size(); i++)
            {
                if (addedRasterPointComponents.get(i).
                    getRasterPoint() == rp)
                {
                    return addedRasterPointComponents.get(i);
                }
            }
            return null;
        }

        public void mousePressed(MouseEvent e)
        {
            prevPoint = new Point(e.getPoint());
            // Only Shift with the left button and no other modifier creates a point. The click is
            // divided by the scale to get raster pixels, so 300 at scale 150 gives 200, truncated
            // toward zero.
            if (e.getModifiers() == (InputEvent.SHIFT_MASK + InputEvent.BUTTON1_MASK))
            {
                double scaleCoeff = rasterPanel.getScaleCoeff() / 100.d;
                int x = (int)(e.getPoint().getX()/scaleCoeff);
                int y = (int)(e.getPoint().getY()/scaleCoeff);
                // The new point is created together with the current map centre taken from the
                // graph's map.
                @SuppressWarnings("deprecation")
                Coordinate coord =
                    Graph.it().getCPane().getMMap().getCenter();
                rasterController.createRasterPoint(x, y, coord);
                this.repaint();
            }
            else
            {
                // Any press that does not hit a marker clears the selection.
                Component c = getComponentAt(e.getPoint());
                if (c != null &&
                    c instanceof RasterPointComponent)
                {
                    rasterPointComponent = (RasterPointComponent)c;
                    rasterController.selectRasterPoint(
                        ((RasterPointComponent)c).getRasterPoint(), true);
                }
                else
                {
                    rasterController.selectRasterPoint(null, true);
                }
            }
        }

        private void repaintRasterPointComponents()
        {
            for (int i = 0; i < addedRasterPointComponents.size(); i++)
            {
                addedRasterPointComponents.get(i).repaint();
            }
        }

        public void mouseDragged(MouseEvent e)
        {
            // Set only by a press on a marker and cleared by every other mouse event, so only a
            // drag that starts on a marker moves it.
            if (rasterPointComponent != null)
            {
                // The drag position is turned into raster pixels the same way as a Shift-click, so
                // at scale 200 a drag to 150 moves the point to 75.
                double scaleCoeff = rasterPanel.getScaleCoeff() / 100.d;
                int x = (int)(e.getPoint().getX()/scaleCoeff);
                int y = (int)(e.getPoint().getY()/scaleCoeff);
                rasterController.moveRasterPointOnRaster(
                    rasterPointComponent.getRasterPoint(), x, y);
                JViewport view =
                    rasterPanel.pictureScrollPane.getViewport();
                Rectangle visibleRect = getVisibleRect();
                int offsetX = 0;
                int offsetY = 0;
                // Within about 10 pixels of the visible edge the view scrolls 10 pixels that way
                // while the marker is dragged.
                if (e.getX() + 11 >= visibleRect.x + visibleRect.width)
                    offsetX = 10;
                else if (e.getX() <= visibleRect.x + 10)
                    offsetX = -10;
                if (e.getY() + 11 >= visibleRect.y + visibleRect.height)
                    offsetY = 10;
                else if (e.getY() <= visibleRect.y + 10)
                    offsetY = -10;
                if (offsetX != 0 || offsetY != 0)
                {
                    // JViewport.scrollRectToVisible takes a rectangle relative to the view
                    // position, so that position is subtracted. With the view at x 100 and offsetX
                    // 10, the rectangle starts at 10 and the view moves 10 pixels right.
                    view.scrollRectToVisible(
                        new Rectangle(
                            (int)(visibleRect.getX() + offsetX -
                                view.getViewPosition().getX()),
                            (int)(visibleRect.getY() + offsetY -
                                view.getViewPosition().getY()),
                            (int)visibleRect.getWidth(),
                            (int)visibleRect.getHeight()));
                }
                cutAreaLayer.repaint();
            }
            else if (e.getModifiers() == InputEvent.BUTTON3_MASK)
            {
                setRootPaneCursor(1);
                // dx is positive when the mouse moves left of the press point: a press at 100 and
                // a drag to 80 give dx 20.
                int dx = prevPoint.x - e.getX();
                int dy = prevPoint.y - e.getY();
                rasterPanel.moveBy(dx, dy);
            }
        }

        // 1 = hand, 2 = aim, anything else = default cursor
        private void setRootPaneCursor(int cur)
        {
            // Walks up the parents to the enclosing root pane so the cursor covers the whole
            // window; outside a root pane nothing changes.
            Component c = (Component)this;
            do
            {
                c = c.getParent();
            }
            while (c != null && !(c instanceof JRootPane));
            if (c != null)
                switch(cur)
                {
                    case 1:
                        ((JComponent)c).setCursor(HAND_CURSOR);
                        break;
                    case 2:
                        ((JComponent)c).setCursor(AIM_CURSOR);
                        break;
                    default:
                        ((JComponent)c).setCursor(DEFAULT_CURSOR);
                        break;
                }
        }

        public void mouseMoved(MouseEvent e)
        {
            // Clearing here stops a later drag from moving a marker that was grabbed by an earlier
            // press.
            rasterPointComponent = null;
        }

        public void mouseClicked(MouseEvent e)
        {
            rasterPointComponent = null;
        }

        public void mouseReleased(MouseEvent e)
        {
            // Ends both panning and marker dragging and switches back to the aim cursor.
            setRootPaneCursor(2);
            rasterPointComponent = null;
            prevPoint = null;
        }

        public void mouseEntered(MouseEvent e)
        {
            setRootPaneCursor(2);
            rasterPointComponent = null;
        }

        public void mouseExited(MouseEvent e)
        {
            // Any value other than 1 or 2 gives the default cursor when the mouse leaves the
            // layer.
            setRootPaneCursor(-1);
            rasterPointComponent = null;
        }
    }

    class RasterLayer extends JPanel
    {
        RasterLayer()
        {
            super();
            setLayout(new GridLayout(1,1));
        }

        /**
         * Crops the scaled image to the clip bounds and draws it at the clip origin, so only the
         * repainted area is converted to a BufferedImage.
         */
        public void paintComponent(Graphics g)
        {
            // Layer coordinates are used directly as pixel coordinates in the scaled image, so the
            // crop at the clip origin matches what this area of the layer should show.
            Rectangle r = g.getClipBounds();
            PlanarImage pi = (PlanarImage)GPImageRenderer.cropImage(
                rasterPanel.getScaledRenderedImage(), r.getMinX(),
                r.getMinY(), r.getWidth(), r.getHeight());
            // JAI copies just the cropped area into a BufferedImage, which is drawn back at the
            // clip origin by the translate transform.
            BufferedImage img = pi.getAsBufferedImage();
            ((Graphics2D)g).drawRenderedImage(img,
                AffineTransform.getTranslateInstance(
                    r.getMinX(), r.getMinY()));
        }
    }

}
