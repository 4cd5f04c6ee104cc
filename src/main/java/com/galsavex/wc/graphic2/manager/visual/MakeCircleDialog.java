/*
 * Shows a modal dialog that takes a radius and a point count, and compares a circle with the
 * regular polygon of that many vertices inscribed in it. The radius field and the point spinner
 * both report changes to one listener, which reruns updateValues; work() also reruns it before
 * delegating. updateValues reads and range-checks both inputs and computes the circle's area and
 * perimeter directly. It gets the polygon's area and perimeter from a polygon built around the
 * point selected in the current graphic object, then fills six result fields, including
 * circle-minus-polygon differences. The result fields borrow the radius field's number format.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class MakeCircleDialog extends EscapeDialogExt {

    public boolean isOk = false;
    /**
     * Formatter of the radius field. Each result field has its own formatter instance that uses
     * this formatter's format.
     */
    public NumberFormatter numberFormatter = new NumberFormatter();
    public RealValueSpinner numPointsSpinner = null;
    public RealValueFormattedTextField radiusField;
    /**
     * Result fields written only by updateValues; each is created in createGui before the panels
     * that lay it out.
     */
    private JFormattedTextField circleSuareTxt = null;
    private JFormattedTextField polygonSuareTxt;
    private JFormattedTextField diffSuareTxt;
    private JFormattedTextField circlePerimTxt;
    private JFormattedTextField polygonPerimTxt;
    private JFormattedTextField diffPerimTxt;

    public MakeCircleDialog(Frame owner) {
        super(owner);
        createGui();
    }

    private void createGui() {
        setTitle("Построение круга");
        setModal(true);
        // One listener instance serves both inputs, so editing either one recomputes every result.
        ValueChangeListener vcl = new ValueChangeListener();
        // Starts at 18 points, allows 3 to 36000 in steps of 1; updateValues checks the same range
        // on the typed text.
        numPointsSpinner = new RealValueSpinner(new SpinnerNumberModel(18, 3, 36000, 1));
        radiusField = new RealValueFormattedTextField();
        // The radius field formats through numberFormatter, whose format the result fields also
        // read via ResultFormatter.
        radiusField.setFormatterFactory(new DefaultFormatterFactory(numberFormatter));

        numPointsSpinner.addRealValueChangeListener(vcl);
        radiusField.addRealValueChangeListener(vcl);
        // These fields must exist before gimmeMainPnl runs, because the panel builders add them;
        // created later, the builders would receive null.
        circleSuareTxt = initCalcTxtField();
        polygonSuareTxt = initCalcTxtField();
        diffSuareTxt = initCalcTxtField();
        circlePerimTxt = initCalcTxtField();
        polygonPerimTxt = initCalcTxtField();
        diffPerimTxt = initCalcTxtField();

        add(gimmeMainPnl(), BorderLayout.CENTER);
        // Packing first gives the dialog its final size, so centering on the parent uses that
        // size.
        pack();
        setLocationRelativeTo(getParent());
    }

    @Override
    public boolean work() {
        // Refreshes the results from the current inputs before handing over to the base class.
        updateValues();
        return super.work();
    }

    /**
     * Shows a result in the format the caller sets on the radius formatter.
     */
    private class ResultFormatter extends NumberFormatter {
        @Override
        public Format getFormat() {
            return numberFormatter.getFormat();
        }
    }

    /**
     * Borderless, right-aligned and painted with the dialog background, so a result reads like a
     * label; each field gets its own ResultFormatter instance.
     */
    private JFormattedTextField initCalcTxtField() {
        JFormattedTextField jc = new JFormattedTextField(new ResultFormatter());
        jc.setColumns(10);
        jc.setHorizontalAlignment(SwingConstants.RIGHT);
        jc.setBorder(null);
        jc.setBackground(getBackground());
        return jc;
    }

    private JPanel gimmeMainPnl() {
        JPanel ret = new JPanel(new BorderLayout());
        ret.add(gimmeTopPnl(), BorderLayout.NORTH);
        ret.add(gimmeDoublePanel(), BorderLayout.SOUTH);
        ret.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        return ret;
    }

    private JPanel gimmeTopPnl() {
        JPanel ret = new JPanel(new BorderLayout());
        ret.add(gimmeWorkPnl(), BorderLayout.CENTER);

        return ret;
    }

    private JPanel gimmeDoublePanel() {
        // Zero rows with two columns puts the area and perimeter panels side by side.
        JPanel ret = new JPanel(new GridLayout(0, 2));
        ret.add(gimmeSquarePnl());
        ret.add(gimmePerimPnl());

        return ret;
    }

    private JPanel gimmeWorkPnl() {

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints cn = new GridBagConstraints();

        cn.insets = new Insets(5, 5, 5, 5);
        cn.fill = GridBagConstraints.HORIZONTAL;
        cn.weightx = 0.4;
        // RELATIVE makes the label next-to-last in its row and REMAINDER below ends the row, so
        // each label and input pair forms one row.
        cn.gridwidth = GridBagConstraints.RELATIVE;

        JLabel lb = new JLabel("Радиус, (м.)", JLabel.RIGHT);
        panel.add(lb, cn);
        lb.setLabelFor(radiusField);

        radiusField.setColumns(15);
        radiusField.setHorizontalAlignment(JTextField.RIGHT);

        cn.weightx = 0.6;
        cn.gridwidth = GridBagConstraints.REMAINDER;

        panel.add(radiusField, cn);

        JLabel lbPt = new JLabel("Кол-во точек", JLabel.RIGHT);

        cn.weightx = 0.4;
        cn.gridwidth = GridBagConstraints.RELATIVE;

        panel.add(lbPt, cn);

        JSpinner.NumberEditor ne = ((JSpinner.NumberEditor) numPointsSpinner.getEditor());
        // Without grouping, a count such as 36000 shows no separators, so Integer.parseInt in
        // updateValues can read the editor text.
        ne.getFormat().setGroupingUsed(false);

        lbPt.setLabelFor(numPointsSpinner);
        cn.weightx = 0.6;
        cn.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(numPointsSpinner, cn);

        Border b = BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(" Параметры "),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panel.setBorder(b);

        return panel;
    }

    private JPanel gimmeSquarePnl() {
        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 5, 0, 5);

        c.fill = GridBagConstraints.HORIZONTAL;

        addGridBagDouble(jp, c, "  Круг", circleSuareTxt);
        addGridBagDouble(jp, c, "  Полигон", polygonSuareTxt);
        addGridBagDouble(jp, c, "  Разность", diffSuareTxt);

        jp.setBorder(BorderFactory.createTitledBorder(" Площадь "));

        return jp;
    }

    private JPanel gimmePerimPnl() {
        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 5, 0, 5);

        c.fill = GridBagConstraints.HORIZONTAL;

        addGridBagDouble(jp, c, "  Круг", circlePerimTxt);
        addGridBagDouble(jp, c, "  Полигон", polygonPerimTxt);
        addGridBagDouble(jp, c, "  Разность", diffPerimTxt);

        jp.setBorder(BorderFactory.createTitledBorder(" Периметр "));
        return jp;
    }

    /**
     * Reuses and changes the caller's constraints for each pair, which works because GridBagLayout
     * stores a copy of the constraints at every add.
     */
    private void addGridBagDouble(JPanel jp, GridBagConstraints c, String text, Component cmp) {
        c.weightx = 0.2;
        c.gridwidth = GridBagConstraints.RELATIVE;

        JLabel lb = new JLabel(text, JLabel.RIGHT);
        jp.add(lb, c);
        lb.setLabelFor(cmp);

        c.weightx = 0.8;
        c.gridwidth = GridBagConstraints.REMAINDER;

        jp.add(cmp, c);
    }

    private void updateValues() {
        // Any exception from casting, parsing or building the polygon is swallowed, and the fields
        // it did not reach keep their previous values.
        try {
            // A null real value makes doubleValue throw, which the catch below absorbs.
            double radius = ((Double) radiusField.getRealValue()).doubleValue();

            // Reads the editor's text rather than the model value, so a count typed but not yet
            // committed is already used.
            JTextField numPtsFld = ((JSpinner.DefaultEditor) numPointsSpinner.getEditor()).getTextField();
            String str = numPtsFld.getText();

            int numPts = Integer.parseInt(str);
            // Radius 0 or a count of 2 skips all updates, leaving every result field as it was.
            if (radius > 0 && (numPts >= 3 && numPts < 36001)) {

                double circSq = calcCircleSquare(radius);
                double circPer = calcCirclePerim(radius);
                circleSuareTxt.setValue(circSq);
                circlePerimTxt.setValue(circPer);

                // If this step throws, the circle fields above are already updated while the
                // polygon and difference fields stay stale.
                double[] poli = calcPolygonSquarePerim(radius, numPts);
                polygonSuareTxt.setValue(poli[0]);
                polygonPerimTxt.setValue(poli[1]);

                diffSuareTxt.setValue(circSq - poli[0]);
                diffPerimTxt.setValue(circPer - poli[1]);

            }
        } catch (Exception e) {
        }

    }

    /**
     * For radius 2 this gives 4π, about 12.566.
     */
    private double calcCircleSquare(double radius) {
        return Math.PI * radius * radius;
    }

    /**
     * For radius 2 this also gives 4π, so area and perimeter match only at that radius.
     */
    private double calcCirclePerim(double radius) {
        return 2 * Math.PI * radius;
    }

    /**
     * Builds a regular polygon inscribed in the circle around the selected point
     * and returns its area and perimeter.
     */
    private double[] calcPolygonSquarePerim(double radius, int numpts) {
        // Centers the polygon on the selected point; a null anywhere in this chain throws, which
        // updateValues catches.
        Coordinate center = Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint();
        double cx = center.getX();
        double cy = center.getY();
        GraphicPrimitive gp = new GPPolygon();

        double circleRad = 2 * Math.PI;

        // For 4 points the step is π/2, giving angles 0, π/2, π and 3π/2.
        double step = circleRad / numpts;
        double alfa = 0;
        for (; alfa < circleRad; alfa += step) {
            // Sine feeds x and cosine feeds y, so the first vertex is (cx, cy+r); with r = 1 and 4
            // points the vertices are (cx, cy+1), (cx+1, cy), (cx, cy−1) and (cx−1, cy).
            Coordinate c = CoordinateFactory.newAdvancedCoordinate(cx + radius * Math.sin(alfa), cy + radius * Math.cos(alfa));
            gp.addPoint(c);
        }

        // Area comes from the path of the polygon's Java shape, while perimeter is measured in the
        // map's current coordinate reference system, so the two values come from different
        // routines.
        return new double[]{GraphicMath.getStaticInstance().areaOfPathIterator(gp.getJavaPrimitive(-1.0).getPathIterator(null)),
                    gp.perimeter(Graph.it().getCPane().getMMap().getCurrentCRS())};
    }

    private class ValueChangeListener implements RealValueChangeListener {

        /**
         * Runs on every change reported by either input, keeping the results live while the user
         * edits.
         */
        public void realValueChanged(JComponent src) {
            updateValues();
        }
    }
}
