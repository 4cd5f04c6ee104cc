/*
 * Builds the body of the dialog where the user sets up a calculation of the allowed building
 * place. It holds a margin table for the plot's boundary segments beside a sketch of the plot's
 * contours, two layer tables for red lines and for zones, and a warnings area. The host calls the
 * methods in this order: initDialogContext, initComponents, initAdditionData, then afterStart.
 * initComponents creates every widget with empty placeholder models, initAdditionData loads a
 * CreateAllowPlaceData into them, and afterStart draws and numbers the contours. Table edits are
 * written into the Margin, RedLine and Zone objects held by the models, and getAdditionData copies
 * the header margins and the checkbox states back into that same data object.
 */
package com.galsavex.wc.procedure.ogd.ui;

import com.galsavex.wc.abris.AbrisPanel;
import com.galsavex.wc.abris.AbrisPanelListener;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.Layer;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.Margin;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.PlaceObject;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.RedLineLayer;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.RedLineLayer.RedLine;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.RedLineLayer.RedLine.StayType;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.ZoneLayer;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.ZoneLayer.Zone;
import com.galsavex.wc.procedure.ogd.ui.CreateAllowPlaceData.ZoneLayer.Zone.TurningType;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.Trilean;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Stacks its panels vertically: margins with the sketch, red lines, zones, then warnings.
 * initAdditionData hides the red line, zone and warnings panels when their lists are empty, and
 * hides the sketch when the data says so.
 */
public class CreateAllowPlaceUI extends ComponentUIDialog<CreateAllowPlaceData> {

    /**
     * The single data object shared by the listeners, the renderers and getAdditionData. It is
     * null until initAdditionData runs, so any listener that fires earlier would fail on it.
     */
    private CreateAllowPlaceData data;

    private AbrisPanel abrisPanel;
    private JTable marginTable;
    private JTable redLineTable;
    private JTable zonesTable;
    private JTextArea messages;

    private JPanel marginPanel;
    private JPanel redLinePanel;
    private JPanel zonesPanel;
    private JPanel messagesPanel;
    private JPanel createPanel;

    /**
     * The state of these two boxes decides whether the margin, red line and zone renderers draw
     * their cells in the normal colour or in grey.
     */
    private JCheckBox createMain;
    private JCheckBox createUnderground;
    /**
     * These split options are backed by a Trilean: UNDEF disables the box, and getAdditionData
     * then leaves that data field unchanged.
     */
    private JCheckBox createMainSplit;
    private JCheckBox createUndergroundSplit;

    /**
     * Kept so that initComponents can reach the MetaModelManager, which the layer table models use
     * to look up layer names; initDialogContext must therefore run before initComponents.
     */
    private WindowContext wctx;

    /**
     * Wraps the sketch together with its toolbar, so that one setVisible call shows or hides both.
     */
    private JPanel abrisHolderPanel;

    /**
     * Fixed minimum width in pixels, sized so that the 300-pixel margin table, the sketch and the
     * 480-pixel name columns of the layer tables fit side by side.
     */
    public Integer getMinWidth() {
        return 1024;
    }

    @Override
    public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager)
            throws Exception {
        // The superclass receives the context first; the field copy is what initComponents later
        // uses through wctx.getMmm().
        super.initDialogContext(wctx, dm, messager);

        this.wctx = wctx;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initComponents() throws Exception {
        // Builds every widget, but with empty placeholder models, because the data arrives only
        // later in initAdditionData. Column renderers are not set here, because setModel in
        // initAdditionData rebuilds the columns anyway.
        super.initComponents();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        marginPanel = new JPanel(new BorderLayout());

        createMain = new JCheckBox("Рассчитать место допустимого размещения зданий");
        createUnderground = new JCheckBox("Рассчитать место допустимого размещения подземных объектов");
        // The main checkbox drives the isActive test of the renderers in all three tables, so
        // toggling it repaints them to switch between normal and grey text.
        createMain.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                marginTable.repaint();
                redLineTable.repaint();
                zonesTable.repaint();
            }
        });
        // Only the margin table has an underground column, so only that table needs repainting
        // here.
        createUnderground.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                marginTable.repaint();
            }
        });
        
        createMainSplit = new JCheckBox("Сохранять отдельными контурами");
        createUndergroundSplit = new JCheckBox("Сохранять отдельными контурами");
        
        // A two-by-two grid puts each split box to the right of the checkbox it belongs to: main
        // in the first row, underground in the second.
        createPanel = new JPanel(new GridLayout(2, 2));
        createPanel.add(createMain);
        createPanel.add(createMainSplit);
        createPanel.add(createUnderground);
        createPanel.add(createUndergroundSplit);
        
        JPanel rightPanel = new JPanel(new BorderLayout());
        rightPanel.add(createPanel, BorderLayout.PAGE_START);

        // Callback from the sketch. It maps a selected contour point back to a margin row, and it
        // renumbers the vertex labels whenever the scale changes.
        abrisPanel = new AbrisPanel(new AbrisPanelListener() {
            public void selectPoint(int contourNum, int pointNum) {
                // A negative contour or point number means nothing is selected, which maps to the
                // "all" header row 0.
                if (contourNum >= 0 && pointNum >= 0) {
                    int cn = contourNum; 
                    // Margins use prim 0 when the object has a single contour, and 1-based contour
                    // numbers otherwise. The sketch's 0-based contour index is shifted only in the
                    // multi-contour case; for example, contour 1 of three becomes prim 2.
                    if (data.getGo().size() > 1) {
                        cn++;
                    }
                    List<Margin> margins = data.getMargins();
                    // Finds the margin whose segment starts at the selected point. Table rows are
                    // shifted by one because row 0 is the header; for example, margin index 2
                    // becomes row 3. If no margin matches, the selection is left as it was.
                    for (int i = 0; i < margins.size(); i++) {
                        Margin margin = margins.get(i);
                        if (margin.getPrim() == cn && margin.getCoord1() == pointNum) {
                            marginTable.setRowSelectionInterval(i + 1, i + 1);
                            return;
                        }
                    }
                } else {
                    marginTable.setRowSelectionInterval(0, 0);
                }
            }

            // Returns the scale denominator unchanged, so no adjustment is applied.
            public double calcScaleDenominator(double sd) {
                return sd;
            }

            // The vertex labels are recreated after each scale change, which goes through the same
            // fillPointScript as the first draw in afterStart.
            public void changeScale(double scale) {
                fillPointScript();
            }
        }, null);

        JToolBar abrisToolBar = new JToolBar(JToolBar.HORIZONTAL);
        abrisPanel.setupModeActions(abrisToolBar);
        abrisToolBar.addSeparator();
        abrisPanel.setupZoomActions(abrisToolBar);
        abrisToolBar.setFloatable(false);
        abrisToolBar.setRollover(true);

        abrisHolderPanel = new JPanel(new BorderLayout());
        abrisHolderPanel.add(abrisPanel, BorderLayout.CENTER);
        abrisHolderPanel.add(abrisToolBar, BorderLayout.PAGE_START);
        rightPanel.add(abrisHolderPanel, BorderLayout.CENTER);

        marginPanel.add(rightPanel, BorderLayout.CENTER);

        // Placeholder model with no margins, which gives only the header row and three columns.
        // The real model replaces it in initAdditionData.
        marginTable = new JTableModified(new MarginTableModel(null, null, Collections.<Margin>emptyList(), true, true));

        JScrollPane scroll = new JScrollPane(marginTable);
        // Fixes only the width, at 300 pixels, and keeps the scroll pane's own preferred height.
        scroll.setPreferredSize(new Dimension(300, scroll.getPreferredSize().height));
        marginPanel.add(scroll, BorderLayout.LINE_START);
        // Reverse of selectPoint: a selected margin row highlights its segment, given by its two
        // end points, in the sketch.
        marginTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events of a selection drag and reacts only to the final
                // selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int row = marginTable.getSelectedRow();
                // The header row clears the selection in the sketch, passing contour -1 and no
                // points.
                if (row == 0) {
                    abrisPanel.selectPoints(-1, new int[0]);
                } else {
                    // Data rows are offset by one because of the header row.
                    Margin margin = data.getMargins().get(row - 1);
                    int cn = margin.getPrim();
                    // Converts prim back to the sketch's 0-based contour index. Prim 0 means a
                    // single contour, which stays 0, and prim 3 becomes 2.
                    if (cn > 0) {
                        cn--;
                    }
                    abrisPanel.selectPoints(cn, new int[] { margin.getCoord1(), margin.getCoord2() });
                }
            }
        });

        marginPanel.setBorder(BorderFactory.createTitledBorder("Отступы от границ участка:"));
        add(marginPanel);

        // The placeholder layer models take empty lists, so their constructors never call
        // getObjects().get(0), but they still need the MetaModelManager from wctx.
        redLineTable = new JTableModified(new RedLineTableModel(Collections.<RedLineLayer>emptyList(), wctx.getMmm()));
        redLinePanel = new JPanel(new BorderLayout());
        redLinePanel.add(new JScrollPane(redLineTable), BorderLayout.CENTER);
        redLinePanel.setBorder(BorderFactory.createTitledBorder("Красные линии:"));
        add(redLinePanel);

        zonesTable = new JTableModified(new ZoneTableModel(Collections.<ZoneLayer>emptyList(), wctx.getMmm()));
        zonesPanel = new JPanel(new BorderLayout());
        zonesPanel.add(new JScrollPane(zonesTable), BorderLayout.CENTER);
        zonesPanel.setBorder(BorderFactory.createTitledBorder("Отступы от ЗОУИТ и сетей:"));
        add(zonesPanel);

        messages = new JTextArea();
        messagesPanel = new JPanel(new BorderLayout());
        messagesPanel.add(new JScrollPane(messages), BorderLayout.CENTER);
        messagesPanel.setBorder(BorderFactory.createTitledBorder("Предупреждения:"));
        add(messagesPanel);
    }

    @Override
    public void initAdditionData(CreateAllowPlaceData additionParam) {
        // Must run after initComponents, because every widget touched here is created there.
        // Replacing the table models also rebuilds the column models, so renderers and editors are
        // attached afterwards.
        data = additionParam;
    
        abrisHolderPanel.setVisible(data.isShowAbris());
        
        createMain.setSelected(data.isCreateMain());
        
        createUnderground.setSelected(data.isCreateUnderground());
        // The underground checkbox stays visible but is disabled when the data has no underground
        // objects.
        createUnderground.setEnabled(data.hasUnderground());
    
        createMainSplit.setSelected(data.getCreateMainSplit().isTrue());
        // UNDEF means the split option does not apply. The box is disabled, and isTrue still
        // decides its checked state.
        createMainSplit.setEnabled(data.getCreateMainSplit() != Trilean.UNDEF);
        createUndergroundSplit.setSelected(data.getCreateUndergroundSplit().isTrue());
        createUndergroundSplit.setEnabled(data.hasUnderground() && data.getCreateUndergroundSplit() != Trilean.UNDEF);
        
        // The new model's column count follows hasUnderground, 3 or 2, so column 2 exists and gets
        // its renderer only in that case.
        marginTable.setModel(new MarginTableModel(data.getMainMargin(), data.getMainMargin2(), data.getMargins(),
                data.isAllowSeparateMargins(), data.hasUnderground()));
        // Column 0, the segment label, uses the base renderer, whose isActive always returns true,
        // so the label is never greyed out.
        marginTable.getColumnModel().getColumn(0).setCellRenderer(new MarginTableCellRenderer());
        // The building margin column greys out while the main checkbox is clear. The underground
        // column below follows the underground checkbox instead.
        marginTable.getColumnModel().getColumn(1).setCellRenderer(new MarginTableCellRenderer() {
            @Override
            protected boolean isActive() {
                return createMain.isSelected();
            }
        });
        if (data.hasUnderground()) {
            marginTable.getColumnModel().getColumn(2).setCellRenderer(new MarginTableCellRenderer() {
                @Override
                protected boolean isActive() {
                    return createUnderground.isSelected();
                }
            });
        }
    
        List<RedLineLayer> redLineLayers = data.getRedLineLayers();
        redLineTable.setModel(new RedLineTableModel(redLineLayers, wctx.getMmm()));
        // One renderer instance is shared by the name, margin and stay columns. Column 1, the
        // Boolean "use" column, keeps JTable's default checkbox renderer.
        LayerTableCellRenderer redLineTableCellRenderer =
                new LayerTableCellRenderer() {
                    @Override
                    protected boolean isActive() {
                        return createMain.isSelected();
                    }
                };
        redLineTable.getColumnModel().getColumn(0).setPreferredWidth(480);
        redLineTable.getColumnModel().getColumn(0).setCellRenderer(redLineTableCellRenderer);
        redLineTable.getColumnModel().getColumn(2).setCellRenderer(redLineTableCellRenderer);
        redLineTable.getColumnModel().getColumn(3).setCellRenderer(redLineTableCellRenderer);
        // The stay column is edited with a combo box listing every StayType value.
        redLineTable.getColumnModel().getColumn(3).setCellEditor(
                new DefaultCellEditor(new JComboBox(RedLineLayer.RedLine.StayType.values())));
        redLinePanel.setVisible(!redLineLayers.isEmpty());
    
        List<ZoneLayer> zoneLayers = data.getZoneLayers();
        zonesTable.setModel(new ZoneTableModel(zoneLayers, wctx.getMmm()));
        LayerTableCellRenderer zoneTableCellRenderer =
                new LayerTableCellRenderer() {
                    @Override
                    protected boolean isActive() {
                        return createMain.isSelected();
                    }
                };
        // Column 2, full coverage, gets no custom renderer, so it is never greyed or indented.
        zonesTable.getColumnModel().getColumn(0).setCellRenderer(zoneTableCellRenderer);
        zonesTable.getColumnModel().getColumn(0).setPreferredWidth(480);
        zonesTable.getColumnModel().getColumn(2).setPreferredWidth(100);
        zonesTable.getColumnModel().getColumn(3).setCellRenderer(zoneTableCellRenderer);
        zonesTable.getColumnModel().getColumn(4).setCellRenderer(zoneTableCellRenderer);
        // The turning column is edited with a combo box listing every TurningType value.
        zonesTable.getColumnModel().getColumn(4).setCellEditor(
                new DefaultCellEditor(new JComboBox(ZoneLayer.Zone.TurningType.values())));
        zonesTable.getColumnModel().getColumn(4).setPreferredWidth(320);
        zonesPanel.setVisible(!zoneLayers.isEmpty());
    
        List<String> msgs = data.getMessages();
        // Joins the messages with newlines, with no trailing newline. setText(null) first clears
        // whatever text was there before.
        if (msgs.size() > 0) {
            String delim = "";
            messages.setText(null);
            for (String msg : msgs) {
                messages.append(delim);
                messages.append(msg);
                delim = "\n";
            }
            // Sizes the area to one row more than the message count, capped at 8. For example, 3
            // messages give 4 rows and 20 messages give 8.
            messages.setRows(Math.min(8, msgs.size() + 1));
        }
        messagesPanel.setVisible(!msgs.isEmpty());
    }

    @Override
    public CreateAllowPlaceData getAdditionData() {
        // Row 0, column 1 is the model's mainMargin. It is null when the segment margins differ,
        // and that null is stored as well.
        data.setMainMargin((Double) marginTable.getValueAt(0, 1));
    	data.setCreateMain(createMain.isSelected());
    	// An UNDEF split option is left untouched, so the checkbox value cannot overwrite it.
    	if (data.getCreateMainSplit() != Trilean.UNDEF) {
    	    data.setCreateMainSplit(Trilean.fromBoolean(createMainSplit.isSelected()));
    	}
        // Column 2 exists only when the model was built with hasUnderground, so it is read only in
        // that case.
        if (data.hasUnderground()) {
            data.setMainMargin2((Double) marginTable.getValueAt(0, 2));
        	data.setCreateUnderground(createUnderground.isSelected());
        	if (data.getCreateUndergroundSplit() != Trilean.UNDEF) {
        	    data.setCreateUndergroundSplit(Trilean.fromBoolean(createUndergroundSplit.isSelected()));
        	}
        }
        return data;
    }

    @Override
    public void afterStart() throws Exception {
        super.afterStart();

        GraphicObject go = data.getGo();
        // Gives the sketch its graphic object. Drawing is deferred to the Runnable below.
        abrisPanel.setGO(go);

        // Queued on the event thread so that the labels are built, the view is fitted and
        // everything is repainted after the events already pending.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fillPointScript();
                abrisPanel.scaleAll();
                abrisPanel.repaintFull();
            }
        });
    }

    /**
     * Labels every vertex of every contour. For an object with one contour the labels are 1, 2, 3
     * and so on. With several contours they are prefixed with the 1-based contour number; for
     * example, the third point of the second contour becomes "2.3". This matches the segment
     * labels in the margin table.
     */
    private void fillPointScript() {
        GraphicObject go = data.getGo();
        for (int i = 0; i < go.size(); i++) {
            GraphicPrimitive gp = go.get(i);
            String prefix;
            if (go.size() == 1) {
                prefix = "";
            } else {
                prefix = Integer.toString(i + 1) + '.';
            }
            for (int j = 0; j < gp.size(); j++) {
                Coordinate point = gp.get(j);
                // Stores the 1-based number on the coordinate itself, in addition to the text
                // label.
                point.setCoordNum(j + 1);
                abrisPanel.createTxt(point, prefix + (j + 1));
            }
        }
        // The bounds are reset after the labels are added, and the object is then set to draw and
        // number its coordinates.
        go.resetBound();
        go.getSettings(false).setDrawNum(true);
        go.setCalculatedCoordsNum(true);
        go.setCreateCoordsTexts(true);
    }

    /**
     * Row 0 is a header row, "all", holding the shared margins. Rows 1..n map to margins.get(row -
     * 1). Column 1 holds the building margin, and column 2, present only with underground objects,
     * holds the underground margin.
     */
    private static class MarginTableModel extends AbstractTableModel {
        /**
         * The header values are not final: they are rewritten whenever one row changes, and they
         * are null while the rows disagree.
         */
        private Double mainMargin;
        private Double mainMargin2;
        /**
         * Edits go straight into these Margin objects. The list is the one passed to the
         * constructor.
         */
        private final List<Margin> margins;
        /**
         * When false, only the header row can be edited, so every segment gets the same margin.
         */
        private final boolean allowSeparateMargins;
        private final boolean hasUnderground;

        public MarginTableModel(Double mainMargin, Double mainMargin2, List<Margin> margins,
                boolean allowSeparateMargins, boolean hasUnderground) {
            this.mainMargin = mainMargin;
            this.mainMargin2 = mainMargin2;
            this.margins = margins;
            this.allowSeparateMargins = allowSeparateMargins;
            this.hasUnderground = hasUnderground;
        }

        @Override
        public int getColumnCount() {
            return hasUnderground ? 3 : 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0: return "Граница";
                case 1: return "Отступ зданий";
                case 2: return "Отступ подземн";
                default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0: return String.class;
                case 1: return Double.class;
                case 2: return Double.class;
                default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
            }
        }

        @Override
        public int getRowCount() {
            // One extra row for the header, so an empty list still gives one row.
            return margins.size() + 1;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return false;
                case 1:
                    // The header is always editable. Segment rows are editable only when separate
                    // margins are allowed.
                    return rowIndex == 0 || allowSeparateMargins;
                case 2:
                    return rowIndex == 0 || allowSeparateMargins;
                default:
                    throw new IllegalArgumentException("columnIndex=" + columnIndex);
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (rowIndex == 0) {
                switch (columnIndex) {
                    case 0: return "Все";
                    case 1: return mainMargin;
                    case 2: return mainMargin2;
                    default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
                }
            }
            // Segment label: when prim is nonzero, both ends get "prim." in front, and the 0-based
            // coordinates are shown 1-based. For example, prim 2 with coords 0 and 1 gives
            // "2.1-2.2", and prim 0 with coords 3 and 4 gives "4-5".
            Margin margin = margins.get(rowIndex - 1);
            switch (columnIndex) {
                case 0: {
                    StringBuilder sb = new StringBuilder();
                    if (margin.getPrim() != 0) {
                        sb.append(margin.getPrim()).append('.');
                    }
                    sb.append(margin.getCoord1() + 1).append('-');
                    if (margin.getPrim() != 0) {
                        sb.append(margin.getPrim()).append('.');
                    }
                    sb.append(margin.getCoord2() + 1);
                    return sb.toString();
                }
                case 1: return margin.getMargin();
                case 2: return margin.getMargin2();
                default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
            }
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Editing the header pushes its value into every segment and fires an update for each
            // row. For example, entering 5.0 with three margins sets all three and refreshes rows
            // 1 to 3. A null header value leaves the segments as they are.
            if (rowIndex == 0) {
                switch (columnIndex) {
                    case 1: {
                        mainMargin = (Double) aValue;
                        if (mainMargin != null) {
                            for (int i = 0; i < margins.size(); i++) {
                                margins.get(i).setMargin(mainMargin);
                                fireTableCellUpdated(i + 1, columnIndex);
                            }
                        }
                        break;
                    }
                    case 2: {
                        mainMargin2 = (Double) aValue;
                        if (mainMargin2 != null) {
                            for (int i = 0; i < margins.size(); i++) {
                                margins.get(i).setMargin2(mainMargin2);
                                fireTableCellUpdated(i + 1, columnIndex);
                            }
                        }
                        break;
                    }
                    default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
                }
            } else {
                switch (columnIndex) {
                    case 1: {
                        // After one segment changes, the header is recalculated. Each margin is
                        // compared with the first one using !=, and the header becomes null at the
                        // first mismatch, otherwise it takes the first margin. Only the header
                        // cell is refreshed explicitly.
                        margins.get(rowIndex - 1).setMargin((Double) aValue);
                        Double dm = margins.get(0).getMargin();
                        for (int i = 1; i < margins.size(); i++) {
                            if (dm != margins.get(i).getMargin()) {
                                dm = null;
                                break;
                            }
                        }
                        mainMargin = dm;
                        fireTableCellUpdated(0, columnIndex);
                        break;
                    }
                    case 2: {
                        // Same header recalculation as column 1, applied to the underground
                        // margins.
                        margins.get(rowIndex - 1).setMargin2((Double) aValue);
                        Double dm = margins.get(0).getMargin2();
                        for (int i = 1; i < margins.size(); i++) {
                            if (dm != margins.get(i).getMargin2()) {
                                dm = null;
                                break;
                            }
                        }
                        mainMargin2 = dm;
                        fireTableCellUpdated(0, columnIndex);
                        break;
                    }
                    default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
                }
            }
        }
    }

    /**
     * Shows the header row in bold and the rest in plain text. Subclasses override isActive to
     * grey the whole column while its checkbox is clear.
     */
    private static class MarginTableCellRenderer extends DefaultTableCellRenderer {
        private Font plain;
        private Font bold;

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The plain font is taken from the first component rendered, and the bold font is
            // derived from it once. The cached fonts are then reused for every later cell.
            if (plain == null) {
                plain = comp.getFont();
                bold = plain.deriveFont(Font.BOLD);
            }
            if (row == 0) {
                comp.setFont(bold);
            } else {
                comp.setFont(plain);
            }
            // setForeground changes this renderer itself. The base call returns this same label,
            // so the colour applies to comp.
            if (isActive()) {
                setForeground(UIManager.getDefaults().getColor("Label.foreground"));
            } else {
                setForeground(Color.GRAY);
            }
            return comp;
        }

        /**
         * Hook overridden by the anonymous renderers in initAdditionData. The default returns
         * true, so text is never greyed.
         */
        protected boolean isActive() {
            return true;
        }
    }

    /**
     * Flattens a list of layers into table rows: one header row per layer, followed by one row per
     * object in that layer. Column 1 is the "use" flag. On the header row it is true or false when
     * all of the layer's objects agree, and null otherwise.
     */
    private static class LayerTableModel<L extends Layer<O>, O extends PlaceObject> extends AbstractTableModel {
        private final List<? extends Layer<O>> layers;
        private final String[] names;
        /**
         * The header "use" value for each layer. It starts as TRUE whatever the objects' own flags
         * are, and it is first recalculated from them when an object's flag is edited.
         */
        private final Boolean[] defaultChecked;

        private LayerTableModel(List<? extends Layer<O>> layers, MetaModelManager mmm) {
            this.layers = layers;
            this.names = new String[layers.size()];
            this.defaultChecked = new Boolean[layers.size()];
            for (int i = 0; i < layers.size(); i++) {
                Layer<O> layer = layers.get(i);
                // Layer names are looked up once, in the constructor, through the MetaModelManager
                // by the layer's fdId.
                names[i] = FactDscrValue.getFactDscr(layer.getFdId(), mmm).getName();
                defaultChecked[i] = Boolean.TRUE;
            }
        }

        public List<? extends Layer<O>> getLayers() {
            return layers;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0: return "Наименование";
                case 1: return "Использовать";
                default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0: return String.class;
                case 1: return Boolean.class;
                default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
            }
        }

        @Override
        public int getRowCount() {
            int cnt = 0;
            for (Layer<O> layer : layers) {
                // Each layer adds its object count plus one header row. For example, layers with 2
                // and 3 objects give 7 rows.
                cnt = cnt + layer.getObjects().size() + 1;
            }
            return cnt;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0: return false;
                case 1: return true;
                default: throw new IllegalArgumentException("columnIndex=" + columnIndex);
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Each layer takes one header row followed by one row per object
            int objectNum = rowIndex;
            // Walks the layers, subtracting each layer's size plus one until the index falls
            // inside a layer. With layers of 2 and 3 objects, row 4 skips layer 0 (4-2-1 = 1) and
            // lands on object index 0 of layer 1, while row 3 is layer 1's header.
            for (int layerNum = 0; layerNum < layers.size(); layerNum++) {
                Layer<O> layer = layers.get(layerNum);
                if (objectNum == 0) {
                    switch (columnIndex) {
                        case 0:
                            return names[layerNum];
                        case 1:
                            return defaultChecked[layerNum];
                        default:
                            throw new IllegalArgumentException("columnIndex=" + columnIndex);
                    }
                }
                List<O> objects = layer.getObjects();
                if (objectNum <= objects.size()) {
                    O object = objects.get(objectNum - 1);
                    switch (columnIndex) {
                        case 0:
                            return object.getName();
                        case 1:
                            return object.isChecked();
                        default:
                            throw new IllegalArgumentException("columnIndex=" + columnIndex);
                    }
                } else {
                    objectNum = objectNum - objects.size() - 1;
                }
            }
            // Reached only when rowIndex lies past the last layer's rows.
            throw new IllegalArgumentException("rowIndex=" + rowIndex);
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            int objectNum = rowIndex;
            for (int layerNum = 0; layerNum < layers.size(); layerNum++) {
                Layer<O> layer = layers.get(layerNum);
                // Setting a layer's header flag applies it to every object in that layer, then
                // refreshes the header and its objects as one block of rows. A null value changes
                // nothing below the header.
                if (objectNum == 0) {
                    switch (columnIndex) {
                        case 1: {
                            defaultChecked[layerNum] = (Boolean) aValue;
                            if (defaultChecked[layerNum] != null) {
                                boolean check = defaultChecked[layerNum];
                                List<O> objects = layer.getObjects();
                                for (O object : objects) {
                                    object.setChecked(check);
                                }
                                fireTableRowsUpdated(rowIndex, rowIndex + objects.size());
                            }
                            return;
                        }
                        default:
                            throw new IllegalArgumentException("columnIndex=" + columnIndex);
                    }
                }
                List<O> objects = layer.getObjects();
                // After one object's flag changes, the layer's header flag is recalculated: it
                // stays equal to that object's flag when every flag in the layer matches, and
                // becomes null otherwise. rowIndex - objectNum is the row of the layer's header.
                if (objectNum <= objects.size()) {
                    O object = objects.get(objectNum - 1);
                    switch (columnIndex) {
                        case 1: {
                            object.setChecked(Boolean.TRUE.equals(aValue));
                            Boolean dc = object.isChecked();
                            for (O zz : objects) {
                                if (zz.isChecked() != dc) {
                                    dc = null;
                                    break;
                                }
                            }
                            defaultChecked[layerNum] = dc;
                            fireTableCellUpdated(rowIndex - objectNum, columnIndex);
                            fireTableRowsUpdated(rowIndex, rowIndex);
                            return;
                        }
                        default:
                            throw new IllegalArgumentException("columnIndex=" + columnIndex);
                    }
                } else {
                    objectNum = objectNum - objects.size() - 1;
                }
            }
            throw new IllegalArgumentException("rowIndex=" + rowIndex);
        }
    }

    /**
     * Adds column 2 (margin) and column 3 (stay after cutting). Like the "use" flag, both have a
     * header value per layer that pushes to all of the layer's red lines and is null when they
     * disagree.
     */
    private static class RedLineTableModel extends LayerTableModel<RedLineLayer, RedLine> {

        private final Double[] defaultMargins;
        private final StayType[] defaultStays;

        private RedLineTableModel(List<RedLineLayer> layers, MetaModelManager mmm) {
            super(layers, mmm);
            this.defaultMargins = new Double[layers.size()];
            this.defaultStays = new StayType[layers.size()];
            for (int i = 0; i < layers.size(); i++) {
                RedLineLayer layer = layers.get(i);
                // Each layer must hold at least one red line, because the first one's margin seeds
                // the header. The header stay always starts as Bigger.
                defaultMargins[i] = layer.getObjects().get(0).getMargin();
                defaultStays[i] = StayType.Bigger;
            }
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 2: return "Отступ";
                case 3: return "При разрезании оставить";
                default: return super.getColumnName(columnIndex);
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 2: return Double.class;
                case 3: return StayType.class;
                default: return super.getColumnClass(columnIndex);
            }
        }

        @Override
        public int getRowCount() {
            return super.getRowCount();
        }

        /**
         * The margin and stay columns can be edited on header rows and on red line rows alike.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0: return super.isCellEditable(rowIndex, columnIndex);
                case 1: return super.isCellEditable(rowIndex, columnIndex);
                case 2: return true;
                case 3: return true;
                default: return super.isCellEditable(rowIndex, columnIndex);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0: return super.getValueAt(rowIndex, columnIndex);
                case 1: return super.getValueAt(rowIndex, columnIndex);
            }
            // Casts through the raw type to get the layers back with their concrete type. It then
            // uses the same row walk as the base class, but reads the per-layer margin and stay
            // arrays.
            List<RedLineLayer> layers = (List<RedLineLayer>) (List) getLayers();
            int redLineNum = rowIndex;
            for (int layerNum = 0; layerNum < layers.size(); layerNum++) {
                Layer<RedLine> layer = layers.get(layerNum);
                if (redLineNum == 0) {
                    switch (columnIndex) {
                        case 2: return defaultMargins[layerNum];
                        case 3: return defaultStays[layerNum];
                        default: return super.getValueAt(rowIndex, columnIndex);
                    }
                }
                List<RedLine> redLines = layer.getObjects();
                if (redLineNum <= redLines.size()) {
                    RedLine redLine = redLines.get(redLineNum - 1);
                    switch (columnIndex) {
                        case 2: return redLine.getMargin();
                        case 3: return redLine.getStay();
                        default: super.getValueAt(rowIndex, columnIndex);
                    }
                } else {
                    redLineNum = redLineNum - redLines.size() - 1;
                }
            }
            throw new IllegalArgumentException("rowIndex=" + rowIndex);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Columns 0 and 1 are handled by the base class, including the "use" flag logic.
            if (columnIndex == 0 || columnIndex == 1) {
                super.setValueAt(aValue, rowIndex, columnIndex);
                return;
            }
            List<RedLineLayer> layers = (List<RedLineLayer>) (List) getLayers();
            int redLineNum = rowIndex;
            for (int layerNum = 0; layerNum < layers.size(); layerNum++) {
                RedLineLayer layer = layers.get(layerNum);
                if (redLineNum == 0) {
                    switch (columnIndex) {
                        // A header margin is pushed into every red line of the layer. With layers
                        // of 2 and 1 lines, editing row 3 (layer 1's header) to 1.5 sets that
                        // layer's single line and refreshes row 3 + 0 + 1 = 4. A null value leaves
                        // the lines as they are.
                        case 2: {
                            defaultMargins[layerNum] = (Double) aValue;
                            if (defaultMargins[layerNum] != null) {
                                double maring = defaultMargins[layerNum];
                                List<RedLine> redLines = layer.getObjects();
                                for (int i = 0; i < redLines.size(); i++) {
                                    RedLine zone = redLines.get(i);
                                    zone.setMargin(maring);
                                    fireTableCellUpdated(rowIndex + i + 1, columnIndex);
                                }
                            }
                            return;
                        }
                        // Same as the margin case, but for the stay choice picked from the combo
                        // box.
                        case 3: {
                            defaultStays[layerNum] = (StayType) aValue;
                            if (defaultStays[layerNum] != null) {
                                StayType stay = defaultStays[layerNum];
                                List<RedLine> redLines = layer.getObjects();
                                for (int i = 0; i < redLines.size(); i++) {
                                    RedLine zone = redLines.get(i);
                                    zone.setStay(stay);
                                    fireTableCellUpdated(rowIndex + i + 1, columnIndex);
                                }
                            }
                            return;
                        }
                        default:
                            throw new IllegalArgumentException("columnIndex=" + columnIndex);
                    }
                }
                List<RedLine> redLines = layer.getObjects();
                if (redLineNum <= redLines.size()) {
                    RedLine zone = redLines.get(redLineNum - 1);
                    switch (columnIndex) {
                        case 2: {
                            // After one red line changes, each line's margin is compared with this
                            // one using !=, and the layer's header margin becomes null at the
                            // first mismatch. Only the header row's cell is refreshed explicitly.
                            zone.setMargin((Double) aValue);
                            Double marging = zone.getMargin();
                            for (RedLine zz : redLines) {
                                if (zz.getMargin() != marging) {
                                    marging = null;
                                    break;
                                }
                            }
                            defaultMargins[layerNum] = marging;
                            fireTableCellUpdated(rowIndex - redLineNum, columnIndex);
                            return;
                        }
                        case 3: {
                            // Same recalculation for the stay. StayType is an enum, so != compares
                            // the constants themselves.
                            zone.setStay((StayType) aValue);
                            StayType stay = zone.getStay();
                            for (RedLine zz : redLines) {
                                if (zz.getStay() != stay) {
                                    stay = null;
                                    break;
                                }
                            }
                            defaultStays[layerNum] = stay;
                            fireTableCellUpdated(rowIndex - redLineNum, columnIndex);
                            return;
                        }
                        default:
                            throw new IllegalArgumentException("columnIndex=" + columnIndex);
                    }
                } else {
                    redLineNum = redLineNum - redLines.size() - 1;
                }
            }
            throw new IllegalArgumentException("rowIndex=" + rowIndex);
        }
    }

    /**
     * Adds column 2 (read-only full coverage), column 3 (margin) and column 4 (turning type).
     * Margin and turning type have per-layer header values, as the red line columns do.
     */
    private static class ZoneTableModel extends LayerTableModel<ZoneLayer, Zone> {
        private final Double[] defaultMargins;
        private final TurningType[] defaultTurns;

        private ZoneTableModel(List<ZoneLayer> layers, MetaModelManager mmm) {
            super(layers, mmm);
            this.defaultMargins = new Double[layers.size()];
            this.defaultTurns = new TurningType[layers.size()];
            for (int i = 0; i < layers.size(); i++) {
                ZoneLayer layer = layers.get(i);
                // Both header values are seeded from the layer's first zone, so every layer must
                // hold at least one zone.
                defaultMargins[i] = layer.getObjects().get(0).getMargin();
                defaultTurns[i] = layer.getObjects().get(0).getTurningType();
            }
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        @Override
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 2: return "Полное покрытие";
                case 3: return "Отступ";
                case 4: return "Скруглять повороты";
                default: return super.getColumnName(columnIndex);
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 2: return String.class;
                case 3: return Double.class;
                case 4: return TurningType.class;
                default: return super.getColumnClass(columnIndex);
            }
        }

        @Override
        public int getRowCount() {
            return super.getRowCount();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0: return super.isCellEditable(rowIndex, columnIndex);
                case 1: return super.isCellEditable(rowIndex, columnIndex);
                // Full coverage is for display only, shown as "Да" or "Нет" per zone and as an
                // empty string on header rows.
                case 2: return false;
                case 3: return true;
                case 4: return true;
                default: return super.isCellEditable(rowIndex, columnIndex);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0: return super.getValueAt(rowIndex, columnIndex);
                case 1: return super.getValueAt(rowIndex, columnIndex);
            }
            List<ZoneLayer> layers = (List<ZoneLayer>) (List) getLayers();
            int zoneNum = rowIndex;
            for (int layerNum = 0; layerNum < layers.size(); layerNum++) {
                Layer<Zone> layer = layers.get(layerNum);
                if (zoneNum == 0) {
                    switch (columnIndex) {
                        case 2: return "";
                        case 3: return defaultMargins[layerNum];
                        case 4: return defaultTurns[layerNum];
                        default: return super.getValueAt(rowIndex, columnIndex);
                    }
                }
                List<Zone> zones = layer.getObjects();
                if (zoneNum <= zones.size()) {
                    Zone zone = zones.get(zoneNum - 1);
                    switch (columnIndex) {
                        case 2: return zone.isFullyCover() ? "Да" : "Нет";
                        case 3: return zone.getMargin();
                        case 4: return zone.getTurningType();
                        default: super.getValueAt(rowIndex, columnIndex);
                    }
                } else {
                    zoneNum = zoneNum - zones.size() - 1;
                }
            }
            throw new IllegalArgumentException("rowIndex=" + rowIndex);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 0 || columnIndex == 1) {
                super.setValueAt(aValue, rowIndex, columnIndex);
                return;
            }
            List<ZoneLayer> layers = (List<ZoneLayer>) (List) getLayers();
            int zoneNum = rowIndex;
            for (int layerNum = 0; layerNum < layers.size(); layerNum++) {
                ZoneLayer layer = layers.get(layerNum);
                if (zoneNum == 0) {
                    switch (columnIndex) {
                        // A header margin is pushed into every zone of the layer, with one cell
                        // refresh per zone row below the header. A null value leaves the zones as
                        // they are.
                        case 3: {
                            defaultMargins[layerNum] = (Double) aValue;
                            if (defaultMargins[layerNum] != null) {
                                double margin = defaultMargins[layerNum];
                                List<Zone> zones = layer.getObjects();
                                for (int i = 0; i < zones.size(); i++) {
                                    Zone zone = zones.get(i);
                                    zone.setMargin(margin);
                                    fireTableCellUpdated(rowIndex + i + 1, columnIndex);
                                }
                            }
                            return;
                        }
                        // Same as the margin case, for the turning type picked from the combo box.
                        case 4: {
                            defaultTurns[layerNum] = (TurningType) aValue;
                            if (defaultTurns[layerNum] != null) {
                                TurningType turn = defaultTurns[layerNum];
                                List<Zone> zones = layer.getObjects();
                                for (int i = 0; i < zones.size(); i++) {
                                    Zone zone = zones.get(i);
                                    zone.setTurningType(turn);
                                    fireTableCellUpdated(rowIndex + i + 1, columnIndex);
                                }
                            }
                            return;
                        }
                        default:
                            throw new IllegalArgumentException("columnIndex=" + columnIndex);
                    }
                }
                List<Zone> zones = layer.getObjects();
                if (zoneNum <= zones.size()) {
                    Zone zone = zones.get(zoneNum - 1);
                    switch (columnIndex) {
                        case 3: {
                            // After one zone changes, each zone's margin is compared with this one
                            // using !=, and the layer's header margin becomes null at the first
                            // mismatch. Only the header row's cell is refreshed explicitly.
                            zone.setMargin((Double) aValue);
                            Double dm = zone.getMargin();
                            for (Zone zz : zones) {
                                if (zz.getMargin() != dm) {
                                    dm = null;
                                    break;
                                }
                            }
                            defaultMargins[layerNum] = dm;
                            fireTableCellUpdated(rowIndex - zoneNum, columnIndex);
                            return;
                        }
                        case 4: {
                            // Same recalculation for the turning type, an enum compared by
                            // constant.
                            zone.setTurningType((TurningType) aValue);
                            TurningType turn = zone.getTurningType();
                            for (Zone zz : zones) {
                                if (zz.getTurningType() != turn) {
                                    turn = null;
                                    break;
                                }
                            }
                            defaultTurns[layerNum] = turn;
                            fireTableCellUpdated(rowIndex - zoneNum, columnIndex);
                            return;
                        }
                        default:
                            throw new IllegalArgumentException("columnIndex=" + columnIndex);
                    }
                } else {
                    zoneNum = zoneNum - zones.size() - 1;
                }
            }
            throw new IllegalArgumentException("rowIndex=" + rowIndex);
        }
    }

    /**
     * Draws layer header rows in bold with no indent, and object rows in plain text indented 16
     * pixels. A row turns grey when its object's "use" flag is clear or when isActive returns
     * false.
     */
    private static class LayerTableCellRenderer extends DefaultTableCellRenderer {
        private Font plain;
        private Font bold;

        private static final Border layerBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        private static final Border objectBorder = BorderFactory.createEmptyBorder(0, 16, 0, 0);

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The cast requires every table using this renderer to have a LayerTableModel. Both
            // the red line and the zone tables do, in their placeholder models as well as their
            // real ones.
            LayerTableModel<?, ?> model = (LayerTableModel<?, ?>) table.getModel();
            int zoneNum = row;
            boolean layerRow = false;
            boolean active = true;
            // Same row walk as the model. Header rows keep active = true, so a header is greyed
            // only through isActive. An object row takes its own checked flag.
            for (int layerNum = 0; layerNum < model.layers.size(); layerNum++) {
                if (zoneNum == 0) {
                    layerRow = true;
                    break;
                }
                Layer<? extends PlaceObject> layer = model.getLayers().get(layerNum);
                List<? extends PlaceObject> objects = layer.getObjects();
                if (zoneNum <= objects.size()) {
                    active = objects.get(zoneNum - 1).isChecked();
                    break;
                } else {
                    zoneNum = zoneNum - objects.size() - 1;
                }
            }
            // Calls the base renderer only after the row type is known, so that the font, border
            // and colour set below override its defaults.
            JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (plain == null) {
                plain = comp.getFont();
                bold = plain.deriveFont(Font.BOLD);
            }
            if (layerRow) {
                comp.setFont(bold);
                comp.setBorder(layerBorder);
            } else {
                comp.setFont(plain);
                comp.setBorder(objectBorder);
            }
            if (active && isActive()) {
                comp.setForeground(UIManager.getDefaults().getColor("Label.foreground"));
            } else {
                comp.setForeground(Color.GRAY);
            }
            return comp;
        }

        /**
         * Overridden in initAdditionData so that the text turns grey while the main checkbox is
         * clear.
         */
        protected boolean isActive() {
            return true;
        }
    }
}
