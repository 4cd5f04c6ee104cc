/*
 * Edits the applet's report options and the global selection and active paint settings on four
 * tabs: general, grid, graph and format. work() first loads the current values into the widgets,
 * then runs the base dialog, and only when that returns true writes the widgets back and saves the
 * options once. The two graph buttons open a PaintSettingsViewer, created on first use and then
 * reused, on a fresh pair of coordinates that carries the selection or the active settings.
 * OptionsDialogAction creates the dialog once, reuses it, and repaints the applet after a
 * confirmed change.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicrender.settingspanel.PaintSettingsViewer;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.util.MathDegrees;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.NumberFormatter;

public class ReportOptionsDialog extends EscapeDialogExt {
    private JSpinner undoMax;
    private JSpinner autoSave;
    private JCheckBox showBorders;
    private JCheckBox localGraph;
    private JCheckBox visible;
    private JCheckBox snap;
    private JCheckBox noFakePrint;
    private JFormattedTextField gridW;
    private JFormattedTextField gridH;
    private JTextField templateDir;
    private JComboBox fakeType;
    /**
     * Filled from PaintSettings at the start of each work() call; the button handlers pass them to
     * the viewer, and they are written back only on confirm.
     */
    private ObjectSettings selSet;
    private ObjectSettings actSet;
    /**
     * Items "0" to "3" followed by a default entry; for the first four, the index equals the
     * number of digits, which work() relies on.
     */
    private JComboBox xyDecimal;
    private JComboBox brDecimal;
    private JComboBox rumbFormat;
    private JComboBox rumbSymbols;

    private ResourceBundle res = ReportApplet.getInstance().options.resources;

    private PaintSettingsViewer psv;

    /** Creates a new instance of ReportOptionsDialog */
    public ReportOptionsDialog(Frame parent) {
        super(parent, true, 1);
        setTitle(res.getString("rod.caption"));

        JTabbedPane tabbed = new JTabbedPane();
        getContentPane().add(tabbed, "Center");

        JPanel general = new JPanel(new GridBagLayout());
        tabbed.add(res.getString("rod.tab.general"), general);

        GridBagConstraints gbc = new GridBagConstraints();
        // Label constraints: RELATIVE width and no extra weight, so the label and the field that
        // follows share one row.
        gbc.insets = new Insets(0, 5, 0, 5);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;

        // A clone, so changing it leaves gbc alone; the field ends its row with REMAINDER and
        // takes all extra width through weightx 1.
        GridBagConstraints itemParamsLast = (GridBagConstraints) gbc.clone();
        itemParamsLast.weightx = 1;
        itemParamsLast.gridwidth = GridBagConstraints.REMAINDER;

        general.add(new JLabel(res.getString("rod.showborders")), gbc);
        showBorders = new JCheckBox();
        general.add(showBorders, itemParamsLast);

        // Undo Max
        general.add(new JLabel(res.getString("rod.undo.max")), gbc);
        // Accepts only non-negative integers, stepping by 1.
        undoMax = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        general.add(undoMax, itemParamsLast);

        // Template dir
        general.add(new JLabel(res.getString("rod.templ.dir")), gbc);
        templateDir = new JTextField();
        general.add(templateDir, itemParamsLast);

        // AutoSave in minutes
        general.add(new JLabel(res.getString("rod.autosave")), gbc);
        autoSave = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
        general.add(autoSave, itemParamsLast);

        // No Fake Printer dialog
        general.add(new JLabel(res.getString("rod.noFakePrint")), gbc);
        noFakePrint = new JCheckBox();
        general.add(noFakePrint, itemParamsLast);

        // Fake printer dialog type (raster, vector etc)
        general.add(new JLabel(res.getString("rod.fakeType")), gbc);
        // The order matters, because the selected index is stored as options.fakeType and restored
        // by index.
        fakeType = new JComboBox(new String[] {
            res.getString("rod.fakeTypeRaster"),
            res.getString("rod.fakeTypeVector"),
            res.getString("rod.fakeTypeAuto"),
        });
        general.add(fakeType, itemParamsLast);


        JPanel grid = new JPanel(new GridBagLayout());
        tabbed.add(res.getString("rod.tab.grid"), grid);

        // One formatter serves both grid fields: options locale, no grouping, at most two fraction
        // digits, Double values, and a range of 0.01 to 100. Text outside that range is not
        // committed.
        NumberFormat f = NumberFormat.getInstance(
                ReportApplet.getInstance().options.locale);
        f.setGroupingUsed(false);
        f.setMaximumFractionDigits(2);
        NumberFormatter nf = new NumberFormatter(f);
        nf.setValueClass(Double.class);
        nf.setMinimum(new Double(0.01));
        nf.setMaximum(new Double(100.0));
        nf.setCommitsOnValidEdit(true);

        grid.add(new JLabel(res.getString("rod.grid.width")), gbc);
        gridW = new JFormattedTextField(nf);
        grid.add(gridW, itemParamsLast);
        grid.add(new JLabel(res.getString("rod.grid.height")), gbc);
        gridH = new JFormattedTextField(nf);
        grid.add(gridH, itemParamsLast);

        grid.add(new JLabel(res.getString("rod.grid.visible")), gbc);
        visible = new JCheckBox();
        grid.add(visible, itemParamsLast);
        grid.add(new JLabel(res.getString("rod.grid.align")), gbc);
        snap = new JCheckBox();
        grid.add(snap, itemParamsLast);


        JPanel graph = new JPanel(new GridBagLayout());
        tabbed.add(res.getString("rod.tab.graph"), graph);

        graph.add(new JLabel(res.getString("rod.graph.setsel")), gbc);
        JButton selBtn = new JButton(res.getString("rod.graph.setbtn"));
        graph.add(selBtn, itemParamsLast);

        graph.add(new JLabel(res.getString("rod.graph.setact")), gbc);
        JButton actBtn = new JButton(res.getString("rod.graph.setbtn"));
        graph.add(actBtn, itemParamsLast);

        graph.add(new JLabel(res.getString("rod.graph.uselocal")), gbc);
        localGraph = new JCheckBox();
        graph.add(localGraph, itemParamsLast);


        JPanel format = new JPanel(new GridBagLayout());
        tabbed.add(res.getString("rod.tab.format"), format);

        // xy decimal
        format.add(new JLabel(res.getString("rod.graph.xydecimal")), gbc);
        xyDecimal = new JComboBox(new ImmutableListModel(new Object[] {"0", "1", "2", "3", res.getString("rod.default")}));
        format.add(xyDecimal, itemParamsLast);

        format.add(new JLabel(res.getString("rod.graph.bordecimal")), gbc);
        brDecimal = new JComboBox(new ImmutableListModel(new Object[] {"0", "1", "2", "3", res.getString("rod.default")}));
        format.add(brDecimal, itemParamsLast);

        // Rumb format
        format.add(new JLabel(res.getString("rod.graph.degformat")), gbc);
        // Items are the DegreeFormatsUnicode constants; the option stores each one's cps code, not
        // its index.
        rumbFormat = new JComboBox(new ImmutableListModel((Object[]) MathDegrees.DegreeFormatsUnicode.values()));
        format.add(rumbFormat, itemParamsLast);

        // Rumb symbols
        format.add(new JLabel(res.getString("rod.graph.degsymbols")), gbc);
        // Each sample formats a zero angle as D_MM_SS, so the user sees the Unicode and ANSI
        // symbol styles; index 0 is Unicode, index 1 is ANSI, and the index is what gets stored.
        String symbols1 = MessageFormat.format(res.getString("rod.graph.degsymbols.unicode"), MathDegrees.DegreeFormatsUnicode.D_MM_SS.format(0.0));
        String symbols2 = MessageFormat.format(res.getString("rod.graph.degsymbols.ansi"), MathDegrees.DegreeFormatsAnsi.D_MM_SS.format(0.0));
        rumbSymbols = new JComboBox(new ImmutableListModel(new Object[] {symbols1, symbols2}));
        format.add(rumbSymbols, itemParamsLast);


        // action listener

        selBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Coordinate c1 = CoordinateFactory.newAdvancedCoordinate(2);
                Coordinate c2 = CoordinateFactory.newAdvancedCoordinate(2);
                c1.setParent(c2);
                c1.setSettings(selSet);
                c2.setSettings(new MapSettings());
                getPaintSettingsViewer().work(res.getString("rod.graph.setsel"), c1);
            }
        });

        actBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Coordinate c1 = CoordinateFactory.newAdvancedCoordinate(2);
                Coordinate c2 = CoordinateFactory.newAdvancedCoordinate(2);
                c1.setParent(c2);
                c1.setSettings(actSet);
                c2.setSettings(new MapSettings());
                getPaintSettingsViewer().work(res.getString("rod.graph.setact"), c1);
            }
        });

        pack();
    }

    /**
     * Created on first use with this dialog as owner, then reused for both buttons.
     */
    private PaintSettingsViewer getPaintSettingsViewer() {
        if (psv == null) {
            psv = new PaintSettingsViewer(ReportOptionsDialog.this);
        }
        return psv;
    }

    @Override
    public boolean work() {
        ReportApplet app = ReportApplet.getInstance();

        // data
        undoMax.setValue(new Integer(app.options.maxUndo));
        showBorders.setSelected(app.options.showBorders);
        // A null template directory clears the field.
        templateDir.setText((app.options.templateDir != null) ? app.options.templateDir.toString() : null);
        autoSave.setValue(new Integer(app.options.autoSave));
        noFakePrint.setSelected(app.options.noFakePrint);
        fakeType.setSelectedIndex(app.options.fakeType);

        // grid
        gridW.setValue(new Double(app.options.gridW));
        gridH.setValue(new Double(app.options.gridH));
        visible.setSelected(app.options.gridVisible);
        snap.setSelected(app.options.gridSnap);

        // graph
        selSet = PaintSettings.getSelectionSettings();
        actSet = PaintSettings.getActiveSettings();
        localGraph.setSelected(app.options.useLocalGraphParams);

        // format
        String value = app.options.getOption("xyDecimal", null);
        if (value == null) {
            // default value
            xyDecimal.setSelectedIndex(xyDecimal.getItemCount() - 1);
        } else {
            xyDecimal.setSelectedIndex(Integer.parseInt(value));
        }
        value = app.options.getOption("brDecimal", null);
        if (value == null) {
            // default value
            brDecimal.setSelectedIndex(brDecimal.getItemCount() - 1);
        } else {
            brDecimal.setSelectedIndex(Integer.parseInt(value));
        }

        // degree format
        value = app.options.getOption("rumbFormat", "0");
        rumbFormat.setSelectedItem(MathDegrees.DegreeFormatsUnicode.
                getFormatByCpsCode(Integer.parseInt(value)));
        // degree symbols
        value = app.options.getOption("rumbSymbols", "0");
        rumbSymbols.setSelectedIndex(Integer.parseInt(value));


        // A cancelled dialog returns false, and then no option and no paint setting is changed.
        boolean result = super.work();
        if (result == true) {
            app.options.maxUndo = ((Number) undoMax.getValue()).intValue();
            app.options.showBorders = showBorders.isSelected();
            // An empty field stores null instead of a File with an empty path.
            app.options.templateDir =
                    (templateDir.getText().length() > 0) ?
                        new File(templateDir.getText()) :
                        null;
            app.options.autoSave = ((Number) autoSave.getValue()).intValue();
            app.options.noFakePrint = noFakePrint.isSelected();
            app.options.fakeType = fakeType.getSelectedIndex();

            // The formatted fields hold Number values, read here as doubles.
            app.options.gridW = ((Number) gridW.getValue()).doubleValue();
            app.options.gridH = ((Number) gridH.getValue()).doubleValue();
            app.options.gridVisible = visible.isSelected();
            app.options.gridSnap = snap.isSelected();

            PaintSettings.setSelectionSettings(selSet);
            PaintSettings.setActiveSettings(actSet);
            app.options.useLocalGraphParams = localGraph.isSelected();
            // format
            if (xyDecimal.getSelectedIndex() == xyDecimal.getItemCount() - 1) {
                app.options.setOption("xyDecimal", null);
            } else {
                app.options.setOption("xyDecimal", (String) xyDecimal.getSelectedItem());
            }
            if (brDecimal.getSelectedIndex() == brDecimal.getItemCount() - 1) {
                app.options.setOption("brDecimal", null);
            } else {
                app.options.setOption("brDecimal", (String) brDecimal.getSelectedItem());
            }
            app.options.setOption("rumbFormat", String.valueOf(
                    ((MathDegrees.DegreeFormatsUnicode) rumbFormat.getSelectedItem()).getCpsCode()));
            app.options.setOption("rumbSymbols", String.valueOf(rumbSymbols.getSelectedIndex()));

            // Saved once, after every field has been copied.
            app.options.save();
        }
        return result;
    }

    /**
     * Each action instance creates its dialog with the applet frame as owner on first use, centres
     * it over that owner once, and reuses it afterwards.
     */
    public static class OptionsDialogAction extends AbstractAction {
        private ReportOptionsDialog rod;

        @Override
        public void actionPerformed(ActionEvent e) {
            if (rod == null) {
                rod = new ReportOptionsDialog(ReportApplet.getInstance().getFrame());
                rod.setLocationRelativeTo(rod.getOwner());
            }
            // The applet content is repainted only after a confirmed change, so new option values
            // show.
            boolean b = rod.work();
            if (b == true) {
                ReportApplet.getInstance().getContentPane().repaint();
            }
        }

        /**
         * A clone shares the same dialog instance with the action it was cloned from.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            OptionsDialogAction b = (OptionsDialogAction) super.clone();
            b.rod = rod;
            return b;
        }
    }
}
