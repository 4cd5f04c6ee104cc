/*
 * Builds the widgets of a map window's status bar on first request and keeps them in step with the
 * program through Decipel listeners registered on Graph.it().getPCS(). Each getXxxStatusComponent
 * getter creates its label, progress bar or button once through the matching plain getter, and
 * wraps it in an anonymous StatusComponent bound to cpStatusPanel. It also registers a listener
 * that shows, hides or rewrites the widget when a GraphEvent concerning gp or its MMap arrives,
 * and it resets the widget's starting visibility on every call. Mouse handlers, the zoom menu and
 * CriteriaButton pass user clicks back to gp and to Graph actions. removeAllDecipels detaches the
 * listeners and handlers that the getters have registered.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.galsavex.wc.swing.EditableMenu;
import com.galsavex.wc.util.format.ScaleFormat;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.InternationalFormatter;

// класс для создания компонентов статус-панели графического окна
// класс использует класс gp (отсюда получает все сведения и вызывает команды) и статус-панель,
// куда выводит созданные компоненты.
public class StatusComponents {
    private StatusComponents me = null;
    private final CustomPropsStatusPanel cpStatusPanel;
    private final GraphicPanel gp;
    /**
     * Used as the minimum, preferred and maximum size of CriteriaButton, so the layout can neither
     * stretch nor shrink it below 32 x 18.
     */
    private Dimension dim4btns = new Dimension(32, 18);
    /**
     * Pins the zoom label to 80 x 18 in the same way, through all three size setters in
     * getLblZoom.
     */
    private Dimension dim4zoomLbl = new Dimension(80, 18);
    /**
     * One border instance is shared by every widget here: a lowered bevel with 4 px of empty
     * padding on the left and right inside it.
     */
    private Border defaultBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(0, 4, 0, 4));
    /**
     * These three menu items are created by the CriteriaButton constructor, so they stay null
     * until getBtnCriteria is first called. Their labels and action commands depend on whether the
     * map's CRS was geographic at that moment.
     */
    public JMenuItem meter = null;
    public JMenuItem cantimeter = null;
    public JMenuItem millimeter = null;

    public StatusComponents(CustomPropsStatusPanel cpStatusPanel, GraphicPanel gp) {
        me = this;
        this.cpStatusPanel = cpStatusPanel;
        this.gp = gp;
    }

    private StatusComponent emptyStatusComponent = null;

    /**
     * Created on the first call; later calls return the same wrapper around the same box.
     */
    public StatusComponent getEmptyStatusComponent() {
        if (emptyStatusComponent == null) {
            emptyStatusComponent = new StatusComponent(cpStatusPanel, getEmptyBox()) {};
        }
        return emptyStatusComponent;
    }

    private Box emptyBox = null;

    /**
     * The box is a filler: a blank label, horizontal glue and another blank label. Only the border
     * is reapplied on later calls.
     */
    public Box getEmptyBox() {
        if (emptyBox == null) {
            emptyBox = new Box(BoxLayout.X_AXIS);
            // At 3000 px, the preferred width is far wider than the fixed 32 and 80 px widgets, so
            // the box asks for the spare width of the bar.
            emptyBox.setPreferredSize(new Dimension(3000, 18));
            emptyBox.add(new JLabel(" "));
            emptyBox.add(Box.createHorizontalGlue());
            emptyBox.add(new JLabel(" "));
        }
        emptyBox.setBorder(defaultBorder);
        return emptyBox;
    }

    private StatusComponent editableZoomStatusComponent = null;

    public StatusComponent getEditableZoomStatusComponent() {
        if (editableZoomStatusComponent == null) {
            editableZoomStatusComponent = new StatusComponent(cpStatusPanel, getLblZoom()) {};
        }
        return editableZoomStatusComponent;
    }

    private JLabel lblZoom = null;
    private MouseAdapter zoomAdapter;

    /**
     * The mouse handler is attached only once, when the label is created. The size, border and
     * tooltip are reapplied on every call. The label's text is set elsewhere, for example to "1:"
     * plus the denominator by ZoomChangeActionLister.
     */
    public JLabel getLblZoom() {
        if (lblZoom == null) {
            lblZoom = new SCJLabel(" ", SwingConstants.CENTER);
            zoomAdapter = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    if (lblZoom.isEnabled()) {
                        // The menu opens just below the label (y equals the label height). A press
                        // on a disabled label does nothing. getZoomMenu builds the menu lazily, so
                        // this first press creates it.
                        getZoomMenu().show(lblZoom, 0, lblZoom.getHeight());
                    }
                }
            };
            lblZoom.addMouseListener(zoomAdapter);
        }
        lblZoom.setMinimumSize(dim4zoomLbl);
        lblZoom.setMaximumSize(dim4zoomLbl);
        lblZoom.setPreferredSize(dim4zoomLbl);
        lblZoom.setBorder(defaultBorder);
        lblZoom.setToolTipText(
                "\u041d\u0430\u0436\u043C\u0438\u0442\u0435 \u0434\u043B\u044F \u0432\u044B\u0431\u043E\u0440\u0430 " +
                "\u043C\u0430\u0441\u0448\u0442\u0430\u0431\u0430");

        return lblZoom;
    }

    private EditableMenu zoomMenu = null;
    private ZoomChangeActionListener zoomChangeListener;

    /**
     * Built once from the preset denominators, one special entry, a formatter based on ScaleFormat
     * for typed values, and ZoomChangeActionListener, which handles the chosen value.
     */
    public EditableMenu getZoomMenu() {
        if (null == zoomMenu) {
            zoomChangeListener = new ZoomChangeActionListener();
            zoomMenu = new EditableMenu(getZoomValues(), getZoomSpecValues(),
                    new InternationalFormatter(getScaleFormatter()),
                    zoomChangeListener,
                    null);
        }
        return zoomMenu;
    }

    private ScaleFormat scaleFormat = null;

    private ScaleFormat getScaleFormatter() {
        if (scaleFormat == null) {
            scaleFormat = new ScaleFormat();
        }
        return scaleFormat;
    }

    /**
     * The special value 0 is paired with the resource text for fitting everything in the window;
     * ZoomChangeActionListener turns 0 into the zoom-all action.
     */
    private Object[][] getZoomSpecValues() {
        return new Object[][] {{new Integer(0), Graph.it().getResourceBundle().getString("graph.res.fit_all_in_window")}};
    }

    /**
     * Preset scale denominators run from 500 up to 1,000,000. A new array is built on each call.
     */
    private Object[] getZoomValues() {
        return new Object[] {new Integer(500), new Integer(1000), new Integer(2000), new Integer(5000), new Integer(10000), new Integer(25000), new Integer(50000), new Integer(100000), new Integer(250000), new Integer(500000), new Integer(1000000)};
    }

    private StatusComponent btnCriteriaStatusComponent = null;

    public StatusComponent getBtnCriteriaStatusComponent() {
        if (btnCriteriaStatusComponent == null) {
            btnCriteriaStatusComponent = new StatusComponent(cpStatusPanel, getBtnCriteria()) {};
        }
        return btnCriteriaStatusComponent;
    }

    private CriteriaButton btnCriteria = null;

    /**
     * The constructor reads gp.getMMap().getCurrentCRS(), so gp must already have a map when this
     * is first called.
     */
    public CriteriaButton getBtnCriteria() {
        if (btnCriteria == null) {
            btnCriteria = new CriteriaButton();
        }
        return btnCriteria;
    }

    /**
     * criteria selects slot 0 or 1 of the button's selectedIndexes. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getCriteriaButtonSelectedIndex(int criteria) {
        return getBtnCriteria().getSelectedIndex(criteria);
    }

    private StatusComponent lblRadiusComponent = null;
    private Decipel radiusDecipel;

    /**
     * The listener reacts only to events with sig "67fd15e994f49883" whose new value equals gp,
     * and only while Graph.it().is(false) holds. It then decides the radius label's visibility.
     */
    public StatusComponent getLblRadiusComponentStatusComponent() {
        if (lblRadiusComponent == null) {
            lblRadiusComponent = new StatusComponent(cpStatusPanel, getLblRadius()) {};
            radiusDecipel = new Decipel() {
                public void change(GraphEvent evt) {
                    if (evt.getSig("67fd15e994f49883")) {
                        if (Graph.it().is(false)) {
                            if (evt.getNew().equals(gp)) {
                                // With id(1) false, !(id(1) ^ id(2)) requires id(2) to be false
                                // too. The test therefore passes only for id(1)=false, id(2)=false
                                // and id(3)=true; the selecting mode must then also be 370 for the
                                // label to show.
                                if (!(Graph.it().id(1) ^ Graph.it().id(2)) & Graph.it().id(3) & !Graph.it().id(1)) {
                                    if (gp.getSelectingMode() == 370) {
                                        lblRadiusComponent.setVisible(true);
                                    } else {
                                        lblRadiusComponent.setVisible(false);
                                    }
                                } else {
                                    lblRadiusComponent.setVisible(false);
                                }
                            }
                        }
                    }
                }
            };
            Graph.it().getPCS().addDecipel(radiusDecipel);
        }
        // Every call hides the component again, so it reappears only after the next matching
        // event.
        lblRadiusComponent.setVisible(false);
        return lblRadiusComponent;
    }

    private JLabel lblRadius = null;

    public JLabel getLblRadius() {
        if (lblRadius == null) {
            lblRadius = new SCJLabel(" ", SwingConstants.CENTER);
            lblRadius.setBorder(defaultBorder);
        }
        return lblRadius;
    }

    private StatusComponent lblCurPosStatusComponent = null;

    public StatusComponent getLblCurPosStatusComponent() {
        if (lblCurPosStatusComponent == null) {
            lblCurPosStatusComponent = new StatusComponent(cpStatusPanel, getLblCurPos()) {};
        }
        return lblCurPosStatusComponent;
    }

    private JLabel lblCurPos = null;

    public JLabel getLblCurPos() {
        if (lblCurPos == null) {
            // Starts with the placeholder "x: y: " until another part of the program writes a
            // position into it.
            lblCurPos = new SCJLabel("x: y: ", SwingConstants.CENTER);
            lblCurPos.setBorder(defaultBorder);
        }
        return lblCurPos;
    }

    private StatusComponent lblLengthStatusComponent = null;
    private Decipel lenghtDecipel;

    public StatusComponent getLblLengthStatusComponent() {
        if (lblLengthStatusComponent == null) {
            lblLengthStatusComponent = new StatusComponent(cpStatusPanel, getLblLength()) {};
            lenghtDecipel = new Decipel() {
                public void change(GraphEvent evt) {
                    if (evt.getSig("67fd15e994f49883")) {
                        if (Graph.it().is(false)) {
                            if (evt.getNew().equals(gp)) {
                                // id(2) must be true, and the negated xor then forces id(1) to be
                                // true as well. The label is therefore shown only for id(1)=true,
                                // id(2)=true and id(3)=false.
                                if (Graph.it().id(2) & !Graph.it().id(3) & !(Graph.it().id(1) ^ Graph.it().id(2))) {
                                    lblLengthStatusComponent.setVisible(true);
                                } else {
                                    lblLengthStatusComponent.setVisible(false);
                                }
                            }
                        }
                    }
                }
            };
            Graph.it().getPCS().addDecipel(lenghtDecipel);
        }
        lblLengthStatusComponent.setVisible(false);
        return lblLengthStatusComponent;
    }

    private JLabel lblLength = null;

    public JLabel getLblLength() {
        if (lblLength == null) {
            lblLength = new SCJLabel(" ", SwingConstants.CENTER);
            lblLength.setBorder(defaultBorder);
        }
        return lblLength;
    }

    private StatusComponent lblInsertStatusComponent = null;
    private Decipel insertDecipel;

    /**
     * Wraps the label from getStatus. After the same gate used for the radius label, it shows the
     * component when Graph.it().is(true) holds and hides it otherwise.
     */
    public StatusComponent getLblInsertStatusComponent() {
        if (lblInsertStatusComponent == null) {
            lblInsertStatusComponent = new StatusComponent(cpStatusPanel, getStatus()) {};
            insertDecipel = new Decipel() {
                public void change(GraphEvent evt) {
                    if (evt.getSig("67fd15e994f49883")) {
                        if (Graph.it().is(false)) {
                            if (evt.getNew().equals(gp)) {
                                if (Graph.it().is(true)) {
                                    lblInsertStatusComponent.setVisible(true);
                                } else {
                                    lblInsertStatusComponent.setVisible(false);
                                }
                            }
                        }
                    }
                }
            };
            Graph.it().getPCS().addDecipel(insertDecipel);
        }
        lblInsertStatusComponent.setVisible(false);
        return lblInsertStatusComponent;
    }

    private JLabel lblInsert = null;
    private Decipel insertDecipel2;
    private MouseAdapter insertAdapter;

    /**
     * The " INS " label has two listeners. A single click runs the change-insert-status action
     * with a null event. Events with id "7a83ec38b1453ab6" or "140f1ec4630eff9c" read a flag from
     * getPCS().get(652950), which enables or disables the label and swaps the action's icon.
     */
    public JLabel getStatus() {
        if (lblInsert == null) {
            lblInsert = new SCJLabel(" INS ", SwingConstants.CENTER);
            insertAdapter = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    int clickCount = e.getClickCount();
                    // Only a click count of exactly 1 acts. In a double click the second event,
                    // with count 2, is ignored, so the status toggles once.
                    if (clickCount == 1) {
                        Graph.it().getChangeInsertStatusAction().actionPerformed(null);
                    }
                }
            };
            lblInsert.addMouseListener(insertAdapter);

            insertDecipel2 = new Decipel() {
                public void change(GraphEvent evt) {
                    if (evt.getId() == "7a83ec38b1453ab6" || evt.getId() == "140f1ec4630eff9c") {
                        boolean stat = Graph.it().getPCS().get(652950);
                        getStatus().setEnabled(stat);
                        Graph.it().getChangeInsertStatusAction().putValue(Action.SMALL_ICON,
                                new ImageIcon(stat ? this.getClass().getResource("/pictures/statuson.gif") : this.getClass().getResource("/pictures/statusoff.gif")));
                    }
                }
            };
            Graph.it().getPCS().addDecipel(insertDecipel2);

        }
        lblInsert.setBorder(defaultBorder);
        return lblInsert;
    }

    private StatusComponent lblSelectedObjsStatusComponent = null;
    private Decipel selectedDecipel;

    /**
     * The listener recounts the selection when an event has id "3faf4ee8b7b378e6" or
     * "7c67e291da1ba09" and its old value is the very map held by Graph's current CPane. The
     * counts themselves are read from gp.getMMap().
     */
    public StatusComponent getLblSelectedObjsStatusComponent() {
        if (lblSelectedObjsStatusComponent == null) {
            getLblSelectedObjs();
            lblSelectedObjsStatusComponent = new StatusComponent(cpStatusPanel, getLblSelectedObjs()) {};
            selectedDecipel = new Decipel() {
                public void change(GraphEvent evt) {
                    if ((evt.getId() == "3faf4ee8b7b378e6" || evt.getId() == "7c67e291da1ba09")) {
                        if (Graph.it().is(false)) {
                            if (evt.getOld() == Graph.it().getCPane().getMMap()) {
                                // Until wasAlreadyShownGraph is set, the label is blanked and
                                // hidden whatever the selection holds.
                                if (Graph.it().wasAlreadyShownGraph) {
                                    List allObjs = gp.getMMap().getSelectedObjects(true);
                                    int visibleObjs = 0;
                                    int allLayers = 0;
                                    int visibleLayers = 0;

                                    int customLayerId = 0;
                                    if (allObjs.size() == 0) {
                                        lblSelectedObjs.setText(" ");
                                        lblSelectedObjsStatusComponent.setVisible(false);
                                    } else {
                                        GraphicObject curGOList;
                                        ClientLayerValue curCustomLay = null;
                                        // слои считаются по смене id слоя у подряд идущих объектов
                                        for (int i = 0; i < allObjs.size(); i++) {
                                            curGOList = (GraphicObject) allObjs.get(i);
                                            // Each selected object's parent is cast to
                                            // ClientLayerValue; any other parent type throws
                                            // ClassCastException.
                                            curCustomLay = (ClientLayerValue) curGOList.getParent();
                                            if (curCustomLay.getId() != customLayerId) {
                                                customLayerId = curCustomLay.getId();
                                                allLayers++;
                                            }
                                            // The active object's 1-based position and the layer
                                            // count reached at that point become the "current"
                                            // numbers. If the active object is not in the list,
                                            // both stay 0. Example: parent ids 5, 5, 7 with the
                                            // third object active give 3 of 3 objects and 2 of 2
                                            // layers.
                                            if (gp.getMMap().getActiveObject() == curGOList) {
                                                visibleObjs = i + 1;
                                                visibleLayers = allLayers;
                                            }
                                        }
                                        // Text layout: current object number, a fixed separator
                                        // word, the total object count, " / ", the current layer
                                        // number, the same separator word, and the layer total.
                                        lblSelectedObjs.setText(visibleObjs + " \u0438\u0437 " + allObjs.size() + " / " + visibleLayers + " \u0438\u0437 " + allLayers);

                                        lblSelectedObjsStatusComponent.setVisible(true);

                                    }
                                } else {
                                    lblSelectedObjs.setText(" ");
                                    lblSelectedObjsStatusComponent.setVisible(false);
                                }
                            }
                        }
                    }
                }
            };
            Graph.it().getPCS().addDecipel(selectedDecipel);
        }
        lblSelectedObjsStatusComponent.setVisible(false);
        return lblSelectedObjsStatusComponent;
    }

    private JLabel lblSelectedObjs = null;
    private MouseAdapter selectAdapter;

    public JLabel getLblSelectedObjs() {
        if (lblSelectedObjs == null) {
            lblSelectedObjs = new SCJLabel(" ", SwingConstants.CENTER);
            lblSelectedObjs.setBorder(defaultBorder);
            lblSelectedObjs.setToolTipText("\u2116 \u0432\u044B\u0431\u0440\u0430\u043D\u043D\u043E\u0433\u043E \u043E\u0431\u044A" +
                    "\u043A\u0442\u0430 \u0438\u0437 \u0432\u0441\u0435\u0445 / \u2116 \u0441\u043B\u043E\u044F \u0438\u0437 \u0432\u0441" +
                    "\u0435\u0445 \u0441\u043B\u043E\u0451\u0432");
            // The left button alone steps forward; the left button with Ctrl steps back.
            selectAdapter = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    // левая кнопка - следующий объект, левая кнопка с Ctrl - предыдущий
                    if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
                        Graph.it().getShowNextObjectAction().actionPerformed(null);
                    } else if (e.getModifiers() == (MouseEvent.BUTTON1_MASK | MouseEvent.CTRL_MASK)) {
                        Graph.it().getShowPreviousObjectAction().actionPerformed(null);
                    }
                }
            };
            lblSelectedObjs.addMouseListener(selectAdapter);
        }
        return lblSelectedObjs;
    }

    private StatusComponent lblEditStatusComponent = null;
    private Decipel editDecipel;

    /**
     * The listener handles two kinds of event. A sig "67fd15e994f49883" event for gp sets
     * visibility from Graph.it().is(true) and blanks the text. An id "68d96505fdc09916" event or a
     * sig "27d625f8cd5f2e5" event rebuilds the text from the active object's editing state.
     */
    public StatusComponent getLblEditStatusComponent() {
        if (lblEditStatusComponent == null) {
            lblEditStatusComponent = new StatusComponent(cpStatusPanel, getLblEdit()) {};
            editDecipel = new Decipel() {
                public void change(GraphEvent evt) {
                    if (evt.getSig("67fd15e994f49883")) {
                        if (Graph.it().is(false)) {
                            if (evt.getNew().equals(gp)) {
                                if (Graph.it().is(true)) {
                                    lblEditStatusComponent.setVisible(true);
                                } else {
                                    lblEditStatusComponent.setVisible(false);
                                }
                                lblEdit.setText(" ");
                                lblEdit.setToolTipText(lblEdit.getText());
                            }
                        }
                    } else if (evt.getId() == "68d96505fdc09916" || evt.getSig("27d625f8cd5f2e5")) {
                        // The contour and point details are produced only when there is an active
                        // object that reports isEditingNow(); otherwise a fixed text replaces
                        // them.
                        if (gp.getMMap().getActiveObject() != null && gp.getMMap().getActiveObject().isEditingNow()) {
                            GraphicObject obj = gp.getMMap().getActiveObject();
                            int size = 0;
                            if (obj != null) {
                                size = obj.numContours();
                            }
                            int index = 0;
                            // index becomes the 1-based position of the selected contour among the
                            // object's contours, or 0 if none matches. For example, the second of
                            // three contours gives index 2 and size 3.
                            for (int i = 0; i < size; i++) {
                                if (obj.getContour(i).equals(obj.getGOState().getSelectedContour())) {
                                    index = i + 1;
                                    break;
                                }
                            }
                            if (obj.getGOState().getSelectedContour() != null) {
                                String numOfPoints = "";
                                // With no point selected, the text gives the selected contour's
                                // point count. Otherwise it gives the point's 1-based position,
                                // getCoordIx() + 1, out of numPoints; coordIx 4 on a 10-point
                                // contour gives 5 and 10.
                                if (obj.getGOState().getSelectedPoint() == null) {
                                    numOfPoints = "  " + "\u0442\u043E\u0447\u0435\u043A " + obj.getGOState().getSelectedContour().numPoints() + "  ";
                                } else {
                                    String dIndex = obj.getGOState().getSelectedContour() != null ? obj.getGOState().getSelectedPoint() != null ?
                                            String.valueOf(obj.getGOState().getCoordIx() + 1) : "0" : ", ";

                                    numOfPoints = "\u0442\u043E\u0447\u043A\u0430 " +
                                            dIndex +
                                            " \u0438\u0437 " +
                                            (obj.getGOState().getSelectedContour() != null ?
                                                    String.valueOf(obj.getGOState().getSelectedContour().numPoints()) : "");
                                }
                                lblEdit.setText(
                                        numOfPoints + ", \u043A\u043E\u043D\u0442\u0443\u0440 " + index + " \u0438\u0437 " + size + ""
                                );
                                lblEdit.setToolTipText(lblEdit.getText());
                            } else {
                                lblEdit.setText("\u043A\u043E\u043B\u0438\u0447\u0435\u0441\u0442\u0432\u043E \u043A" +
                                        "\u043E\u043D\u0442\u0443\u0440\u043E\u0432: " + size);
                                lblEdit.setToolTipText(
                                        lblEdit.getText());
                            }
                        } else {
                            lblEdit.setText("\u043E\u0431\u044A\u0435\u043A\u0442 " +
                                    "\u043D\u0435 \u043E\u043F\u0440\u0435\u0434\u0435\u043B\u0435\u043D");
                            lblEdit.setToolTipText(lblEdit.getText());
                        }
                    }
                }
            };
            Graph.it().getPCS().addDecipel(editDecipel);
        }
        // Every call resets the text to "1" and hides the component. lblEdit is used directly
        // here, relying on the first call having created it through getLblEdit.
        lblEdit.setText("1");
        lblEdit.setToolTipText(lblEdit.getText());
        lblEditStatusComponent.setVisible(false);
        return lblEditStatusComponent;
    }

    private JLabel lblEdit = null;

    public JLabel getLblEdit() {
        if (lblEdit == null) {
            lblEdit = new SCJLabel(" ", SwingConstants.CENTER);
            lblEdit.setBorder(defaultBorder);
        }
        return lblEdit;
    }

    private StatusComponent lblActiveObjStatusComponent = null;
    private Decipel activeDecipel;

    /**
     * The listener handles two kinds of event. A sig "67fd15e994f49883" event for gp toggles
     * visibility. An id "7c67e291da1ba09" or "6718e9db8b7c9e32" event, the first of which also
     * drives the selection label, rewrites the active object's description.
     */
    public StatusComponent getLblActiveObjStatusComponent() {
        if (lblActiveObjStatusComponent == null) {
            lblActiveObjStatusComponent = new StatusComponent(cpStatusPanel, getLblActiveObj()) {};
            activeDecipel = new Decipel() {
                public void change(GraphEvent evt) {
                    if (evt.getSig("67fd15e994f49883")) {
                        if (Graph.it().is(false)) {
                            if (evt.getNew().equals(gp)) {
                                // The second clause negates the exact test used for the length
                                // label. A single event therefore never makes both this component
                                // and the length component visible.
                                if (!Graph.it().is(true) && !(Graph.it().id(2) & !Graph.it().id(3) & !(Graph.it().id(1) ^ Graph.it().id(2)))) {
                                    lblActiveObjStatusComponent.setVisible(true);
                                } else {
                                    lblActiveObjStatusComponent.setVisible(false);
                                }
                                lblEdit.setText(" ");
                                lblEdit.setToolTipText(lblEdit.getText());
                            }
                        }
                    } else if (evt.getId() == "7c67e291da1ba09" || evt.getId() == "6718e9db8b7c9e32") {
                        // The new value is cast to GraphicObject. null clears the text, and an
                        // object whose parent's parent is not gp's map is ignored.
                        GraphicObject obj = (GraphicObject) evt.getNew();
                        if (obj == null) {
                            lblActiveObj.setText("");
                            lblActiveObj.setToolTipText(lblActiveObj.getText());
                        } else if (gp.getMMap() == obj.getParent().getParent()) {
                            String tmp = " ";
                            if (obj != null) {
                                // The description joins the object's graph id, the name from
                                // Graph.it().getGen() and its layer's name for the object with ",
                                // ". The parent is assumed to be a ClientLayerValue.
                                tmp = obj.getGraphId() + ", " + Graph.it().getGen().gimmeActiveObjectName(obj) + ", " + ((ClientLayerValue) obj.getParent()).getNameForObject(obj);
                                lblActiveObjStatusComponent.setVisible(true);
                            } else {
                                lblActiveObjStatusComponent.setVisible(false);
                            }
                            lblActiveObj.setText(tmp);
                            lblActiveObj.setToolTipText(lblActiveObj.getText());

                        }
                    }
                }
            };
            Graph.it().getPCS().addDecipel(activeDecipel);
        }
        lblActiveObjStatusComponent.setVisible(false);
        return lblActiveObjStatusComponent;
    }

    private JLabel lblActiveObj = null;

    public JLabel getLblActiveObj() {
        if (lblActiveObj == null) {
            lblActiveObj = new SCJLabel(" ", SwingConstants.CENTER);
            lblActiveObj.setBorder(defaultBorder);
        }
        return lblActiveObj;
    }

    private StatusComponent lblReadingObjsStatusComponent = null;
    private Decipel readingDecipel;

    /**
     * Events with id "5972885f85ad1c0e" carry either an MMap or a ClientLayerValue as their old
     * value and an int[2] as their new value. Events for another window's map or layer return
     * early. A layer's toString becomes the bar's tooltip.
     */
    public StatusComponent getLblReadingObjsStatusComponent() {
        if (lblReadingObjsStatusComponent == null) {
            lblReadingObjsStatusComponent = new StatusComponent(cpStatusPanel, getProgbarReadingObjs()) {};
            readingDecipel = new Decipel() {
                public void change(GraphEvent evt) {
                    if (evt.getId() == "5972885f85ad1c0e") {
                        Object tmp = evt.getOld();
                        String strName = "";
                        if (tmp instanceof MMap) {
                            if (tmp != gp.getMMap()) {
                                return;
                            }
                        } else {
                            // Any old value that is not an MMap is cast to ClientLayerValue, so
                            // other types throw ClassCastException.
                            if (((ClientLayerValue) tmp).getParent() != gp.getMMap()) {
                                return;
                            } else {
                                strName = tmp.toString();
                            }
                        }
                        // [0] - всего, [1] - прочитано
                        int[] data = (int[]) evt.getNew();
                        int bAll = data[0];
                        int bCur = data[1];
                        // When the read count reaches or passes the total, including 0 of 0, the
                        // bar resets to 0 within 0..100 with no text.
                        if (bCur >= bAll) {
                            progbarReadingObjs.setStringPainted(false);
                            progbarReadingObjs.setValue(0);
                            progbarReadingObjs.setMinimum(0);
                            progbarReadingObjs.setMaximum(100);
                            progbarReadingObjs.setToolTipText("");
                        } else {
                            progbarReadingObjs.setStringPainted(true);
                            // The range is set before the value so the value is not clamped by the
                            // old maximum of 100. With 30 of 120 read, the bar spans 0..120, sits
                            // at 30 and paints its default percentage, 25%.
                            progbarReadingObjs.setMinimum(0);
                            progbarReadingObjs.setMaximum(bAll);
                            progbarReadingObjs.setValue(bCur);
                            progbarReadingObjs.setToolTipText(strName);

                        }
                    }
                }
            };
            Graph.it().getPCS().addDecipel(readingDecipel);
        }

        // Recomputed on every call as one tenth of the screen width, for example 192 px on a 1920
        // px screen. The progress component, unlike the others, is left visible.
        lblReadingObjsStatusComponent.setMinimumSize(new Dimension((int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() / 10, 5));
        lblReadingObjsStatusComponent.setVisible(true);
        return lblReadingObjsStatusComponent;
    }

    private JProgressBar progbarReadingObjs = null;

    public JProgressBar getProgbarReadingObjs() {
        if (progbarReadingObjs == null) {
            // The bar's font is two points smaller than its default.
            progbarReadingObjs = new SCJProgressBar(0, 100);
            Font fnt = progbarReadingObjs.getFont();
            fnt = fnt.deriveFont(fnt.getSize2D() - 2f);
            progbarReadingObjs.setFont(fnt);
            progbarReadingObjs.setBorder(defaultBorder);
            // The bar keeps its height with text when the text is off, so that the status bar,
            // and the map above it, keep their height as each draw starts and ends.
            progbarReadingObjs.setStringPainted(true);
            // Setting the preferred size explicitly freezes the value measured with the string
            // painted, so turning the string off afterwards does not shrink the bar.
            progbarReadingObjs.setPreferredSize(progbarReadingObjs.getPreferredSize());
            progbarReadingObjs.setStringPainted(false);
        }
        return progbarReadingObjs;
    }

    //--------------------CustomComponents--------------------------------
    public class CriteriaButton extends JButton implements ActionListener {
        /**
         * The button shows the current unit symbol as its text and opens this menu of three units.
         * The same instance listens to the button and to all three menu items.
         */
        private JPopupMenu popupMenu = new JPopupMenu();
        /**
         * Slot 0 holds the unit chosen for non-geographic CRSs and slot 1 the unit for geographic
         * ones, each as the item's 1-based menu position. The constructor sets both to 1.
         */
        private int[] selectedIndexes = new int[] {0, 0};
        private PopupMenuListener popupListener;

        /**
         * The constructor fixes the size, pushes slot 0 to gp.setTheFormat, and reads the CRS once
         * to build either degree, minute and second items or meter, centimeter and millimeter
         * items. The labels therefore follow the CRS at construction time.
         */
        public CriteriaButton() {
            super();
            setBorder(defaultBorder);
            setMinimumSize(dim4btns);
            setPreferredSize(dim4btns);
            setMaximumSize(dim4btns);
            addActionListener(this);
            selectedIndexes[0] = 1;
            selectedIndexes[1] = 1;
            gp.setTheFormat(selectedIndexes[0]);

            setToolTipText("\u041D\u0430\u0436\u043C\u0438\u0442\u0435 \u0434\u043B\u044F \u0432\u044B\u0431" +
                    "\u043E\u0440\u0430 \u0444\u043E\u0440\u043C\u0430\u0442\u0430 \u043A\u043E\u043E\u0440\u0434\u0438\u043D\u0430\u0442");
            if (gp.getMMap().getCurrentCRS() instanceof SC_GeographicCRS) {
                setActionCommand("\u00B0");
                meter = new JMenuItem(Graph.it().getResourceBundle().getString("graph.res.degrees"));
                meter.setActionCommand("\u00B0");
                meter.setToolTipText("\u041D\u0430\u0436\u043C\u0438\u0442\u0435 \u0434\u043B\u044F \u0432\u044B" +
                        "\u0431\u043E\u0440\u0430 \u0444\u043E\u0440\u043C\u0430\u0442\u0430 \u043A\u043E\u043E\u0440\u0434\u0438\u043D\u0430\u0442");
                cantimeter = new JMenuItem(Graph.it().getResourceBundle().getString("graph.res.minutes"));
                cantimeter.setActionCommand("\u2032");
                cantimeter.setToolTipText("\u041D\u0430\u0436\u043C\u0438\u0442\u0435 \u0434\u043B\u044F \u0432\u044B" +
                        "\u0431\u043E\u0440\u0430 \u0444\u043E\u0440\u043C\u0430\u0442\u0430 \u043A\u043E\u043E\u0440\u0434\u0438\u043D\u0430\u0442");
                millimeter = new JMenuItem(Graph.it().getResourceBundle().getString("graph.res.seconds"));
                millimeter.setActionCommand("\u2033");
                millimeter.setToolTipText("\u041D\u0430\u0436\u043C\u0438\u0442\u0435 \u0434\u043B\u044F \u0432\u044B" +
                        "\u0431\u043E\u0440\u0430 \u0444\u043E\u0440\u043C\u0430\u0442\u0430 \u043A\u043E\u043E\u0440\u0434\u0438\u043D\u0430\u0442");
            } else {
                setActionCommand("\u043C");
                meter = new JMenuItem(Graph.it().getResourceBundle().getString("graph.res.meters"));
                meter.setActionCommand("\u043C");
                cantimeter = new JMenuItem(Graph.it().getResourceBundle().getString("graph.res.centimeters"));
                cantimeter.setActionCommand("\u0441\u043C");
                millimeter = new JMenuItem(Graph.it().getResourceBundle().getString("graph.res.millimeters"));
                millimeter.setActionCommand("\u043C\u043C");
            }
            Font fnt = getFont();
            // Enlarged by two points so the short unit symbol used as the button text is easier to
            // read.
            setFont(fnt.deriveFont(fnt.getSize2D() + 2f));
            setText(getActionCommand());
            popupMenu.add(meter);
            popupMenu.add(cantimeter);
            popupMenu.add(millimeter);
            meter.addActionListener(this);
            cantimeter.addActionListener(this);
            millimeter.addActionListener(this);
            popupListener = new PopupMenuListener() {

                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    // Focus is handed back to gp only after the popup has finished hiding, by
                    // queuing the request on the event thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            gp.requestFocus();
                        }
                    });
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            };
            popupMenu.addPopupMenuListener(popupListener);
        }

        /**
         * A click on the button itself only opens the menu below it. A menu item whose command
         * differs from the current one becomes the new command and text; its 1-based position is
         * stored in the slot for the current CRS, pushed to the map's units and gp's format, and
         * gp is repainted. Focus returns to gp in every case.
         */
        public void actionPerformed(ActionEvent ae) {
            String str = ae.getActionCommand();

            if (ae.getSource().equals(this)) {
                popupMenu.show(this, 0, getHeight());
            } else if (!getActionCommand().equals(str)) {
                setActionCommand(str);
                setText(str);

                if (gp.getMMap().getCurrentCRS() instanceof SC_GeographicCRS) {
                    // getComponentIndex is 0-based, so the third item, at index 2, stores 3.
                    this.selectedIndexes[1] = popupMenu.getComponentIndex((JMenuItem) ae.getSource()) + 1;
                    gp.getMMap().setMeassureUnits(this.selectedIndexes[1]);
                    gp.setTheFormat(this.selectedIndexes[1]);
                } else {
                    this.selectedIndexes[0] = popupMenu.getComponentIndex((JMenuItem) ae.getSource()) + 1;
                    gp.getMMap().setMeassureUnits(this.selectedIndexes[0]);
                    gp.setTheFormat(this.selectedIndexes[0]);
                }

                gp.repaint();
            }

            gp.requestFocus();
        }

        public int getSelectedIndex(int criteria) {
            return selectedIndexes[criteria];
        }

        /**
         * Stores the index and pushes it to the map and to gp, but does not change the button's
         * text or action command.
         */
        public void setSelectedIndex(int selIndex, int criteria) {
            this.selectedIndexes[criteria] = selIndex;
            gp.getMMap().setMeassureUnits(this.selectedIndexes[criteria]);
            gp.setTheFormat(this.selectedIndexes[criteria]);
        }
    }

    /**
     * Applies a scale picked or typed in the zoom menu. The current map scale is converted to a
     * denominator at the map centre and compared with the chosen one. 0 runs the zoom-all action
     * if it is enabled. A different denominator is converted back with imageScaleToReal, set on
     * gp, written to the zoom label, and followed by a redraw with mode 4 or 0 depending on
     * Graph.it().is(true).
     */
    class ZoomChangeActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            double zm = gp.getMMap().getScale();
            double diffVal = ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), zm, gp.getMMap().getCenter());
            // The current value is rounded before comparing: 24999.6 becomes 25000, so choosing
            // 1:25000 then does nothing.
            int curScaleDenominator = (int) Math.rint(diffVal);
            // The menu's value is assumed to be a Number; the special entry yields 0.
            int scaleDenominator = ((Number) ((EditableMenu) e.getSource()).getValue()).intValue();

            // 0 - показать всё в окне
            if (scaleDenominator == 0) {
                if (Graph.it().getZoomAllAction().isEnabled()) {
                    Graph.it().getZoomAllAction().actionPerformed(null);
                }
            } else {
                if (curScaleDenominator != scaleDenominator) {
                    double scale = ProjectionTransform.imageScaleToReal(gp.getMMap().getCurrentCRS(), scaleDenominator, gp.getMMap().getCenter());
                    gp.setScale(scale);
                    gp.getMyWCInternalFrame().statusComponents.getLblZoom().setText("1:" + scaleDenominator);
                    if (Graph.it().is(true)) {
                        gp.draw(4);
                    } else {
                        gp.draw(0);
                    }
                }
                // Only the non-zero branch returns focus to gp.
                gp.requestFocus();
            }
        }
    }

    public void setSelection(MMap map, boolean flag) {
    }

    /**
     * Places the tooltip 8 px right of and 12 px above the label's top-left corner, instead of at
     * the pointer.
     */
    private class SCJLabel extends JLabel {

        SCJLabel() {
        }

        SCJLabel(String value, int horizontalAlignment) {
            super(value, horizontalAlignment);
        }

        public Point getToolTipLocation(MouseEvent event) {
            return new Point(8, -12);
        }
    }

    /**
     * Uses the same tooltip offset as SCJLabel, so the bar's layer-name tooltip lines up with the
     * labels' tooltips.
     */
    private class SCJProgressBar extends JProgressBar {

        SCJProgressBar() {
            super();
        }

        SCJProgressBar(int min, int max) {
            super(min, max);
        }

        public Point getToolTipLocation(MouseEvent event) {
            return new Point(8, -12);
        }
    }

    /**
     * Each listener is removed only if its getter created it. The widgets and their null-checked
     * fields are kept, so a later getter call returns the existing widget and skips the creation
     * branch, and its listener is not registered again.
     */
    public void removeAllDecipels() {

        if (radiusDecipel != null) {
            Graph.it().getPCS().removeDecipel(radiusDecipel);
        }
        if (lenghtDecipel != null) {
            Graph.it().getPCS().removeDecipel(lenghtDecipel);
        }
        if (insertDecipel != null) {
            Graph.it().getPCS().removeDecipel(insertDecipel);
        }
        if (insertDecipel2 != null) {
            Graph.it().getPCS().removeDecipel(insertDecipel2);
        }
        if (selectedDecipel != null) {
            Graph.it().getPCS().removeDecipel(selectedDecipel);
        }
        if (editDecipel != null) {
            Graph.it().getPCS().removeDecipel(editDecipel);
        }
        if (activeDecipel != null) {
            Graph.it().getPCS().removeDecipel(activeDecipel);
        }
        if (readingDecipel != null) {
            Graph.it().getPCS().removeDecipel(readingDecipel);
        }

        // zoomAdapter is assigned only where lblZoom is created, so lblZoom is non-null here.
        if (zoomAdapter != null) {
            lblZoom.removeMouseListener(zoomAdapter);
        }
        if (zoomMenu != null) {
            zoomMenu.removeListeners();
        }

        if (insertAdapter != null) {
            lblInsert.removeMouseListener(insertAdapter);
        }
        if (selectAdapter != null) {
            lblSelectedObjs.removeMouseListener(selectAdapter);
        }

        // The menu items are assigned in the CriteriaButton constructor, so they are non-null
        // whenever btnCriteria is.
        if (btnCriteria != null) {
            btnCriteria.popupMenu.removePopupMenuListener(btnCriteria.popupListener);
            btnCriteria.removeActionListener(btnCriteria);
            meter.removeActionListener(btnCriteria);
            cantimeter.removeActionListener(btnCriteria);
            millimeter.removeActionListener(btnCriteria);
        }
    }
}
