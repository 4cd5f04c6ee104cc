/*
 * Swing panel that puts a raster table above a scrollable raster view in a vertical split and
 * handles zooming and scrolling of that view. Zoom state is kept in two fields: scaleCoef, a
 * percentage, and realCoef, the factor derived from it. Callers, including the zoom menu listener,
 * set scaleCoef first and then call zoom(). zoom2() instead steps the percentage by 10 itself.
 * Both methods rescale the raster image, resize the scrollable raster, move every point marker to
 * its scaled position and adjust the viewport. The zoom label opens an EditableMenu of preset
 * percentages whose listener drives these methods.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicrender.objectrenderer.GPImageRenderer;
import com.galsavex.wc.swing.EditableMenu;
import com.galsavex.wc.util.format.ScaleFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.RenderedImage;
import java.text.FieldPosition;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.text.InternationalFormatter;

class RasterPanel extends JPanel implements ItemListener {

    /**
     * Toggle labelled "cm", selected at start; its item events go to this panel's
     * itemStateChanged.
     */
    private final JToggleButton isMetric;

    private final ScrollableRaster scrollableRaster;

    final JScrollPane pictureScrollPane;

    /**
     * Image from init or from the last zoom rescale; it stays null until one of them supplies an
     * image.
     */
    private RenderedImage scaledRenderedImage = null;

    private final JTable rasterTable;

    private EditableMenu editMenu = null;

    private RasteringActions rasteringActions = null;

    /**
     * Base width and height taken in init; zoom2 multiplies these by realCoef to size the raster,
     * while zoom sizes it from the rescaled image instead.
     */
    private int[] widthHeight = new int[2];

    /**
     * Zoom as a percentage; setScaleCoeff only stores it, and realCoef follows only when zoom or
     * zoom2 runs.
     */
    private int scaleCoef = 100;

    void setScaleCoeff(final int scaleCoef) {
        this.scaleCoef = scaleCoef;
    }

    int getScaleCoeff() {
        return this.scaleCoef;
    }

    /**
     * Scale factor of the current view, scaleCoef / 100 as of the last zoom or zoom2; zoom divides
     * by the old value before replacing it.
     */
    private double realCoef = 1;

    /**
     * Custom cursors built once per class from classpath images; the Point is the click hotspot
     * inside the image.
     */
    private static final Cursor SCALE_IN_CUR = Toolkit
            .getDefaultToolkit()
            .createCustomCursor(
                    new ImageIcon(RasterPanel.class
                            .getResource("/pictures/cursor/zoomin.gif"))
                            .getImage(), new Point(8, 8), "SCALE_IN_CUR");

    private static final Cursor SCALE_OUT_CUR = Toolkit
            .getDefaultToolkit()
            .createCustomCursor(
                    new ImageIcon(RasterPanel.class
                            .getResource("/pictures/cursor/zoomout.gif"))
                            .getImage(), new Point(8, 8), "SCALE_OUT_CUR");
    private static final Cursor NAVIGATE_CUR = Toolkit
            .getDefaultToolkit()
            .createCustomCursor(
                    new ImageIcon(RasterPanel.class
                            .getResource("/pictures/cursor/hand.gif"))
                            .getImage(), new Point(9, 9), "NAVIGATE_CUR");

    /**
     * The scrollable raster is built with both the controller and this panel, and it is registered
     * for property changes on the model so it can follow model updates.
     */
    RasterPanel(final RasterModel rasterModel,
            final RasterController rasterController,
            final RasterTable rasterTable) {
        this.rasterTable = rasterTable;
        setLayout(new BorderLayout());
        isMetric = new JToggleButton("cm", true);
        isMetric.setFont(new Font("SansSerif", Font.PLAIN, 11));
        isMetric.setMargin(new Insets(2, 2, 2, 2));
        isMetric.addItemListener(this);
        isMetric.setFocusPainted(false);

        scrollableRaster = new ScrollableRaster(rasterController, this);
        rasterModel.addPropertyChangeListener(scrollableRaster);
        pictureScrollPane = new JScrollPane(scrollableRaster);
        pictureScrollPane.setPreferredSize(new Dimension(450, 400));
        pictureScrollPane.setViewportBorder(BorderFactory
                .createLineBorder(Color.black));
        // The table's scroll pane goes in the upper half of the split and the picture view in the
        // lower half.
        add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, rasterTable
                .getScrollPane(), pictureScrollPane), BorderLayout.CENTER);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // getZoomMenu creates zoomMenu here, so the setValue call on the next line finds a
        // non-null menu; editMenu and zoomMenu then refer to the same menu.
        this.editMenu = getZoomMenu();
        this.zoomMenu.setValue(String.valueOf(scaleCoef));
    }

    /**
     * With no image, a 320 by 480 base size is used, so zoom2 still has a size to scale.
     */
    public void init(final RenderedImage scaledRenderedImage) {
        if (scaledRenderedImage != null) {
            this.widthHeight[0] = scaledRenderedImage.getWidth();
            this.widthHeight[1] = scaledRenderedImage.getHeight();
        } else {
            this.widthHeight[0] = 320;
            this.widthHeight[1] = 480;
        }
        this.scaledRenderedImage = scaledRenderedImage;

        scrollableRaster.init(scaledRenderedImage);

    }

    void setRasteringActions(final RasteringActions rasteringActions) {
        this.rasteringActions = rasteringActions;
    }

    public Dimension getViewportSize() {
        return pictureScrollPane.getViewport().getExtentSize();
    }

    public double getRealCoef() {
        return this.realCoef;
    }

    public GridLayer getGridLayer() {
        return scrollableRaster.getGrid();
    }

    private void setTheComboScaleValue() {
    }

    public void moveTo(final Point zoomedPoint) {
        pictureScrollPane.getViewport().setViewPosition(zoomedPoint);

    }

    /**
     * One rectangle reused by every moveBy call; its bounds are overwritten each time.
     */
    private Rectangle sRect = new Rectangle();

    /**
     * Asks the viewport to show a view-sized rectangle placed at the given offsets.
     */
    public void moveBy(int deltaX, int deltaY) {

        sRect.setBounds(deltaX, deltaY,
                pictureScrollPane.getViewport().getViewRect().width,
                pictureScrollPane.getViewport().getViewRect().height);
        pictureScrollPane.getViewport().scrollRectToVisible(sRect);
    }

    public void zoom() {
        try {
            final Rectangle viewRect = pictureScrollPane.getViewport()
                    .getViewRect();
            final double centerX = viewRect.getX() + viewRect.getWidth() / 2.0;
            final double centerY = viewRect.getY() + viewRect.getHeight() / 2.0;
            // The viewport centre is converted back to unscaled raster units with the old factor.
            // For example, a view at x 100 with width 400 has centre 300, which is 300 at factor
            // 1.0.
            final double centerXlog = centerX / this.realCoef;
            final double centerYlog = centerY / this.realCoef;
            // The new factor comes from the scaleCoef the caller has just set, e.g. 200 gives 2.0.
            this.realCoef = ((double) scaleCoef) / 100;

            // The raster is rescaled from the scrollable raster's source image, not from the last
            // scaled image, so repeated zooms do not compound.
            this.scaledRenderedImage = GPImageRenderer.scaleImage(
                    scrollableRaster.getRaster(), (float) this.realCoef,
                    (float) this.realCoef, 0);
            getScrollableRaster().setTheSize(
                    new Dimension(this.scaledRenderedImage.getWidth(),
                            this.scaledRenderedImage.getHeight()));

            final double centerXnew = centerXlog * this.realCoef;
            final double centerYnew = centerYlog * this.realCoef;

            // Every component on the points layer is assumed to be a RasterPointComponent. Each
            // one is centred on its scaled raster point: a point at (50, 40) with factor 2.0 and a
            // 17 by 17 marker lands at (91, 71) after truncation.
            final Component[] cmps = getScrollableRaster()
                    .getComponentsOnPointsLayer();
            for (int i = 0; i < cmps.length; i++) {
                final RasterPointComponent cmp = (RasterPointComponent) cmps[i];
                cmp.setLocation((int) (cmp.getRasterPoint().x
                        * this.realCoef - cmp.getWidth() / 2.), (int) (cmp
                        .getRasterPoint().y
                        * this.realCoef - cmp.getHeight() / 2.));
            }

            // Keeps the same logical point centred. In the example, 300 times 2.0 is 600, and
            // subtracting half the 400 width gives a view x of 400.
            pictureScrollPane.getViewport().setViewPosition(
                    new Point((int) (centerXnew - viewRect.getWidth() / 2.0),
                            (int) (centerYnew - viewRect.getHeight() / 2.0)));

            pictureScrollPane.revalidate();
            this.zoomMenu.setValue(String.valueOf(scaleCoef));
        } catch (final Exception e) {
            if (scaleCoef == 13) {
                return;
            }
            setScaleCoeff(13);
            JOptionPane
                    .showMessageDialog(
                            JOptionPane.getFrameForComponent(this),
                            "Выбран слишком мелкий масштаб. \r\nДальнейшее уменьшение невозможно",
                            "Внимание!", JOptionPane.WARNING_MESSAGE);
            zoom();
            getLblZoom().setText(scaleCoef + "%");
            this.zoomMenu.setValue(String.valueOf(scaleCoef));
        }

    }

    /**
     * Steps the zoom by 10 percentage points. Zooming out is refused when half the viewport height
     * or width already exceeds the scaled image, unless scaleCoef is exactly 110. It is also
     * refused at 10 or below.
     */
    public void zoom2(final boolean scaleIn) {
        if ((!scaleIn)
                && (scaleCoef != 110)
                && (scaledRenderedImage != null)
                &&
                ((((pictureScrollPane.getViewport().getViewRect().getHeight() / 2.)) > (scaledRenderedImage
                        .getHeight())) || (((pictureScrollPane.getViewport()
                        .getViewRect().getWidth() / 2.)) > (scaledRenderedImage
                        .getWidth())))) {
            return;
        }
        if ((!scaleIn) && (scaleCoef <= 10)) {
            return;
        }
        // The step is applied first and realCoef is recomputed from it. For example, 100 becomes
        // 110 and 1.1, which turns a 320 by 480 base into 352 by 528.
        setScaleCoeff(scaleIn ? scaleCoef + 10 : scaleCoef - 10);
        this.realCoef = ((double) scaleCoef) / 100;
        final double xPositon = pictureScrollPane.getHorizontalScrollBar()
                .getValue();
        final double yPositon = pictureScrollPane.getVerticalScrollBar()
                .getValue();
        final int w = (int) (this.widthHeight[0] * this.realCoef);
        final int h = (int) (this.widthHeight[1] * this.realCoef);
        getScrollableRaster().setTheSize(new Dimension(w, h));
        final Component[] cmps = getScrollableRaster()
                .getComponentsOnPointsLayer();
        for (int i = 0; i < cmps.length; i++) {
            final RasterPointComponent cmp = (RasterPointComponent) cmps[i];
            cmp.setLocation((int) (cmp.getRasterPoint().x * this.realCoef - cmp
                    .getWidth() / 2.), (int) (cmp.getRasterPoint().y
                    * this.realCoef - cmp.getHeight() / 2.));
        }
        // The scroll positions are scaled by a fixed 1.1 or 0.9, not by the actual ratio between
        // the old and new factor; the scroll bar's range limits the result.
        pictureScrollPane.getHorizontalScrollBar().setValue(
                (int) (xPositon * (scaleIn ? 1.1 : 0.9)));
        pictureScrollPane.getVerticalScrollBar().setValue(
                (int) (yPositon * (scaleIn ? 1.1 : 0.9)));

        // The scaled image is rebuilt after layout and scrolling, so getScaledRenderedImage
        // matches the new factor only once this step has run.
        this.scaledRenderedImage = GPImageRenderer.scaleImage(scrollableRaster
                .getRaster(), (float) this.realCoef, (float) this.realCoef,
                0);

        revalidate();
    }

    /**
     * Centres the view on the given point by putting each scroll bar at the point minus half the
     * visible size; the scroll bar model keeps values near the edges within its range.
     */
    void positionOnScreen(final Point rotateMaxPoint) {
        final Rectangle viewRect = pictureScrollPane.getViewport().getViewRect();

        pictureScrollPane.getHorizontalScrollBar().setValue(
                (rotateMaxPoint.x - viewRect.width / 2));
        pictureScrollPane.getVerticalScrollBar().setValue(
                (rotateMaxPoint.y - viewRect.height / 2));

    }

    public ScrollableRaster getScrollableRaster() {
        return scrollableRaster;
    }

    public RenderedImage getScaledRenderedImage() {
        return scaledRenderedImage;
    }

    public void itemStateChanged(final ItemEvent e) {
    }

    private class SCJLabel extends JLabel {
        SCJLabel() {
            super();
        }

        SCJLabel(final String text, final int horizontalAligment) {
            super(text, horizontalAligment);
        }

        /**
         * Tooltips appear at a fixed offset from the label instead of under the mouse pointer.
         */
        public Point getToolTipLocation(final MouseEvent event) {
            return new Point(8, -12);
        }
    }

    /**
     * Fixed 80 by 18 size used as the zoom label's minimum, maximum and preferred size.
     */
    private Dimension dim4zoomLbl = new Dimension(80, 18);
    private Border defaultBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(
                    0, 4, 0, 4));

    private JLabel lblZoom = null;

    private MouseAdapter zoomAdapter;

    /**
     * The label and its mouse listener are created only on the first call. Size, border and
     * tooltip are reapplied on every call. A press on an enabled label opens the zoom menu just
     * below it.
     */
    protected JLabel getLblZoom() {
        if (this.lblZoom == null) {
            this.lblZoom = new SCJLabel(" ", SwingConstants.CENTER);
            zoomAdapter = new MouseAdapter() {
                public void mousePressed(final MouseEvent me) {
                    if (lblZoom.isEnabled()) {
                        getZoomMenu().show(lblZoom, 0, lblZoom.getHeight());
                    }
                }
            };
            lblZoom.addMouseListener(zoomAdapter);
        }

        this.lblZoom
                .setMinimumSize(this.dim4zoomLbl);
        this.lblZoom
                .setMaximumSize(this.dim4zoomLbl);
        this.lblZoom
                .setPreferredSize(this.dim4zoomLbl);
        this.lblZoom.setBorder(defaultBorder);
        this.lblZoom.setToolTipText("Нажмите для выбора масштаба");

        return this.lblZoom;
    }

    private EditableMenu zoomMenu = null;

    private ZoomChangeActionListener zoomChangeListener;

    /**
     * Lazily builds the menu from the preset percentages, the special "fit all" entry, a formatter
     * and the zoom listener. Later calls return the same instance.
     */
    protected EditableMenu getZoomMenu() {
        if (this.zoomMenu == null) {
            zoomChangeListener = new ZoomChangeActionListener();

            this.zoomMenu = new EditableMenu(getZoomValues(),
                    getZoomSpecValues(), new InternationalFormatter(
                            getScaleFormatter()), zoomChangeListener
                    , null);

        }

        return this.zoomMenu;
    }

    private ScaleFormat scaleFormat = null;

    class ScalesBoxItemListener implements ItemListener {
        public void itemStateChanged(
                final ItemEvent e) {
        }
    }

    private ScaleFormat getScaleFormatter() {
        if (this.scaleFormat == null) {
            this.scaleFormat = new TempScaleFormat();
        }
        return this.scaleFormat;
    }

    /**
     * Formats a value by appending its string form unchanged, so menu values show as plain
     * numbers.
     */
    class TempScaleFormat extends ScaleFormat {
        public StringBuffer format(final Object o,
                final StringBuffer buffer, final FieldPosition pos) {
            return buffer.append(o);
        }
    }

    /**
     * A menu value of 0 is reserved for the fit-all entry, and the listener turns it into the
     * zoom-all action.
     */
    private Object[][] getZoomSpecValues() {
        return new Object[][] {
                new Object[] {
                        new Integer(0),
                        Graph.it()
                                .getResourceBundle()
                                .getString("graph.res.fit_all_in_window") } };
    }

    /**
     * Preset percentages shown in the menu; the listener maps each one to an internal scaleCoef 10
     * higher.
     */
    String[] scales = {"400", "200", "100", "50", "25", "12", "6", "3"};

    private Object[] getZoomValues() {
        return scales;
    }

    class ZoomChangeActionListener implements ActionListener {
        /**
         * The chosen value may be a String from a preset or a Number from the editor; a
         * non-numeric string makes parseInt throw.
         */
        public void actionPerformed(final ActionEvent e) {

            int index = -1;
            final Object value = ((EditableMenu) e.getSource()).getValue();
            final int zoomType;
            if (value instanceof String) {
                zoomType = Integer.parseInt((String) value);
            } else {
                zoomType = ((Number) value).intValue();
            }

            // Zero runs the zoom-all action, which relies on setRasteringActions having been
            // called. The menu is then reset to the resulting scaleCoef.
            if (zoomType == 0) {
                rasteringActions.getZoomAllAction().actionPerformed(null);
                zoomMenu.setValue(String.valueOf(scaleCoef));

            } else if (scaleCoef != zoomType) {
                // Each preset n is stored as scaleCoef n + 10, e.g. 50 becomes 60 and 400 becomes
                // 410, before zoom runs.
                switch (zoomType) {
                case 3:
                    setScaleCoeff(13);
                    zoom();
                    break;
                case 6:
                    setScaleCoeff(16);
                    zoom();
                    break;
                case 12:
                    setScaleCoeff(22);
                    zoom();
                    break;
                case 25:
                    setScaleCoeff(35);
                    zoom();
                    break;
                case 50:
                    setScaleCoeff(60);
                    zoom();
                    break;
                case 100:
                    setScaleCoeff(110);
                    zoom();
                    break;
                case 200:
                    setScaleCoeff(210);
                    zoom();
                    break;
                case 400:
                    setScaleCoeff(410);
                    zoom();
                    break;
                default:
                    // Typed values above 3 and below one million get the same +10 shift; any other
                    // value leaves the zoom unchanged.
                    if ((zoomType > 3) && (zoomType < 1000000)) {
                        setScaleCoeff(zoomType + 10);
                        zoom();
                    }
                }
            }

            // The label always shows the internal coefficient, e.g. "110%" after choosing 100, and
            // focus returns to the panel.
            getLblZoom().setText(scaleCoef + "%");

            RasterPanel.this.requestFocus();
        }

    }
}
