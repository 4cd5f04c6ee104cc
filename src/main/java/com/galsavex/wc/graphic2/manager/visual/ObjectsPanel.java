/*
 * Shows a two-column grid describing the active graphic object: its name, graph id, contour count,
 * a breakdown of contours by kind, its bound, the active layer name, undo and redo availability,
 * saved state and snapshot count. The inner Content scroll pane builds one row per caption, and
 * its update methods each query the Graph.it() chain and write a string into that row's right-hand
 * label by index. While the panel is shown, a Decipel listener routes each GraphEvent to
 * theChange, which reruns all or some of those updates. Clicking a row swaps its value label for a
 * detail component, and each row's DeviceSwapper folds any other open row so that only one stays
 * unfolded. Pressing Enter in the row-0 name field writes a new default name into the object's
 * state and name script.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.swing.WCBorderFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Supplies its tab caption, type name and status line, and keeps whatever PHTabbedPane is set on
 * it.
 */
public class ObjectsPanel extends JPanel implements PanelsBase
{

    /**
     * Same object as this; the inner classes use it to reach brdShadow and deviceSwappers.
     */
    private final ObjectsPanel panel;
    private PHTabbedPane phTabbedPane = null;
    /**
     * Raw list filled by the DeviceSwapper constructor, one entry per row in row order;
     * swapDevices walks it to fold the other rows, casting each entry back to DeviceSwapper.
     */
    private final ArrayList deviceSwappers; // ObjectsPanel.Content.DeviceSwapper
    /**
     * Thin line border in the system control-shadow colour, used on the panel itself and on the
     * name text fields.
     */
    private Border brdShadow = BorderFactory.createLineBorder(
                                SystemColor.controlShadow);
    private final Content theContent;

    private String none1 = "нет выбранного объекта";
    private String none2 = "нет активного окна";
    private String none3 = "нет объекта редактирования";

    /**
     * Set only by updateActiveObj, to the active object or to null; setLblActiveObj reads it to
     * decide whether the name field may be edited.
     */
    private GraphicObject selObj = null;
    private String myName = "ObjectsPanel";

    /**
     * Created in the constructor but only attached to Graph.it().getPCS() while the panel is
     * shown.
     */
    private Decipel decipel = null;
    /**
     * ObjectsPanel Constructor
     */
    public ObjectsPanel()
    {
        super();
        // Must exist before Content is built, because each DeviceSwapper made inside createContent
        // adds itself to this list from its constructor.
        deviceSwappers = new ArrayList();
        // Assigned before Content is constructed, since Content reads panel.brdShadow and
        // panel.deviceSwappers during its own construction.
        panel = this;
        panel.setLayout(new BorderLayout());
        theContent = new Content();
        panel.setBorder(brdShadow);
        panel.add(theContent, BorderLayout.CENTER);

        // Only forwards each change to theChange; registering it is left to theComponentShown.
        decipel = new Decipel()
            {
                public void change(GraphEvent ge)
                {
                    theChange(ge);
                }
            };
    }

    /**
     * Возвращает надпись на закладке
     * @return java.lang.String надпись на закладке
     */
    public String getTabName()
    {
        // Fixed caption meaning "objects".
        return "объекты";
    }


    //---------------- decipel --------------------------------------/
    private void theChange(GraphEvent ge)
    {
        // At most one branch of this chain runs per event: two signature tests and one id test
        // cause a full refresh, while the middle id test refreshes only the object-state rows. The
        // layer-name test below is a separate if, so it can run after any branch or alone.
        if (ge.getSig("67fd15e994f49883"))
        {
            theContent.runFullUpdate();
        } else if (ge.getId() == "7c67e291da1ba09")
        {
            theContent.runFullUpdate();
        } else if (ge.getId() == "68d96505fdc09916")
        {
            // Partial refresh that leaves the name, graph id and layer rows as they are and does
            // not touch selObj, so the editability of the name field stays unchanged.
            theContent.updateBound();
            theContent.updateContours();
            theContent.updateContoursAdnl();
            theContent.updateModified();
            theContent.updateRedo();
            theContent.updateUndo();
            theContent.updateSnapshots();
        } else if (ge.getSig("38b17d67fd7effc9"))
        {
            theContent.runFullUpdate();
        }
        // Not chained to the branches above, so a matching event updates the layer name even if
        // one of them has already run.
        if (ge.getId() == "1726e363ec67dcb8")
        {
            theContent.updateLayerName();
        }
    }//theChange

    //---------------- "что выбрали" --------------------------------------/
    private void setLblActiveObj(String s)
    {
        // Writes the same text to the row-0 value label and to the name field that replaces it
        // when row 0 is unfolded.
        theContent.setCretireaText(s, theContent.INX_ACTIVE_OBJ);
        theContent.txtFieldObjName.setText(s);
        // The field becomes editable only when the text is non-empty, an object is selected and
        // its graph id is zero or negative; for example, a graph id of 5 leaves the field
        // read-only.
        if (s != null && s.length() >= 1 && selObj != null
            && selObj.getGraphId() <= 0)
        {
            theContent.txtFieldObjName.setEditable(true);
            // The field's ActionListener reads "obj" to know which object to rename and "box" to
            // find the row-0 caption box it folds afterwards.
            theContent.txtFieldObjName.putClientProperty("obj", selObj);
            theContent.txtFieldObjName.putClientProperty("box", theContent.
                boxes1[0]);
        } else
        {
            // Clearing "obj" is enough to stop renaming, because the ActionListener requires it to
            // be non-null; "box" keeps its last value.
            theContent.txtFieldObjName.setEditable(false);
            theContent.txtFieldObjName.putClientProperty("obj", null);
        }
    }

    //---------------- graphid --------------------------------------/
    private void setLblGraphId(String s)
    {
        // Each of these setters writes to one value label through setCretireaText, using that
        // row's INX_ index.
        theContent.setCretireaText(s, theContent.INX_GRAPH_ID);
    }

    //---------------- contours  --------------------------------------/
    private void setLblContours(String s)
    {
        theContent.setCretireaText(s, theContent.INX_CONTOURS);
    }

    //---------------- contours additional  --------------------------------------/
    private void setLblContoursAdnl(String s)
    {
        theContent.setCretireaText(s, theContent.INX_CONTOUR_ADNL);
    }

    //---------------- Boundable  --------------------------------------/
    private void setLblBound(String s)
    {
        theContent.setCretireaText(s, theContent.INX_BOUND);
    }

    //---------------- LayerName  --------------------------------------/
    private void setLblLayerName(String s)
    {
        theContent.setCretireaText(s, theContent.INX_LAYER_NAME);
    }

    //---------------- HasUndo  --------------------------------------/
    private void setLblUndo(String s)
    {
        theContent.setCretireaText(s, theContent.INX_HAS_UNDO);
    }

    //---------------- HasRedo   --------------------------------------/
    private void setLblRedo(String s)
    {
        theContent.setCretireaText(s, theContent.INX_HAS_REDO);
    }

    //---------------- IsModified    --------------------------------------/
    private void setLblModified(String s)
    {
        theContent.setCretireaText(s, theContent.INX_IS_MODIFIED);
    }

    //---------------- Snapshots     --------------------------------------/
    private void setLblSnapshots(String s)
    {
        theContent.setCretireaText(s, theContent.INX_SNAPSHOTS);
    }

    /**
     * Builds a summary such as "полилиний: 2, подписей: 1" for an object with two polylines and
     * one text; kinds with a zero count are left out entirely.
     */
    private String getContoursAsStr(GraphicObject obj)
    {
        String S1 = "контуров нет";

        // The empty test uses numAllContours, while the counting loop below uses numContours and
        // getContour.
        if (obj.numAllContours() == 0)
        {
            return S1;
        }

        // Order must match counts: index 0 points, 1 polylines, 2 polygons, 3 texts.
        String[] names =
            {
            "контуров точки",
            "полилиний",
            "полигонов",
            "подписей"};

        int[] counts =
            {
            0, 0, 0, 0};

        for (int i = 0; i < obj.numContours(); i++)
        {
            GraphicPrimitive tmpC = obj.getContour(i);
            if (tmpC instanceof GPPoints)
            {
                counts[0]++;
            } else if (tmpC instanceof GPLineString)
            {
                counts[1]++;
            } else if (tmpC instanceof GPPolygon)
            {
                counts[2]++;
            } else if (tmpC instanceof GPText)
            {
                counts[3]++;
            } else
            {
                // A primitive of any other class is reported on standard error and is not counted.
                System.err.println(
                    "This should never happen: ObjectsPanel.getContoursAsStr(..) unknown contour");
            }
        }

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < counts.length; i++)
        {
            // Each non-zero kind adds "name: count, ", which leaves one trailing separator after
            // the last kind.
            sb.append( (counts[i] == 0) ? "" : (names[i] + ": " + counts[i] +
                ", "));
        }
        S1 = new String(sb);
        // drop the trailing ", "
        S1 = (S1.length() == 0) ? "контуров нет" : S1.substring(0, S1.length() - 2);

        return S1;
    }//getContoursAsStr

    /**
     * panelName панели, метод может использоваться при необходимости
     * @return String имя панели
     */
    public String getType()
    {
        // Always the fixed value "ObjectsPanel".
        return myName;
    }

    /**
     * 
     * @return PHTabbedPane
     */
    public PHTabbedPane getPHTabbedPane()
    {
        return phTabbedPane;
    }

    /**
     * 
     * @param ptp PHTabbedPane
     */
    public void setPHTabbedPane(PHTabbedPane ptp)
    {
        // Stored as is; getPHTabbedPane returns it, and unsetPHTabbedPane clears it.
        phTabbedPane = ptp;
    }


    /**
     * undo setter
     */
    public void unsetPHTabbedPane()
    {
        phTabbedPane = null;
    }

    /**
     * Строка состояния панели
     * @return StatusLine строка состояния
     */
    public StatusLine getStatusLine()
    {
        // A new status line is built on every call, labelled "Объекты".
        StatusLine line = new ObjectsPanelSLine();
        line.setLabel("Объекты");
        return line;
    }

    //--------------------------------------------------------------/
    //--------------------------------------------------------------/

    /**
     * Status line for an instance
     */
    class ObjectsPanelSLine extends StatusLine
    {
    }

    //------------Content-----------------Content-------------------Content-------------/
    class Content extends JScrollPane
    {
        /**
         * GridBag panel that holds every row; it is wrapped in toViewPort before being shown in
         * the viewport.
         */
        JPanel center = null;
        /**
         * Same object as this; DeviceSwapper uses it to revalidate after swapping a row's
         * component.
         */
        final Content content;

        /**
         * Each string holds the last text its update method computed and is overwritten before the
         * label is set; the labels start empty, so this initial text does not appear.
         */
        private String strRightActiveObj = "не инициализировано";
        private String strRightGraphId = "не инициализировано";
        private String strRightContours = "не инициализировано";
        private String strRightContoursAdnl = "не инициализировано";
        private String strRightBound = "не инициализировано";
        private String strRightLayerName = "не инициализировано";

        private String strRightUndo = "не инициализировано";
        private String strRightRedo = "не инициализировано";
        private String strRightModified = "не инициализировано";
        private String strRightSnapshots = "не инициализировано";

        /**
         * Row captions, whose positions are the row indices; their count, 10, sizes all four
         * component arrays.
         */
        private String[] names =
            {
            "Подпись", "Объект", "Контуров", "Контура", "Охватывающий",
            "Имя слоя", "Возм.отмены", "Возм.возврата", "Не сохранён", "Снимки"};

        /**
         * Row indices into lbls2 and the box arrays; they must stay aligned with the positions in
         * names.
         */
        private int INX_ACTIVE_OBJ = 0;
        private int INX_GRAPH_ID = 1;
        private int INX_CONTOURS = 2;
        private int INX_CONTOUR_ADNL = 3;
        private int INX_BOUND = 4;
        private int INX_LAYER_NAME = 5;

        private int INX_HAS_UNDO = 6;
        private int INX_HAS_REDO = 7;
        private int INX_IS_MODIFIED = 8;
        private int INX_SNAPSHOTS = 9;

        /**
         * boxes1 is the left caption column and boxes2 the right value column, with one box of
         * each per row.
         */
        Box[] boxes1 = new Box[names.length];
        Box[] boxes2 = new Box[names.length];

        JLabel[] lbls1 = new JLabel[names.length];
        JLabel[] lbls2 = new JLabel[names.length]; //правые значения

        /**
         * Detail component for row 0; createContent stores it as that row's "obj2", so it appears
         * in place of the value label when row 0 is unfolded.
         */
        JTextField txtFieldObjName = new JTextField("");

        Content()
        {
            // Both scrollbars are shown at all times, even when the content fits.
            super(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
            content = this;
            center = new JPanel();
            // Fills center with the rows; this must happen before center is put into the viewport
            // below.
            createContent(names);

            JPanel toViewPort = new JPanel(new BorderLayout());
            // Placed at NORTH of a BorderLayout, so the rows keep their preferred height at the
            // top instead of stretching to the viewport's height.
            toViewPort.add(center, BorderLayout.NORTH);
            this.setViewportView(toViewPort);
            this.setBorder(WCBorderFactory.brdInvisible);

            txtFieldObjName.setBorder(panel.brdShadow);

            // A JTextField fires this on Enter; it renames the object stored under "obj" and then
            // folds row 0.
            txtFieldObjName.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent ae)
                    {
                        // Both checks are needed: setLblActiveObj clears "obj" and turns off
                        // editing together, but the field's text can still be edited only when
                        // both are set.
                        if (txtFieldObjName.getClientProperty("obj") != null &&
                            txtFieldObjName.isEditable())
                        {
                            ( (GraphicObject) txtFieldObjName.getClientProperty(
                                "obj")).getGOState().setDefaultName(txtFieldObjName.
                                getText().trim());
                            // The label shows the name as read back from the object's state rather
                            // than the raw field text.
                            setCretireaText( ( (GraphicObject)
                                                txtFieldObjName.
                                                getClientProperty("obj")).getGOState()
                                            .getDefaultName(),
                                            INX_ACTIVE_OBJ);
                            //------------------------------------------------------//
                            ( (LayerSettings) ( (GraphicObject)
                                               txtFieldObjName.
                                               getClientProperty("obj")).
                             getSettings(false)).
                                getScriptSettings(true).scriptValue.
                                setNameScript( (GraphicObject)
                                              txtFieldObjName.getClientProperty(
                                                  "obj"),
                                              ( (GraphicObject)
                                               txtFieldObjName.
                                               getClientProperty("obj"))
                                              .getGOState().getDefaultName());
                            //------------------------------------------------------//
                            // fold the name row back after editing
                            MouseListener ml[] = ( (Box)
                                                  txtFieldObjName.
                                                  getClientProperty("box")).
                                getMouseListeners();
                            // A null event makes swapDevices act on this row's own box and skip
                            // folding the others; this relies on the first mouse listener of the
                            // row-0 caption box being the DeviceSwapper added in createContent.
                            ml[0].mouseClicked(null);
                        }
                    }
                });

        }

        /**
         * inx must be a valid row index from 0 to 9; no bounds check is made here.
         */
        private void setCretireaText(String toSet, int inx)
        {
            lbls2[inx].setText(toSet);
        }

        private void createContent(String[] names)
        {

            // gbc1 uses RELATIVE so the caption is next-to-last in its row and gbc2 uses REMAINDER
            // to end the row, so each loop pass produces one row. The weights 0.1 and 9.9 give the
            // caption 0.1 / 10 = 1% of any extra width and the value column 99%.
            GridBagLayout gb = new GridBagLayout();
            center.setLayout(gb);

            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.fill = gbc1.BOTH;
            gbc1.weightx = 0.1;
            gbc1.gridwidth = gbc1.RELATIVE;

            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.fill = gbc2.BOTH;
            gbc2.weightx = 9.9;
            gbc2.gridwidth = gbc2.REMAINDER;

            // One instance serves as the detail component for rows 1 to 9.
            JLabel noInfoLabel = new JLabel(
                "<html>нет дополнительной<br>информации</html>");
            JTextField t = new JTextField("имя объекта");
            t.setBorder(panel.brdShadow);

            for (int i = 0; i < names.length; i++)
            {
                boxes1[i] = new Box(BoxLayout.X_AXIS);
                boxes2[i] = new Box(BoxLayout.X_AXIS);
                // Row 0 takes the ForZero variants of the plain borders; swapDevices restores the
                // same choice when it folds the row.
                boxes1[i].setBorder( (i != 0) ? WCBorderFactory.brdPlainLeft :
                                    WCBorderFactory.brdPlainLeftForZero);
                boxes2[i].setBorder( (i != 0) ? WCBorderFactory.brdPlainRight :
                                    WCBorderFactory.brdPlainRightForZero);
                // Value labels stay empty until the first update runs.
                lbls2[i] = new JLabel("");
                lbls2[i].setForeground(SystemColor.activeCaption);
                lbls2[i].setVerticalAlignment(SwingConstants.TOP);
                lbls2[i].setHorizontalAlignment(SwingConstants.LEFT);
                lbls1[i] = new JLabel(names[i]);
                lbls1[i].setVerticalAlignment(SwingConstants.TOP);
                lbls1[i].setHorizontalAlignment(SwingConstants.RIGHT);
                // Per-row state read by swapDevices: "obj" is the component the value box
                // currently shows, "obj1" the value label, "obj2" the detail component, "index"
                // the row number and "folded" whether the value label is showing.
                boxes1[i].putClientProperty("box1", boxes1[i]);
                boxes1[i].putClientProperty("box2", boxes2[i]);
                boxes1[i].putClientProperty("index", new Integer(i));
                // Starting "obj" at the value label makes the first click on the row unfold it.
                boxes1[i].putClientProperty("obj", lbls2[i]);
                boxes1[i].putClientProperty("obj1", lbls2[i]);
                // One no-info label instance is shared by all rows; see the fold-others loop in
                // swapDevices.
                boxes1[i].putClientProperty("obj2", noInfoLabel);
                boxes1[i].putClientProperty("folded", new Boolean("true"));
                boxes1[i].putClientProperty("label", lbls1[i]);

                // The constructor adds the swapper to panel.deviceSwappers, so the list order
                // follows the row order.
                DeviceSwapper ds = new DeviceSwapper(boxes1[i], boxes2[i]);
                boxes1[i].addMouseListener(ds);
                // A click on the value box toggles the same row as a click on its caption box.
                boxes2[i].addMouseListener(new MouseAdapter()
                    {
                        public void mouseClicked(MouseEvent me)
                        {
                            ds.swapDevices(me);
                        }
                    });
                boxes1[i].add(lbls1[i]);
                boxes2[i].add(lbls2[i]);
                // Caption then value: this order matters because the RELATIVE and REMAINDER
                // constraints place them as one row.
                center.add(boxes1[i], gbc1);
                center.add(boxes2[i], gbc2);
            }
            // Row 0 unfolds into the object name field instead of the no-info label.
            boxes1[0].putClientProperty("obj2", txtFieldObjName);
        } // createContent

        private void updateActiveObj()
        {
            // selObj has to be set before setLblActiveObj runs below, since that method reads it
            // to decide whether the name field may be edited.
            selObj = Graph.it().is(false) ?
                Graph.it().getCPane().getMMap().getActiveObject() : null;
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightActiveObj = "нет активного объекта";
                } else
                {
                    strRightActiveObj = Graph.it().getGen().gimmeActiveObjectName(
                        Graph.it().getCPane().getMMap().getActiveObject());
                }
            } else
            {
                strRightActiveObj = "нет активного окна";
            }

            setLblActiveObj(strRightActiveObj);
        } // updateActiveObj

        /**
         * Like the other update methods, it produces one of three texts: one saying there is no
         * active window when Graph.it().is(false) is false, one saying there is no active object
         * when the map has none, and otherwise the value itself, here the graph id.
         */
        private void updateGraphId()
        {
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightGraphId = "нет активного объекта";
                } else
                {
                    strRightGraphId = String.valueOf(Graph.it().getCPane().
                        getMMap().getActiveObject().getGraphId());
                }
            } else
            {
                strRightGraphId = "нет активного окна";
            }

            setLblGraphId(strRightGraphId);
        }

        private void updateContours()
        {
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightContours = "нет активного объекта";
                } else
                {
                    // Shows only the plain count from numContours; the per-kind breakdown is in
                    // the next row.
                    strRightContours = String.valueOf(Graph.it().getCPane().
                        getMMap().getActiveObject().numContours());
                }
            } else
            {
                strRightContours = "нет активного окна";
            }

            setLblContours(strRightContours);
        } // updateContours

        private void updateContoursAdnl()
        {
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightContoursAdnl = "нет активного объекта";
                } else
                {
                    // Delegates to the outer getContoursAsStr for the per-kind breakdown.
                    strRightContoursAdnl =
                        ObjectsPanel.this.getContoursAsStr(Graph.it().getCPane().
                        getMMap().getActiveObject());
                }
            } else
            {
                strRightContoursAdnl = "нет активного окна";
            }

            setLblContoursAdnl(strRightContoursAdnl);
        } // updateContoursAdnl

        private void updateBound()
        {
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightBound = "нет активного объекта";
                } else
                {
                    // The bound is shown in the text produced by its toFormattedString.
                    strRightBound = Graph.it().getCPane().getMMap().
                        getActiveObject().getBound().toFormattedString();
                }
            } else
            {
                strRightBound = "нет активного окна";
            }

            setLblBound(strRightBound);
        }

        private void updateLayerName()
        {

            if (Graph.it().is(false))
            {
                // Depends on the active layer rather than the active object, so this row can show
                // a name even when no object is active; without a layer it reads "not available".
                if (Graph.it().getCPane().getMMap().getActiveLayer() == null)
                {
                    strRightLayerName = "не доступно";
                } else
                {
                    strRightLayerName = Graph.it().getCPane().getMMap().
                        getActiveLayer().getName();
                }
            } else
            {
                strRightLayerName = "нет активного окна";
            }

            setLblLayerName(strRightLayerName);
        } // updateLayerName

        private void updateUndo()
        {
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightUndo = "нет активного объекта";
                } else if (Graph.it().getCPane().getMMap().getActiveObject().
                           getGOState() == null)
                {
                    strRightUndo = "не доступно";
                } else
                {
                    strRightUndo = Graph.it().getCPane().getMMap().
                        getActiveObject().getGOState().getAKUndoManager().hasUndo() ?
                        "Да" : "Нет";
                }
            } else
            {
                strRightUndo = "нет активного окна";
            }

            setLblUndo(strRightUndo);
        } // updateUndo

        private void updateRedo()
        {
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightRedo = "нет активного объекта";
                } else if (Graph.it().getCPane().getMMap().getActiveObject().
                           getGOState() == null)
                {
                    strRightRedo = "не доступно";
                } else
                {
                    strRightRedo = Graph.it().getCPane().getMMap().
                        getActiveObject().getGOState().getAKUndoManager().hasRedo() ?
                        "Да" : "Нет";
                }
            } else
            {
                strRightRedo = "нет активного окна";
            }

            setLblRedo(strRightRedo);
        } //updateRedo

        private void updateModified()
        {
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightModified = "нет активного объекта";
                } else
                {
                    // An object that is not being edited is reported as saved without consulting
                    // its state; only while it is edited does the undo manager's isModified decide
                    // between unsaved and saved.
                    if (Graph.it().getCPane().getMMap().getActiveObject().
                        isEdited() == false)
                    {
                        strRightModified = "Сохранён";
                    } else
                    {
                        strRightModified = Graph.it().getCPane().getMMap().
                            getActiveObject().getGOState().getAKUndoManager().
                            isModified() ? "Не сохранён" : "Сохранён";
                    }
                }
            } else
            {
                strRightModified = "нет активного окна";
            }

            setLblModified(strRightModified);
        } // updateModified

        private void updateSnapshots()
        {
            if (Graph.it().is(false))
            {
                if (Graph.it().getCPane().getMMap().getActiveObject() == null)
                {
                    strRightSnapshots = "нет активного объекта";
                } else if (Graph.it().getCPane().getMMap().getActiveObject().
                           getGOState() == null)
                {
                    strRightSnapshots = "не доступно";
                } else
                {
                    // The snapshot manager's size is turned into text by concatenating it with an
                    // empty string.
                    strRightSnapshots =
                        Graph.it().getCPane().getMMap().getActiveObject().
                        getGOState().getSnapshotManager().size() + "";
                }
            } else
            {
                strRightSnapshots = "нет активного окна";
            }

            setLblSnapshots(strRightSnapshots);
        } // updateSnapshots

        /**
         * Recomputes all ten rows. updateActiveObj is the only one of these that refreshes selObj
         * and the name field; the others query the active object again for themselves.
         */
        private void runFullUpdate()
        {
            updateActiveObj();
            updateGraphId();
            updateContours();
            updateContoursAdnl();
            updateBound();
            updateLayerName();

            updateUndo();
            updateRedo();
            updateModified();
            updateSnapshots();
        } //runFullUpdate

        /**
         * Toggles one row between its value label and its detail component and keeps the other
         * rows folded; each instance is listening on that row's caption box.
         */
        class DeviceSwapper extends MouseAdapter
        {
            private final Box box1;
            private final Box box2;

            DeviceSwapper(Box left, Box right)
            {
                box1 = left;
                box2 = right;
                // Registers itself so the other rows' swappers can fold this row.
                panel.deviceSwappers.add(this);
            }

            Box getBoxLeft()
            {
                return box1;
            }

            Box getBoxRight()
            {
                return box2;
            }

            public void mouseClicked(MouseEvent me)
            {
                swapDevices(me);
            }

            private Component swapDevices(MouseEvent me)
            {
                Component comp = null;

                // A null event uses this row's own caption box. Since the source is only tested
                // for being a Box, a click on either box of the row acts on this swapper's own
                // pair.
                Object box = (me != null ? me.getSource() : this.getBoxLeft());
                if (box instanceof Box)
                {
                    Box b1 = getBoxLeft();
                    Box b2 = getBoxRight();
                    Object c1 = b1.getClientProperty("obj"); //b1 -- текущая позиция
                    // "obj" holds whatever the right-hand box currently shows. The row unfolds
                    // only when that is still the value label; the class test alone cannot decide
                    // this, because on every row but 0, "obj2" is the shared no-info JLabel, which
                    // passes the same test. On row 0, "obj2" is a JTextField, which fails the
                    // class test and so always takes the folding branch.
                    if (b1.getClientProperty("obj1").getClass().
                        isAssignableFrom(c1.getClass()) &&
                        ! (c1.equals(b1.getClientProperty("obj2")))
                        )
                    {
                        // Unfolding puts the detail component in place of the value label, records
                        // it in "obj", switches both boxes to the selected borders and marks the
                        // row unfolded. On rows 1 to 9, adding the shared no-info label to this
                        // box takes it out of any box that held it before.
                        b2.remove( (Component) b1.getClientProperty("obj1"));
                        b2.add( (Component) b1.getClientProperty("obj2"));
                        b1.putClientProperty("obj", b1.getClientProperty("obj2"));
                        b1.setBorder(WCBorderFactory.brdSelectedLeft);
                        b2.setBorder(WCBorderFactory.brdSelectedRight);
                        content.revalidate();
                        b1.putClientProperty("folded", new Boolean("false"));
                    } else
                    {
                        // Folding puts the value label back. When another row has just taken the
                        // shared no-info label, this box no longer holds it, so Container.remove
                        // does nothing and only the value label is added back.
                        b2.remove( (Component) b1.getClientProperty("obj2"));
                        b2.add( (Component) b1.getClientProperty("obj1"));
                        b1.putClientProperty("obj", b1.getClientProperty("obj1"));
                        // Row 0 returns to the ForZero borders it was given in createContent; the
                        // other rows return to the plain ones.
                        b1.setBorder( (!b1.getClientProperty("index").equals(new Integer(
                            0))) ? WCBorderFactory.brdPlainLeft :
                                     WCBorderFactory.brdPlainLeftForZero);
                        b2.setBorder( (!b1.getClientProperty("index").equals(new Integer(
                            0))) ? WCBorderFactory.brdPlainRight :
                                     WCBorderFactory.brdPlainRightForZero);
                        content.revalidate();
                        b1.putClientProperty("folded", new Boolean("true"));
                    }
                }
                // Compared with equals, so it matches any "folded" value of false, not only this
                // instance.
                Boolean unfolded = new Boolean("false");
                // Only one row may be unfolded at a time, because the no-info label is a single
                // component shared by every row and a Swing component has only one parent. A real
                // click therefore folds every other unfolded row. Calls with a null event skip
                // this loop, so the nested mouseClicked(null) calls never recurse.
                for (int i = 0; i < panel.deviceSwappers.size(); i++)
                {
                    DeviceSwapper ds = (DeviceSwapper) panel.deviceSwappers.
                        get(i);
                    // Skips this row's own swapper, which is compared by identity, and rows that
                    // are already folded; each folded row is given a null event.
                    if (me != null && !ds.equals(this) &&
                        ds.getBoxLeft().getClientProperty("folded").equals(
                            unfolded))
                    { // развёрнутые сворачиваем
                        ds.mouseClicked(null);
                    }
                }
                return comp;
            }
        } //DeviceSwapper
    } //Content
    //------------Content-----------------Content-------------------Content-------------/

    /**
     * Called when the panel is shown
     * @param me ComponentEvent
     */
    public void theComponentShown(ComponentEvent me)
    {
        GraphicObject activeObject = null;
        if (Graph.it().is(false))
        {
            activeObject = Graph.it().getCPane().getMMap().getActiveObject();
        }

        // Listening only while shown means changes made while hidden are missed, which is why a
        // full refresh follows straight after registering.
        Graph.it().getPCS().addDecipel(this.decipel);

        theContent.runFullUpdate();

    }

    /**
     * Called when the panel is hidden
     * @param me ComponentEvent
     */
    public void theComponentHidden(ComponentEvent me)
    {
        // Removes the same Decipel instance that theComponentShown added, so no further changes
        // reach theChange while the panel is hidden.
        Graph.it().getPCS().removeDecipel(this.decipel);
    }
}
