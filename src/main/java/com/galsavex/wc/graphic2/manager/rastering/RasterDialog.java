/*
 * Binds a raster image to map coordinates: reference points pair a pixel position with a map
 * coordinate, optional cut points outline part of the raster, and confirming warps the image and
 * writes it to a new file. createGui wires one model, controller, table, panel and action set
 * together, and the model notifies the actions, the contour and the panel refresher through
 * property changes. work must run before the dialog is used, since it loads the raster, resets the
 * model, restores earlier points and shows the window. okAction checks the point counts and hands
 * the derived arrays to RasterSaver, escapeAction undoes the session, and calcError stores each
 * point's fit residual.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.swing.Arrow;
import com.galsavex.wc.swing.EditableMenu;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.WCSwingUtils;
import com.galsavex.wc.swing.action.ActionGroup;
import com.galsavex.wc.swing.action.PopupAction;
import com.galsavex.wc.swing.action.PressedButton;
import com.galsavex.wc.swing.component.HideContainer;
import com.galsavex.wc.swing.component.PopupButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.media.jai.WarpPolynomial;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Listens to its own window and key events: window events publish the model to Graph, and key
 * events scroll, zoom or delete.
 */
public class RasterDialog extends EscapeDialogExt   implements WindowListener, KeyListener {
    private GraphicPanel gp;
    private String imgPath;

    private RasterModel rasterModel;
    private RasterController rasterController;

    private RasterContour rasterContour;
    private RasterPanel rasterPanel;
    private JToolBar toolbar;
    private RasteringActions rasteringActions;
    private RasterTable rasterTable;


    /**
     * Copies of the reference and cut points taken when an existing binding is reopened; a
     * non-null backRasterPoints is what makes escapeAction restore instead of asking to discard.
     */
    private List<RasterPoint> backRasterPoints = null, backSwapRasterPoints = null;
    /**
     * Clone of the selected contour taken in work, re-added by escapeAction so cancelling puts
     * back the image that was there before.
     */
    private GPImage gpImage = null;
    /**
     * When set, windowClosed leaves Graph's rasterModel untouched.
     */
    public boolean isGraphClosed = false;


    EditableMenu zoomMenu = null;
    /**
     * Pixel size of the loaded raster, used by calcError to scale the polynomial fit.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * English locale keeps the decimal separator a point whatever the system locale is; work sets
     * grouping and fraction digits before handing it to the table.
     */
    private NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
    
    /**
     * Registered as a model listener in createGui, and told which GraphicPanel to refresh only in
     * work.
     */
    private GraphicPanelFreshner gpFreshner = new GraphicPanelFreshner();
    /**
     * Built lazily by fileDialog on first use and reused afterwards, so the last folder and filter
     * carry over between saves.
     */
    private JFileChooser fileChooser;
    private FileFilters.ExtensionFileFilter tiffFilter, bmpFilter, pngFilter;

    public RasterDialog(JFrame ow) {
        super(ow, "Привязка растров", false, 1);
        createGui();
    }

    private void createGui() {
        // The controller and model refer to each other, so the controller is made first, passed to
        // the model, and then given the model back.
        rasterController = new RasterController(this);
        rasterModel = new RasterModel(rasterController);
        rasterController.setRasterModel(rasterModel);

        rasterTable = new RasterTable(rasterModel, rasterController);
        rasterPanel = new RasterPanel(rasterModel, rasterController, rasterTable);

        // The actions must exist before givToolBar runs below, because every toolbar button is
        // built from one of them.
        rasteringActions = new RasteringActions(this, rasterPanel, rasterModel, rasterController);
        rasterPanel.setRasteringActions(rasteringActions);
        // Each of these three listeners reacts to model property changes, so mode and point
        // changes reach the buttons, the drawn contour and the main graphic panel without direct
        // calls.
        rasterModel.addPropertyChangeListener(rasteringActions);

        rasterContour = new RasterContour();
        rasterModel.addPropertyChangeListener(rasterContour);


        rasterModel.addPropertyChangeListener(gpFreshner);

        //информация о системах координат
        CoordinateSystemInfoPanel csInfoPanel = new CoordinateSystemInfoPanel();

        // Wraps the coordinate-system sketch in a collapsible container, passed false so it starts
        // in that state.
        HideContainer infoHider = WCSwingUtils.givHider(new Component[]{csInfoPanel},
                new String[]{"Системы координат"}, new boolean[]{false}, this,
                new Insets(12, 10, 10, 10));
        JPanel wrappPictPanel = new JPanel(new BorderLayout());
        wrappPictPanel.add(toolbar = givToolBar(), BorderLayout.NORTH);
        wrappPictPanel.add(rasterPanel, BorderLayout.CENTER);
        wrappPictPanel.add(infoHider, BorderLayout.SOUTH);
        add(wrappPictPanel, BorderLayout.CENTER);


        addWindowListener(this);

        // The glass pane is shown but made non-opaque, so it covers the dialog without hiding what
        // is painted below it.
        getGlassPane().setVisible(true);
        ((JPanel) getGlassPane()).setOpaque(false);
        // Key listening together with a focusable dialog lets keyPressed receive arrow, Delete and
        // keypad keys; windowActivated requests focus for the same reason.
        addKeyListener(this);
        setFocusable(true);
        ((JComponent) getContentPane()).registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                System.out.print("hurray!!!");
            }
        },
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // Packing first gives the dialog its size, which setLocationRelativeTo needs to center it
        // over the owner.
        pack();
        
        setLocationRelativeTo(getParent());
    }

    /**
     * Resets the dialog for one raster and shows it; a non-null rastPoints means an existing
     * binding is being edited, and its points and cut points are loaded back into the model.
     */
    public void work(final GraphicPanel gp, RenderedImage raster, String imgPath, final ArrayList<RasterPoint> rastPoints, final ArrayList<RasterPoint> swappedRastPoints) {
        // The clone is taken before anything else changes the selected contour, so it holds the
        // state to return to on cancel.
        if (rastPoints != null)
            gpImage = (GPImage) gp.getCurGraphObj().getGOState().getSelectedContour().clone();
        
        this.gp = gp;
        this.imgPath = imgPath;
        this.imageWidth = raster.getWidth();
        this.imageHeight = raster.getHeight();
        backRasterPoints = null;
        backSwapRasterPoints = null;
        rasterContour.clearPoints();
        rasterModel.setRaster(raster);
        // The model and panel both receive the raster, and the old contour points and backups are
        // cleared so nothing from a previous session survives.
        rasterPanel.init(raster);

        // The active layer's value sets the digits shown for coordinates, both in the table format
        // and in the model; for example 2 shows 3.14159 as 3.14.
        int pat = gp.getMMap().getActiveLayer().getPat();
        // установить счетчик точности
        nf.setGroupingUsed(false);
        nf.setMinimumFractionDigits(pat);
        nf.setMaximumFractionDigits(pat);
        this.rasterModel.setPat(pat);

        // Earlier reference points, the selection and cut points are emptied before any are
        // loaded, so a new raster starts with none.
        rasterModel.rasterPoints.clear();
        rasterModel.setSelectedRasterPoint(null);
        rasterModel.getSwapRasterPoints().clear();

        rasterTable.setNumberFormat(nf);

        gpFreshner.setGraphicPanel(gp);
        //создание полигона на всю графику
        gp.getObjectEditor().createNewGPPointsForRaster(rasterContour);


        rasterModel.setRasterMode(1);

        if (rastPoints != null) {
            // Point loading is deferred to a later turn of the event thread, so it runs after the
            // dialog is shown and the model has finished resetting; the table refresh and redraw
            // below therefore run before the points arrive.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // Сохраняем точки привязки для возможности отказа от редактирования
                    backRasterPoints = new ArrayList<RasterPoint>(rastPoints.size());
                    // Fresh lists replace the model's ones, and createRasterPoint adds each point
                    // again from its pixel position and coordinate.
                    rasterModel.rasterPoints = new ArrayList<RasterPoint>();
                    rasterModel.swapRasterPoints = new ArrayList<RasterPoint>();
                    rasterModel.setSwapRasterPoints(swappedRastPoints);
                    for (int i = 0; i < rastPoints.size(); i++) {
                        RasterPoint rp = rastPoints.get(i);
                        backRasterPoints.add(new RasterPoint(rp.getName(), rp.x, rp.y, rp.getCoord(), rasterController));
                        rasterModel.createRasterPoint(rp.x, rp.y, rp.getCoord());                        
                    }
                    
                    if (swappedRastPoints != null) {
                        // Сохраняем точки обрезки растра для возможности отказа от редактирования
                        backSwapRasterPoints = new ArrayList<RasterPoint>(swappedRastPoints.size());
                        for (int i = 0; i < swappedRastPoints.size(); i++) {
                            RasterPoint rp = swappedRastPoints.get(i);
                            backSwapRasterPoints.add(new RasterPoint(rp.getName(), rp.x, rp.y, rp.getCoord(), rasterController));
                        }
                    }
                }
            });
             
            // The cut points are set here at once as well, so the table structure refresh and the
            // redraw see them before the deferred loading runs.
            rasterModel.setSwapRasterPoints(swappedRastPoints);
            ((AbstractTableModel) rasterTable.getModel()).fireTableStructureChanged();
            gp.draw(3);
        }

        // Every session opens at 100 percent zoom, and the label shows the same value as text.
        rasterPanel.setScaleCoeff(100);
        rasterPanel.getLblZoom().setText(rasterPanel.getScaleCoeff() + "%");
        setVisible(true);
    }

    /**
     * Arrow keys move the picture's scroll bars by the configured sensitivity, up and left
     * subtracting and down and right adding; Delete and the keypad plus and minus run their action
     * only while it is enabled.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_UP) {
            JScrollBar scrollBar = rasterPanel.pictureScrollPane.getVerticalScrollBar();
            int curvalue = scrollBar.getValue();
            scrollBar.setValue(curvalue - Graph.it().getGen().scrollSensitivity);
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            JScrollBar scrollBar = rasterPanel.pictureScrollPane.getHorizontalScrollBar();
            int curvalue = scrollBar.getValue();
            scrollBar.setValue(curvalue - Graph.it().getGen().scrollSensitivity);
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            JScrollBar scrollBar = rasterPanel.pictureScrollPane.getVerticalScrollBar();
            int curvalue = scrollBar.getValue();
            scrollBar.setValue(curvalue + Graph.it().getGen().scrollSensitivity);
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            JScrollBar scrollBar = rasterPanel.pictureScrollPane.getHorizontalScrollBar();
            int curvalue = scrollBar.getValue();
            scrollBar.setValue(curvalue + Graph.it().getGen().scrollSensitivity);
        } else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            if (rasteringActions.getDeleteAction().isEnabled()) {
                rasteringActions.getDeleteAction().actionPerformed(null);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_ADD) {
            if (rasteringActions.getZoomInAction().isEnabled()) {
                rasteringActions.getZoomInAction().actionPerformed(null);
            }
        } else if (e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
            if (rasteringActions.getZoomOutAction().isEnabled()) {
                rasteringActions.getZoomOutAction().actionPerformed(null);
            }
        }
        // Each key press is consumed, including keys not handled above, so none of them travel
        // further.
        e.consume();
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public RasterModel getRasterModel() {
        return rasterModel;
    }

    private JToolBar givToolBar() {
        JToolBar tBar = new JToolBar(JToolBar.HORIZONTAL);
        tBar.add(WCSwingUtils.initCommonToolbarButton(rasteringActions.getLoadCoordsAction()));
        tBar.add(WCSwingUtils.initCommonToolbarButton(rasteringActions.getSaveCoordsAction()));
        tBar.add(WCSwingUtils.initCommonToolbarButton(rasteringActions.getZoomInAction()));
        tBar.add(WCSwingUtils.initCommonToolbarButton(rasteringActions.getZoomOutAction()));
        tBar.add(rasterPanel.getLblZoom());
        tBar.add(WCSwingUtils.initCommonToolbarButton(rasteringActions.getZoomAllAction()));
        tBar.add(WCSwingUtils.initCommonToolbarButton(rasteringActions.getDeleteAction()));
        tBar.add(WCSwingUtils.initCommonToolbarJToggleButton(rasteringActions.getWatchMoveAction()));
        // The warp popup offers polynomial, perspective and grid warps; the button starts on the
        // polynomial action and becomes the warp type action's view.
        JPopupMenu menuWarp = new JPopupMenu();
        menuWarp.add(rasteringActions.getPolynomWarpAction());
        menuWarp.add(rasteringActions.getPerspectiveWarpAction());
        menuWarp.add(rasteringActions.getGridWarpAction());
        PopupButton pb = new PopupButton(rasteringActions.getPolynomWarpAction(),null);
        pb.setPopupMenu(menuWarp);
        ((PopupAction)rasteringActions.getWarpTypeAction()).setView(pb);
        tBar.add(pb);
        tBar.add(new JSeparator(JSeparator.VERTICAL));
        PressedButton mainBtn = WCSwingUtils.initCommonToolbarButton(rasteringActions.getMainModeAction());
        tBar.add(mainBtn);
        tBar.add(WCSwingUtils.initCommonToolbarButton(rasteringActions.getCutRasterAction()));

        // The main mode and cut raster actions are placed in one action group, and the main mode
        // button starts selected.
        ActionGroup actGroup = new ActionGroup();
        actGroup.addPressedAction(rasteringActions.getMainModeAction());
        actGroup.addPressedAction(rasteringActions.getCutRasterAction());
        //и сразу основной режим
        mainBtn.setSelected(true);

        tBar.setFloatable(false);
        return tBar;
    }

    JToolBar getToolBar() {
        return toolbar;
    }

    /**
     * Confirming first leaves cut mode, then requires at least three reference points and either
     * no cut points or at least three; for example one cut point asks for two more.
     */
    protected void okAction(ActionEvent ae) {
        if (rasterModel.getRasterMode() == 2) {
            rasterModel.setRasterMode(1);
        }
        if (rasterModel.getRasterPoints().size() < 3) {
            JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(getContentPane()),
                    "Недостаточно данных для завершения операции",
                    "Внимание!", JOptionPane.WARNING_MESSAGE);
            return;
        } else {
            int nCurves = rasterModel.getSwapRasterPoints().size();
            if (nCurves>0 && nCurves<3){
                JOptionPane.showMessageDialog(
                        JOptionPane.getFrameForComponent(getContentPane()),
                        "Недостаточно точек для обрезки растра. \r\n" +
                                "Необходимо добавить " + (nCurves==1 ? "две точки," : "одну точку,") +
                                "\r\n либо удалить все ",
                        "Внимание!", JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        // The average map-to-pixel scale divides every coordinate, and the first point's scaled
        // coordinate becomes the origin, so that point lands on (0, 0).
        double coef = calcScaleCoef();
        double oy, ox;
        // The raster is read again from imgPath here rather than taken from the model.
        RenderedImage im = new ImageReader(false).getImage(null, imgPath, true);
        float ssrc[] = new float[rasterModel.getRasterPoints().size() * 2];
        float sdst[] = new float[rasterModel.getRasterPoints().size() * 2];
        oy = ox = 0;
        // Source holds each pixel position; destination swaps the axes, map Y becoming x and
        // negated map X becoming y. With coef 2 and a first point at (100, 40), oy is 20 and ox is
        // -50; a second point at (90, 60) then maps to (10, 5).
        for (int i = 0; i < rasterModel.getRasterPoints().size(); i++) {
            if (i == 0) {
                oy = rasterModel.getRasterPoints().get(i).getCoord().getY() / coef;
                ox = -(rasterModel.getRasterPoints().get(i).getCoord().getX() / coef);
            }
            ssrc[i * 2] = rasterModel.getRasterPoints().get(i).x;
            ssrc[i * 2 + 1] = rasterModel.getRasterPoints().get(i).y;
            sdst[i * 2] = (float) (rasterModel.getRasterPoints().get(i).getCoord().getY() / coef - oy);
            sdst[i * 2 + 1] = (float) (-rasterModel.getRasterPoints().get(i).getCoord().getX() / coef - ox);
        }

        // An existing file is overwritten only after Yes; No reopens the chooser, and cancelling
        // it gives null, so nothing is saved and the dialog stays open.
        File file = fileDialog();
        while (file != null && file.exists()) {
            int answer = JOptionPane.showConfirmDialog(
                            JOptionPane.getFrameForComponent(getContentPane()),
                            "Файл с таким именем уже существует. Перезаписать?",
                            "Внимание", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (answer == JOptionPane.YES_OPTION)
                break;
            
            file = fileDialog();
        }

        String filepath = "";
        BufferedImage result = null;
        if (file != null) {
            try {
                RasterSaver.saveRaster(ssrc, sdst, im, filepath, file, result, coef, getContentPane(),
                        gp,
                        rasterContour, rasterModel.getSwapRasterPoints(),
                        rasterModel.rasterPoints,
                        rasterController.warpType, rasterModel.getGridStartX(), rasterModel.getGridStartY(),
                        rasterModel.getGridNumCellsX(), rasterModel.getGridNumCellsY(), rasterModel.getGridDist(),
                        oy, ox);

            } catch (Exception e) {
                // A failed save removes contour 1 and shows the error, leaving the dialog open so
                // the user can try again.
                gp.getCurGraphObj().delContour(1);

                Graph.it().showError(e);
                return;
            }

            // After a save, contour 0 is removed and the object's bound recalculated before the
            // redraw, so the redraw uses the new extent.
            gp.getCurGraphObj().delContour(0);

            gp.getCurGraphObj().recalculateBound();
            gp.draw(3);
            super.okAction(ae);
            // Control passes back to the main panel: its editing mode depends on whether the
            // create-new-object action is pressed, and a property change announces the map and
            // object.
            gp.setEditingMode(Graph.it().getCreateNewObjectAction().isPressed() ? 378 : 377);
            this.dispose();
            Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", gp.getMMap(), gp.getCurGraphObj());

            // The points and image path are stored on the object's state after the dialog is
            // disposed, so a later session can pass them back to work.
            gp.getCurGraphObj().getGOState().setRasterCalculator(rasterModel.getRasterPoints(),rasterModel.getSwapRasterPoints(),imgPath);
            
        }
    }

    /**
     * Averages, over each consecutive pair of reference points, map distance divided by pixel
     * distance: pixels (0, 0) and (3, 4) are 5 apart, and coordinates 10 apart give 2. One point
     * gives 0 divided by 0, which is NaN; two points on the same pixel give an infinite or NaN
     * ratio.
     */
    private double calcScaleCoef() {
        double coef = 0;
        for (int i = 1; i < rasterModel.getRasterPoints().size(); i++) {
            RasterPoint rp1 = rasterModel.getRasterPoints().get(i - 1);

            RasterPoint rp2 = rasterModel.getRasterPoints().get(i);
            double temp = Math.hypot(rp1.getCoord().getX() -
                    rp2.getCoord().getX(), rp1.getCoord().getY() -
                    rp2.getCoord().getY()) /
                    Math.hypot(rp1.getX() - rp2.getX(), rp1.getY() - rp2.getY());
            coef += temp;
        }

        coef = coef / (rasterModel.getRasterPoints().size() - 1);
        return coef;
    }

    /**
     * Runs only in mode 1 with at least four reference points; the table is repainted only then.
     */
    protected void calcError() {
        if (rasterModel.getRasterMode() == 1 &&
                rasterModel.getRasterPoints().size() > 3) {
            double coef = calcScaleCoef();
            // The arrays are built exactly as in okAction, so the residuals shown match the
            // transform that would be saved.
            if (coef != 0) {

// далее должна находиться коорд. ошибка            
                // орг. изображение
                float ssrc[] = new float[rasterModel.getRasterPoints().size() * 2];
                // искомое изображение
                float sdst[] = new float[rasterModel.getRasterPoints().size() * 2];
                double oy, ox;
                oy = ox = 0;
                for (int i = 0; i < rasterModel.getRasterPoints().size(); i++) {
                    if (i == 0) {
                        oy = rasterModel.getRasterPoints().get(i).getCoord().getY() / coef;
                        ox = -(rasterModel.getRasterPoints().get(i).getCoord().getX() / coef);
                    }
                    ssrc[i * 2] = rasterModel.getRasterPoints().get(i).x;
                    ssrc[i * 2 + 1] = rasterModel.getRasterPoints().get(i).y;
                    sdst[i * 2] = (float) (rasterModel.getRasterPoints().get(i).getCoord().getY() / coef - oy);
                    sdst[i * 2 + 1] = (float) (-rasterModel.getRasterPoints().get(i).getCoord().getX() / coef - ox);
                }

                // A polynomial of degree 1 is fitted to the point pairs, with pre-scaling by the
                // inverse image size and post-scaling by the image size.
                WarpPolynomial poly = WarpPolynomial.createWarp(ssrc, 0,
                        sdst, 0, ssrc.length, 1 / (float)imageWidth, 1 / (float)imageHeight, imageWidth, imageHeight, 1); //degree

                double err;
                Point2D src;
                for (int i = 0; i < rasterModel.getRasterPoints().size(); i++) {
                    err = 0;

                    // Each pixel position is mapped through the fit, and the distance to its own
                    // destination is the point's error; a null mapping leaves the error at 0.
                    src = poly.mapSourcePoint(new Point2D.Float(ssrc[i * 2], ssrc[i * 2 + 1]));
                    if (src != null) {
                        err = Point.distance(sdst[i * 2], sdst[i * 2 + 1], src.getX(), src.getY());
                    }
                    
                    rasterModel.getRasterPoints().get(i).setError(err);

                }
            }
            rasterTable.repaint();
        }
    }

    /**
     * Returns the chosen file with an extension forced to match the selected filter, or null when
     * the user cancels.
     */
    private File fileDialog() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setCurrentDirectory(Graph.it().getGen().lastOpenedDir);
            tiffFilter = new FileFilters.ExtensionFileFilter("Изображение TIFF", new String[]{"tiff", "tif"});
            bmpFilter = new FileFilters.ExtensionFileFilter("Изображение BMP", new String[]{"bmp"});
            pngFilter = new FileFilters.ExtensionFileFilter("Изображение PNG", new String[]{"png"});
            fileChooser.addChoosableFileFilter( tiffFilter );
            fileChooser.addChoosableFileFilter( bmpFilter );
            fileChooser.addChoosableFileFilter( pngFilter );
        }
        
        // The filter is preselected from the source image's name, so a bmp or png source suggests
        // the same format and anything else suggests TIFF.
        if (imgPath.endsWith("bmp")) fileChooser.setFileFilter(bmpFilter);
        else if (imgPath.endsWith("png")) fileChooser.setFileFilter(pngFilter);
        else fileChooser.setFileFilter(tiffFilter);
        
        int res = fileChooser.showSaveDialog(RasterDialog.this);
        if (res == JFileChooser.APPROVE_OPTION) {

            File selectedFile = fileChooser.getSelectedFile();
            String selectedFileName = selectedFile.getAbsolutePath();

            // With the "all files" filter the format follows the typed name, as the preselection
            // above does.
            FileFilters.ExtensionFileFilter selectedFilter = fileChooser.getFileFilter() instanceof FileFilters.ExtensionFileFilter
                    ? (FileFilters.ExtensionFileFilter) fileChooser.getFileFilter()
                    : selectedFileName.endsWith("bmp") ? bmpFilter : selectedFileName.endsWith("png") ? pngFilter : tiffFilter;
            boolean inExtentions = false;
            for (int i = 0; i < selectedFilter.getExtensions().length; i++) {
                // The name is checked against every extension of the filter; if none matches, the
                // first is appended, so "map" under the TIFF filter becomes "map.tiff".
                if (selectedFileName.endsWith(selectedFilter.getExtensions()[i])) {
                    inExtentions = true;
                    break;
                }
            }

            if (!inExtentions) {
                selectedFileName = selectedFileName + "." + selectedFilter.getExtensions()[0];
            }

            return new File(selectedFileName);
        }
        return null;
    }
    // ф-ия работает если в объекте всего 1 контур - определяемый графикой
    // контур должен принимать прямоугольную форму и быть максимально вписанным в границы bound
    private boolean debugCalcCoordsOnScreenForRectangle(BoundRect bound, Dimension preferredPanelSize,
                                                        GraphicPrimitive prim){        
        // Works only on a RasterContour with four points; any other primitive returns false
        // untouched.
        if (!(prim instanceof RasterContour) || prim.numPoints()!=4)
            return false;

        // The bound is cloned before it is shrunk, because the final vertical move centers the
        // primitive within the original extent.
        BoundRect realBound = bound.clone();
        bound.expand(-0.1);
        Rectangle2D rect = bound.getRect();
        double proportionCoeff = WCSwingUtils.getProportionCoeff(rect, preferredPanelSize);
        Coordinate upLeftCoord = CoordinateFactory.newAdvancedCoordinate(rect.getMinX(), rect.getMinY());
        // Corners are placed from the top left: the panel width times the proportion gives the
        // vertical span, and the panel height times it gives the horizontal span.
        Coordinate downLeftCoord = CoordinateFactory.newAdvancedCoordinate(upLeftCoord.getX(), upLeftCoord.getY() + preferredPanelSize.getWidth() * proportionCoeff);
        Coordinate downRightCoord = CoordinateFactory.newAdvancedCoordinate(upLeftCoord.getX() + preferredPanelSize.getHeight() * proportionCoeff, upLeftCoord.getY() + preferredPanelSize.getWidth() * proportionCoeff);
        Coordinate upRightCoord = CoordinateFactory.newAdvancedCoordinate(upLeftCoord.getX() + preferredPanelSize.getHeight() * proportionCoeff, upLeftCoord.getY());

        prim.getPoint(0).setXY(upLeftCoord.getX(), upLeftCoord.getY());
        prim.getPoint(1).setXY(downLeftCoord.getX(), downLeftCoord.getY());
        prim.getPoint(2).setXY(downRightCoord.getX(), downRightCoord.getY());
        prim.getPoint(3).setXY(upRightCoord.getX(), upRightCoord.getY());

        prim.move(0, realBound.getMin()[1] - bound.getMin()[1] + realBound.getHeight()/2 - prim.getBound().getHeight()/2);
        return true;
    }

    /**
     * With backups present the earlier binding is restored without asking; otherwise the user must
     * confirm leaving without saving, and No keeps the dialog open.
     */
    protected void escapeAction() {
        if (backRasterPoints != null) {
            // The model gets empty lists so the backups, not the edited points, are stored back on
            // the object's state.
            rasterModel.rasterPoints = new ArrayList<RasterPoint>();
            rasterModel.swapRasterPoints = new ArrayList<RasterPoint>();
            // Возвращаем графику в исходное состояние
            // 1. точки привязки и обрезки вернуть в первоначальные
            gp.getCurGraphObj().getGOState().setRasterCalculator(backRasterPoints, backSwapRasterPoints, imgPath);
            // 2. вернуть первоначальную картинку, удалив текущую и добавив сохраненную
            gp.getCurGraphObj().delContour(gp.getCurGraphObj().getGOState().getSelectedContour());            
            // The current image contour is swapped for the clone taken in work, and the object is
            // then put back into the map's cache.
            gp.getCurGraphObj().addContour(gpImage);            
            
            // вернуть растр в кэш
            gp.getMMap().changeObjectInCache(gp.getCurGraphObj(), ((ClientLayerValue)gp.getCurGraphObj().getParent()).getId(), true);
            
            super.escapeAction();
            this.dispose();
            gp.draw(3);
        } else
            if (JOptionPane.showConfirmDialog(
                            JOptionPane.getFrameForComponent(getContentPane()),
                            "Выйти без сохранения результатов?",
                            "Внимание", JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE) ==
                            JOptionPane.YES_OPTION) {

                if (gp.getCurGraphObj() != null) {
                    // Only the contour this dialog created is removed; other contours of the
                    // object stay.
                    Iterator it = gp.getCurGraphObj().getContours();
                    while (it.hasNext()) {
                        GraphicPrimitive pr = (GraphicPrimitive) it.next();
                        if (pr == rasterContour)
                            gp.getCurGraphObj().delContour(pr);
                    }

                    gp.getCurGraphObj().resetBound();
                    // Если не было ни одного контура удаляеам графику
                    if (gp.getCurGraphObj().numContours() == 0) {
                        Graph.it().getGen().undoFuncs.deleteObject(gp.getCurGraphObj(), false, gp);
                    } else
                        gp.getCurGraphObj().getGOState().clearAll(gp.getCurGraphObj());
                }

                // The editing mode and property change match okAction, so the main panel ends in
                // the same state whichever way the dialog closes.
                gp.setEditingMode(Graph.it().getCreateNewObjectAction().isPressed() ? 378 : 377);

                Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", gp.getMMap(), gp.getCurGraphObj());

                gp.draw(3);
                super.escapeAction();
                this.dispose();
            }
    }

    /**
     * Opening publishes this dialog's model to Graph, and closing publishes it again unless
     * isGraphClosed is set.
     */
    public void windowOpened(WindowEvent e) {
        Graph.it().rasterModel = rasterModel;
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
        if (!isGraphClosed)
            Graph.it().rasterModel = rasterModel;
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * Each activation asks for focus, so the key listener keeps receiving keys after switching
     * windows.
     */
    public void windowActivated(WindowEvent e) {
        this.requestFocusInWindow();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Draws a fixed sketch of the raster's axes: a caption, then arrows from (8, 17) right to (53,
     * 17) labelled X and down to (8, 64) labelled Y.
     */
    class CoordinateSystemInfoPanel extends JPanel {
        final private String infoString = "Система координат растра";
        CoordinateSystemInfoPanel(){
            WCSwingUtils.setCommonSize(this, new Dimension(200, 71));
        }

        public void paintComponent(Graphics g) {
            g.drawString(infoString, 11, 10);

            // Antialiasing and quality hints are set only for the arrows and restored before the
            // axis letters are drawn.
            java.awt.RenderingHints oldhints = ((Graphics2D)g).getRenderingHints();
            java.awt.RenderingHints newhints = new java.awt.RenderingHints(java.awt.RenderingHints.KEY_ANTIALIASING,
                                                                          java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            newhints.put(java.awt.RenderingHints.KEY_RENDERING,
                         java.awt.RenderingHints.VALUE_RENDER_QUALITY);
            ((Graphics2D)g).setRenderingHints(newhints);
            //Отрисовка системы координат
            Point start = new Point(8, 17);
            Point p1 = new Point(53, start.y);
            Point p2 = new Point(start.x,64);
            Arrow arr = new Arrow(start, p1);
            arr.draw(g);
            arr = new Arrow(start, p2);
            arr.draw(g);
            ((Graphics2D)g).setRenderingHints(oldhints);
            g.drawString("X",p1.x - 4, p1.y + 13);
            g.drawString("Y",p2.x + 7, p2.y);
        }
    }
}
