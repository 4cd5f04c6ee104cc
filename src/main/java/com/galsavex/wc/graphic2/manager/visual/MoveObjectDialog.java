/*
 * Modal dialog that collects a planar coordinate transformation in one of two ways. The "manual"
 * tab takes a shift, a rotation angle with its pivot, and scale factors, and the "formula" tab
 * takes six coefficients of x = c + a·X + b·Y and y = c + a·X + b·Y. The radian field and the
 * degree/minute/second fields keep each other in step through value listeners that share one
 * re-entrancy flag. Each tab switch first commits every formatted field and then copies the
 * initial-offset values between the two tabs. Entering the formula tab also overwrites its
 * coefficients with the matrix that getAffineTransformFromFirstTab builds. initialize has to
 * create the two number formats before it builds any panel, and it wires only the escape button
 * and the default button, while the OK button is handed out through getOKbutton.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.WCBorderFactory;
import com.galsavex.wc.swing.component.HideContainer;
import com.galsavex.wc.swing.component.HidePanel;
import com.galsavex.wc.swing.component.event.HideEvent;
import com.galsavex.wc.swing.component.listener.HideEventListener;
import com.galsavex.wc.swing.dialog.CalcCoeffsDialog;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.MathDegrees;
import com.galsavex.wc.util.format.DoubleFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Built entirely from the constructor through initialize, so every public field below is non-null
 * once the constructor returns, except group, which nothing here assigns.
 */
public class MoveObjectDialog
    extends EscapeDialog
{

    /**
     * Reference to the dialog itself for use inside anonymous listeners, where a bare this would
     * mean the listener object.
     */
    private final MoveObjectDialog dia = this;
    /**
     * Panel whose map center seeds the rotation-pivot fields; it is stored before initialize runs
     * because the pivot panel reads it during construction.
     */
    private GraphicPanel gp = null;
    private Container contentPane = null;
    /**
     * Holds the tab pane and the bottom buttons; a double click on the pnlOpisalovo panel toggles
     * its visibility.
     */
    private JPanel pnlMain = null;
    
//    - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
    
    public JTabbedPane tabbedPane = null;
    
// первая вкладка - визуальная
    private JPanel pnlOpisalovo = null;
    /**
     * Compared by identity in the tab listener to tell which tab became selected, so it must stay
     * the exact instance added to tabbedPane.
     */
    public JPanel pnlFirstMainPanel = null;
    
    /**
     * Groups the radian and the degree subpanels under one titled border.
     */
    private JPanel pnlInputRadianAndDegree = null; 
    
    /**
     * When selected, rotation pivots on centerCoordinate and the typed pivot fields are disabled
     * and ignored; it starts selected.
     */
    public JCheckBox chkboxAroundObjectCenter = null;
    
//    gimmepnlInputTurnInRadian()
    private JPanel pnlInputTurnInRadian = null;
    /**
     * The angle actually used by getAffineTransformFromFirstTab; the degree, minute and second
     * fields only feed a value into it.
     */
    private JFormattedTextField txtRadians = null;
    
//gimmepnlInputTurnInDegrees()
    private JPanel pnlInputTurnInDegrees = null;
    /**
     * Degree, minute and second fields, each allowing up to 15 fraction digits; an edit in any of
     * the three recomputes txtRadians from all three together.
     */
    private JFormattedTextField txtDegrees = null;
    private JFormattedTextField txtMinutes = null;
    private JFormattedTextField txtSeconds = null;
    
//    gimmepnlInputCoordsToMove()
    private JPanel pnlInputCoordsToMove = null;
    private JPanel pnlInputCoordstoMoveBy = null;
    /**
     * Translation amounts in metres, at most 3 fraction digits, applied as the first step of the
     * manual transform.
     */
    private JFormattedTextField txtXMoveBy = null;
    private JFormattedTextField txtYMoveBy = null;
    
//    gimmepnlInputInitialCoordsToMove()
    private JPanel pnlInputInitialCoordsToMove = null;
    /**
     * Initial-offset fields of the manual tab; they are mirrored to and from the clone fields on
     * the formula tab at each tab switch, and getAffineTransformFromFirstTab does not read them.
     */
    public JFormattedTextField txtInitialXtoMove = null;
    public JFormattedTextField txtInitialYtoMove = null;
    

//gimmepnlInputScaleCoefficient()
    private JPanel pnlInputScaleCoefficient = null;
    /**
     * Scale factors with a default of 1; when both are exactly 1 the scale step is skipped.
     */
    private JFormattedTextField txtScaleCoeffX = null;
    private JFormattedTextField txtScaleCoeffY = null;
    
//gimmepnlInputTurningPointCenterCoords()
    private JPanel pnlInputTurningPointCenterCoords = null;
    /**
     * Rotation-pivot coordinates, disabled while the checkbox is selected; X is filled from
     * gp.getMMap().getCenter() and Y from gp.getCenter() at construction.
     */
    public JFormattedTextField txtPointCenterX = null;
    public JFormattedTextField txtPointCenterY = null;
    
    
    
    
    
    
    
    
// вторая вкладка - аналитическая    
    private JPanel pnlFormulaSixer = null;
    /**
     * Compared by identity in the tab listener, like pnlFirstMainPanel.
     */
    public JPanel pnlFormulaMainPanel = null;
    /**
     * Coefficient fields in the order the row labels show: X1 is the constant, X2 multiplies X and
     * X3 multiplies Y; the Y fields follow the same pattern for y.
     */
    public JFormattedTextField txtFormulaX1 = null;
    public JFormattedTextField txtFormulaX2 = null;
    public JFormattedTextField txtFormulaX3 = null;
    public JFormattedTextField txtFormulaY1 = null;
    public JFormattedTextField txtFormulaY2 = null;
    public JFormattedTextField txtFormulaY3 = null;
    private JPanel pnlFormulaPlainXY = null;
//        вычислить
    private JPanel pnlFormulaCalc = null;
    
    /**
     * Formula-tab copies of the initial offset, kept in step with txtInitialXtoMove and
     * txtInitialYtoMove only when the tab changes.
     */
    public JFormattedTextField txtInitialXtoMoveClone = null;
    public JFormattedTextField txtInitialYtoMoveClone = null;
    
    
    /**
     * Pivot used when the checkbox is selected, taken with clone() from the map center while the
     * pivot panel is built; setCenterCoordinate can replace it.
     */
    private Coordinate centerCoordinate = null; 
    
    /**
     * Label prefix for the pivot checkbox; it is read only while the constructor builds that
     * checkbox, so assigning it later does not relabel anything.
     */
    public String strWhat = "вокруг центра ";
   
    private JPanel pnlBottomMainButtons = null;
    private JButton btnOK = null;
    private JButton btnEscape = null;
 //   ----------------

    private boolean flagRadiansDegrees = false;   
    
    /**
     * Created in initialize before any field is built; the 3-digit format serves coordinates in
     * metres and the 15-digit format serves angles, scales and coefficients.
     */
    private DoubleFormat numberFormat_3 = null;
    private DoubleFormat numberFormat_15 = null;
    
    public ButtonGroup group = null; 
    
    /**
     * Opens as a modal dialog owned by Graph.it().frame; gp is assigned before initialize because
     * building the pivot panel calls gp.
     */
    public MoveObjectDialog(GraphicPanel gp)
    {
        super(Graph.it().frame, "Преобразование координат", true);
        this.gp = gp;
        initialize();
    }
   
    /**
     * Builds a shadow-bordered panel whose double-click handler toggles pnlMain and repacks, so
     * the dialog shrinks or grows to match.
     */
    private JPanel gimmepnlOpisalovo()
    {
        pnlOpisalovo = new JPanel();
        pnlOpisalovo.setLayout(new FlowLayout());
        pnlOpisalovo.setBorder(WCBorderFactory.brdShadow);
        pnlOpisalovo.addMouseListener(new MouseAdapter()
        { 
            public void mouseClicked(MouseEvent me)
            {
                if(me.getClickCount() == 2)
                {
                    pnlMain.setVisible(!pnlMain.isVisible());
                    dia.pack();
                }
             }
         } );
        return pnlOpisalovo;
    }
    
    /**
     * The radian subpanel is built before the degree subpanel, but neither listener touches the
     * other panel's fields until the user edits a value, by which time all of those fields exist.
     */
    private JPanel gimmepnlInputRadianAndDegree()
    {
        pnlInputRadianAndDegree = new JPanel();
        pnlInputRadianAndDegree.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnlInputRadianAndDegree.add(gimmepnlInputTurnInRadian());
        pnlInputRadianAndDegree.add(gimmepnlInputTurnInDegrees());
        pnlInputRadianAndDegree.setBorder(
                BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(" Задание угла поворота "), 
                BorderFactory.createEmptyBorder(2, 1, 1, 1)));
        return pnlInputRadianAndDegree;
    }
    
    private JPanel gimmepnlInputTurnInRadian()
    {
        pnlInputTurnInRadian = new JPanel();
        pnlInputTurnInRadian.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel labelRadians = new JLabel(" Рад: ");
        txtRadians = new JFormattedTextField(numberFormat_15);
        // The initial zero is set before the listener is attached, so it triggers no conversion
        // into degree fields that are still null at this point.
        txtRadians.setValue(new Double(0));
        txtRadians.setColumns(10);
        txtRadians.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                // Returns when this change came from a degree-field listener, which breaks the
                // radian→degree→radian cycle.
                if(flagRadiansDegrees) return;
                flagRadiansDegrees = true;
                // Splits the new radian value into degrees, minutes and seconds; the seconds are
                // then rounded to 6 decimals before display.
                final double[] dms = MathDegrees.toDMSrounded(
                        ((Number)event.getNewValue()).doubleValue(), null);
                txtDegrees.setValue(new Double(dms[0]));
                txtMinutes.setValue(new Double(dms[1]));
                txtSeconds.setValue(new Double(Math2.round(dms[2], 6)));
                // Cleared so that the next user edit in either representation synchronizes again.
                flagRadiansDegrees = false;
            }});
        
        pnlInputTurnInRadian.add(labelRadians);
        pnlInputTurnInRadian.add(txtRadians);
        
        pnlInputTurnInRadian.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" в радианах "), 
                    BorderFactory.createEmptyBorder(2, 1, 1, 1)));
        return pnlInputTurnInRadian;
    }
    
    
    private JPanel gimmepnlInputTurnInDegrees()
    {
        pnlInputTurnInDegrees = new JPanel();
        pnlInputTurnInDegrees.setLayout(new FlowLayout());
        
        JLabel labelDegrees = new JLabel("°    ");
        txtDegrees = new JFormattedTextField(numberFormat_15);
        // Set before the listener is added, because that listener reads txtMinutes and txtSeconds,
        // which are not created yet.
        txtDegrees.setValue(new Double(0));
        txtDegrees.setColumns(10);
        txtDegrees.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                if(flagRadiansDegrees) return;
                flagRadiansDegrees = true;
                // Rebuilds the radian value from all three fields rather than from the changed one
                // alone, so a value typed into any single field yields the full combined angle.
                txtRadians.setValue(new Double(MathDegrees.toRadians(new double[]{
                        ((Number)txtDegrees.getValue()).doubleValue(), 
                        ((Number)txtMinutes.getValue()).doubleValue(), 
                        ((Number)txtSeconds.getValue()).doubleValue()})));
                flagRadiansDegrees = false;
            }});        
        
        JLabel labelMinutes = new JLabel("′    ");
        txtMinutes = new JFormattedTextField(numberFormat_15);
        txtMinutes.setValue(new Double(0));
        txtMinutes.setColumns(10);
        txtMinutes.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                if(flagRadiansDegrees) return;
                flagRadiansDegrees = true;
                // Identical to the degree-field listener, so a minutes edit also recomputes
                // radians from degrees, minutes and seconds together.
                txtRadians.setValue(new Double(MathDegrees.toRadians(new double[]{
                        ((Number)txtDegrees.getValue()).doubleValue(), 
                        ((Number)txtMinutes.getValue()).doubleValue(), 
                        ((Number)txtSeconds.getValue()).doubleValue()})));
                flagRadiansDegrees = false;
            }});

        JLabel labelSeconds = new JLabel("″");
        txtSeconds = new JFormattedTextField(numberFormat_15);
        txtSeconds.setValue(new Double(0));
        txtSeconds.setColumns(10);
        txtSeconds.addPropertyChangeListener("value", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent event)
            {
                if(flagRadiansDegrees) return;
                flagRadiansDegrees = true;
                // Same recomputation as in the degree and minute listeners.
                txtRadians.setValue(new Double(MathDegrees.toRadians(new double[]{
                        ((Number)txtDegrees.getValue()).doubleValue(), 
                        ((Number)txtMinutes.getValue()).doubleValue(), 
                        ((Number)txtSeconds.getValue()).doubleValue()})));
                flagRadiansDegrees = false;
            }});       
        
        pnlInputTurnInDegrees.add(txtDegrees);
        pnlInputTurnInDegrees.add(labelDegrees);
        pnlInputTurnInDegrees.add(txtMinutes);
        pnlInputTurnInDegrees.add(labelMinutes);
        pnlInputTurnInDegrees.add(txtSeconds);
        pnlInputTurnInDegrees.add(labelSeconds);

        pnlInputTurnInDegrees.setBorder( 
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" в градусах "), 
                    BorderFactory.createEmptyBorder(2, 1, 1, 1)));
        return pnlInputTurnInDegrees;
    }
    
    /**
     * Builds the right-aligned OK and cancel buttons; the OK button gets no listener here, and
     * callers attach one through getOKbutton.
     */
    private JPanel gimmepnlBottomMainButtons()
    {
        pnlBottomMainButtons = new JPanel();
        pnlBottomMainButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        btnOK = new JButton("  \u041e\u041a  ");
        btnEscape = new JButton("Отмена");
        pnlBottomMainButtons.add(btnOK);
        pnlBottomMainButtons.add(btnEscape);
        pnlBottomMainButtons.setBorder(
                BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
        return pnlBottomMainButtons;
    }
    
    /**
     * Puts the shift subpanel and the initial-offset subpanel side by side under one titled
     * border.
     */
    private JPanel gimmepnlInputCoordsToMove()
    {
        pnlInputCoordsToMove = new JPanel();
        pnlInputCoordsToMove.setLayout(new FlowLayout(FlowLayout.LEFT));
        pnlInputCoordsToMove.add(gimmepnlInputCoordstoMoveBy());
        pnlInputCoordsToMove.add(gimmepnlInputInitialCoordsToMove());
        pnlInputCoordsToMove.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" Смещение "), 
                    BorderFactory.createEmptyBorder(2, 1, 1, 1)));
        return pnlInputCoordsToMove;
    }
    
    private JPanel gimmepnlInputCoordstoMoveBy()
    {
        pnlInputCoordstoMoveBy = new JPanel();
        pnlInputCoordstoMoveBy.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel labelXMoveBy = new JLabel(
        		"  X, м:", SwingConstants.RIGHT);
        txtXMoveBy = new JFormattedTextField(numberFormat_3);
        txtXMoveBy.setValue(new Double(0));
        txtXMoveBy.setColumns(10);
        
        final JLabel labelYMoveBy = new JLabel(
        		"  Y, м:", SwingConstants.RIGHT);
        txtYMoveBy = new JFormattedTextField(numberFormat_3);
        txtYMoveBy.setValue(new Double(0));
        txtYMoveBy.setColumns(10);
        
        pnlInputCoordstoMoveBy.add(labelXMoveBy);
        pnlInputCoordstoMoveBy.add(txtXMoveBy);
        pnlInputCoordstoMoveBy.add(labelYMoveBy);
        pnlInputCoordstoMoveBy.add(txtYMoveBy);

        pnlInputCoordstoMoveBy.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" Смещение координат "), 
                    BorderFactory.createEmptyBorder(2, 1, 1, 1)));
        return pnlInputCoordstoMoveBy;
    }
    
    
    /**
     * Both scale factors use the 15-digit format and start at 1, which means "no scaling" to
     * getAffineTransformFromFirstTab.
     */
    private JPanel gimmepnlInputScaleCoefficient()
    {
        pnlInputScaleCoefficient = new JPanel();
        pnlInputScaleCoefficient.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel labelXScale = new JLabel(" По оси X: ", SwingConstants.RIGHT);
        txtScaleCoeffX = new JFormattedTextField(numberFormat_15);
        txtScaleCoeffX.setValue(new Double(1.000));
        txtScaleCoeffX.setColumns(10);
        JLabel labelYScale = new JLabel(" По оси Y: ", SwingConstants.RIGHT);
        txtScaleCoeffY = new JFormattedTextField(numberFormat_15);
        txtScaleCoeffY.setValue(new Double(1.000));
        txtScaleCoeffY.setColumns(10);
        pnlInputScaleCoefficient.add(labelXScale);
        pnlInputScaleCoefficient.add(txtScaleCoeffX);
        pnlInputScaleCoefficient.add(labelYScale);
        pnlInputScaleCoefficient.add(txtScaleCoeffY);
        
        pnlInputScaleCoefficient.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" Коэффициент масштабирования "), 
                    BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        
        return pnlInputScaleCoefficient;
    }
    
    private JPanel gimmepnlInputTurningPointCenterCoords()
    {
        pnlInputTurningPointCenterCoords = new JPanel();
        pnlInputTurningPointCenterCoords.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel labelPointCenterX = new JLabel(
        		"  X, м: ", SwingConstants.RIGHT);
        txtPointCenterX = new JFormattedTextField(numberFormat_3);
        // Disabled from the start to match the checkbox, which ends up selected before its change
        // listener exists.
        txtPointCenterX.setEnabled(false);
        txtPointCenterX.setValue(new Double(0.00));
        txtPointCenterX.setColumns(10);
        txtPointCenterX.setValue(new Double(gp.getMMap().getCenter().getX()));
        // The pivot is captured once, here; later moves of the map do not update it unless
        // setCenterCoordinate is called.
        this.centerCoordinate = gp.getMMap().getCenter().clone();
        
        final JLabel labelPointCenterY = new JLabel(
        		"  Y, м: ", SwingConstants.RIGHT);
        txtPointCenterY = new JFormattedTextField(numberFormat_3);
        txtPointCenterY.setEnabled(false);
        txtPointCenterY.setValue(new Double(0.00));
        txtPointCenterY.setColumns(10);
        txtPointCenterY.setValue(new Double(gp.getCenter().getY()));
        
        chkboxAroundObjectCenter = new JCheckBox(strWhat + "карты", false);
        // Selected before the listener is added, so that listener does not run during
        // construction; the explicit setEnabled(false) calls above keep the fields consistent with
        // this state.
        chkboxAroundObjectCenter.setSelected(true);
        chkboxAroundObjectCenter.addChangeListener(new ChangeListener()
        { public void stateChanged(ChangeEvent event)
            {
                // Unchecking enables both pivot fields, and from then on
                // getAffineTransformFromFirstTab rotates about their values instead of
                // centerCoordinate.
                txtPointCenterX.setEnabled(!chkboxAroundObjectCenter.isSelected());
                txtPointCenterY.setEnabled(!chkboxAroundObjectCenter.isSelected());
            }} );
        
        pnlInputTurningPointCenterCoords.add(labelPointCenterX);
        pnlInputTurningPointCenterCoords.add(txtPointCenterX);
        pnlInputTurningPointCenterCoords.add(labelPointCenterY);
        pnlInputTurningPointCenterCoords.add(txtPointCenterY);
        pnlInputTurningPointCenterCoords.add(new JLabel("   "));
        pnlInputTurningPointCenterCoords.add(chkboxAroundObjectCenter);

        pnlInputTurningPointCenterCoords.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" Центр поворота "), 
                    BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        
        return pnlInputTurningPointCenterCoords;
    }
    
    private JPanel gimmepnlInputInitialCoordsToMove()
    {
        pnlInputInitialCoordsToMove = new JPanel();
        pnlInputInitialCoordsToMove.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel labelInitialXMoveBy = new JLabel("  X, м: ", SwingConstants.RIGHT);
        txtInitialXtoMove = new JFormattedTextField(numberFormat_3);
        txtInitialXtoMove.setValue(new Double(0));
        txtInitialXtoMove.setColumns(10);
        
        JLabel labelInitialYMoveBy = new JLabel("  Y, м: ", SwingConstants.RIGHT);
        txtInitialYtoMove = new JFormattedTextField(numberFormat_3);
        txtInitialYtoMove.setValue(new Double(0));
        txtInitialYtoMove.setColumns(10);
        
        pnlInputInitialCoordsToMove.add(labelInitialXMoveBy);
        pnlInputInitialCoordsToMove.add(txtInitialXtoMove);
        pnlInputInitialCoordsToMove.add(labelInitialYMoveBy);
        pnlInputInitialCoordsToMove.add(txtInitialYtoMove);
        
        pnlInputInitialCoordsToMove.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" Смещение начальных координат "), 
                    BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        
        return pnlInputInitialCoordsToMove;
    }

    /**
     * Stacks the shift, angle, pivot and scale panels vertically in that order.
     */
    private JPanel gimmepnlFirstMainPanel()
    {
// [gimmepnlInputCoordsToMove] [gimmepnlInputRadianAndDegree] [gimmepnlInputTurningPointCenterCoords] [gimmepnlInputScaleCoefficient]
        pnlFirstMainPanel = new JPanel();
        pnlFirstMainPanel.setLayout(new BoxLayout(pnlFirstMainPanel, BoxLayout.Y_AXIS));
        pnlFirstMainPanel.add(gimmepnlInputCoordsToMove());
        pnlFirstMainPanel.add(gimmepnlInputRadianAndDegree());
        pnlFirstMainPanel.add(gimmepnlInputTurningPointCenterCoords());
        pnlFirstMainPanel.add(gimmepnlInputScaleCoefficient() );
        return pnlFirstMainPanel;
    }
 
    private JPanel gimmepnlFormulaMainPanel()
    {
// [gimmepnlFormulaSixer] [gimmepnlFormulaPlainXY] [gimmepnlFormulaCalc]
        pnlFormulaMainPanel = new JPanel();
        pnlFormulaMainPanel.setLayout(new BorderLayout());
        // Three grid rows with the column count derived from the child count; placing the grid at
        // NORTH keeps it at its preferred height instead of stretching it.
        JPanel pnlFormula = new JPanel(new GridLayout(3, 0));
        pnlFormula.add(gimmepnlFormulaSixer());
        pnlFormula.add(gimmepnlFormulaPlainXY());
        pnlFormula.add(gimmepnlFormulaCalc());
        pnlFormulaMainPanel.add(pnlFormula, BorderLayout.NORTH);
        return pnlFormulaMainPanel;
    }
    
    private JPanel gimmepnlFormulaSixer()
    {
// [    x=  3  +  348  *X  +  3  *Y     ] [    y=  5  +  2  *X  +  2  *Y     ]
        pnlFormulaSixer = new JPanel();
        // One row for the x equation and one for the y equation, stacked vertically.
        pnlFormulaSixer.setLayout(new BoxLayout(pnlFormulaSixer, BoxLayout.Y_AXIS));
        JPanel pnlRowX = null; 
        JPanel pnlRowY = null;
     
        JLabel labelFormulaEqualX = new JLabel("x=");
        txtFormulaX1 = new JFormattedTextField(numberFormat_15);
        txtFormulaX1.setValue(new Double(0));
        txtFormulaX1.setColumns(10);
        JLabel labelFormulaPlusX = new JLabel("(м)  ");
        JLabel labelFormulaPlusX1 = new JLabel("+");
        txtFormulaX2 = new JFormattedTextField(numberFormat_15);
        txtFormulaX2.setValue(new Double(0));
        txtFormulaX2.setColumns(10);
        JLabel labelFormulaPlusX2 = new JLabel("*X  ");
        JLabel labelFormulaPlusX3 = new JLabel("+");
        txtFormulaX3 = new JFormattedTextField(numberFormat_15);
        txtFormulaX3.setValue(new Double(0));
        txtFormulaX3.setColumns(10);
        JLabel labelFormulaPlusX4 = new JLabel("*Y");
        JLabel labelFormulaEqualY = new JLabel("y=");
        txtFormulaY1 = new JFormattedTextField(numberFormat_15);
        txtFormulaY1.setValue(new Double(0));
        txtFormulaY1.setColumns(10);
        JLabel labelFormulaPlusY = new JLabel("(м)  ");
        JLabel labelFormulaPlusY1 = new JLabel("+");
        txtFormulaY2 = new JFormattedTextField(numberFormat_15);
        txtFormulaY2.setValue(new Double(0));
        txtFormulaY2.setColumns(10);
        JLabel labelFormulaPlusY2 = new JLabel("*X  ");
        JLabel labelFormulaPlusY3 = new JLabel("+");
        txtFormulaY3 = new JFormattedTextField(numberFormat_15);
        txtFormulaY3.setValue(new Double(0));
        txtFormulaY3.setColumns(10);
        JLabel labelFormulaPlusY4 = new JLabel("*Y");
        
        pnlRowX = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlRowX.add(labelFormulaEqualX);
        pnlRowX.add(txtFormulaX1);
        pnlRowX.add(labelFormulaPlusX);
        pnlRowX.add(labelFormulaPlusX1);
        pnlRowX.add(txtFormulaX2);
        pnlRowX.add(labelFormulaPlusX2);
        pnlRowX.add(labelFormulaPlusX3);
        pnlRowX.add(txtFormulaX3);
        pnlRowX.add(labelFormulaPlusX4);
        
        pnlRowY = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlRowY.add(labelFormulaEqualY);
        pnlRowY.add(txtFormulaY1);
        pnlRowY.add(labelFormulaPlusY);
        pnlRowY.add(labelFormulaPlusY1);
        pnlRowY.add(txtFormulaY2);
        pnlRowY.add(labelFormulaPlusY2);
        pnlRowY.add(labelFormulaPlusY3);
        pnlRowY.add(txtFormulaY3);
        pnlRowY.add(labelFormulaPlusY4);
        
        pnlFormulaSixer.add(pnlRowX);
        pnlFormulaSixer.add(pnlRowY);
        pnlFormulaSixer.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" Формула "), 
                    BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        
        return pnlFormulaSixer;
    }
    
    private JPanel gimmepnlFormulaPlainXY()
    {
// [X, Y]
        pnlFormulaPlainXY = new JPanel();
        pnlFormulaPlainXY.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel labelInitialXEqualTo = new JLabel("  X, м:", SwingConstants.RIGHT);
        txtInitialXtoMoveClone = new JFormattedTextField(numberFormat_3);
        txtInitialXtoMoveClone.setValue(new Double(0));
        txtInitialXtoMoveClone.setColumns(10);
        
        JLabel labelInitialYEqualTo = new JLabel("  Y, м:", SwingConstants.RIGHT);
        txtInitialYtoMoveClone = new JFormattedTextField(numberFormat_3);
        txtInitialYtoMoveClone.setValue(new Double(0));
        txtInitialYtoMoveClone.setColumns(10);
               
        pnlFormulaPlainXY.add(labelInitialXEqualTo);
        pnlFormulaPlainXY.add(txtInitialXtoMoveClone);
        pnlFormulaPlainXY.add(labelInitialYEqualTo);
        pnlFormulaPlainXY.add(txtInitialYtoMoveClone);
        pnlFormulaPlainXY.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" Смещение начальных координат "), 
                    BorderFactory.createEmptyBorder(2, 1, 1, 1)));
        return pnlFormulaPlainXY;
    }
    
    
    private JPanel gimmepnlFormulaCalc()
    {
// [Рассчитать]
        pnlFormulaCalc = new JPanel();
        pnlFormulaCalc.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        JButton buttCalculate = new JButton("Рассчитать");
        // Creates the coefficient dialog on the first click and keeps it in the listener's field,
        // so later clicks reuse the same dialog instance.
        buttCalculate.addActionListener(new ActionListener()
        {
            CalcCoeffsDialog coefDialog;
            public void actionPerformed(ActionEvent event)
            {
                if(coefDialog == null)
                    coefDialog = new CalcCoeffsDialog(MoveObjectDialog.this);
                // A null result returns without touching any field; otherwise each element is a
                // pair vector of a symbol name and its value as a string.
                final Vector vec = coefDialog.workDialog();
                if(vec == null) return;
                double a  = 0;
                double b  = 0;
                double x1 = 0;
                double y1 = 0;
                double x2 = 0;
                double y2 = 0;
                // Symbols other than a, b, dx, dy, kx and ky are ignored, and any symbol that does
                // not appear leaves its variable at 0; a value string that Double.parseDouble
                // cannot read throws NumberFormatException out of the listener.
                for(int i = 0; i < vec.size(); i++)
                {
                    final String symbol = (String)((Vector)vec.get(i)).get(0);
                    final double value = 
                        Double.parseDouble((String)((Vector)vec.get(i)).get(1));
                    if(symbol.equals("a"))
                        a = value;
                    else if(symbol.equals("b"))
                        b = value;
                    else if(symbol.equals("dx"))
                        x1 = value;
                    else if(symbol.equals("dy"))
                        y1 = value;
                    else if(symbol.equals("kx"))
                        x2 = value;
                    else if(symbol.equals("ky"))
                        y2 = value;
                }
                
                // The six coefficients give x = dx + kx·cos a·X − ky·sin b·Y and y = dy + kx·sin
                // a·X + ky·cos b·Y, with a and b in radians. For example, a = b = 0, kx = ky = 1,
                // dx = 10, dy = 5 yields x = 10 + 1·X − 0·Y and y = 5 + 0·X + 1·Y.
                txtFormulaX1.setValue(x1);
                txtFormulaX2.setValue(x2*Math.cos(a));
                txtFormulaX3.setValue(-y2*Math.sin(b));
                txtFormulaY1.setValue(y1);
                txtFormulaY2.setValue(x2*Math.sin(a));
                txtFormulaY3.setValue(y2*Math.cos(b));
            }});
        
        pnlFormulaCalc.add(buttCalculate);
        pnlFormulaCalc.setBorder(
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(" Расчет преобразования по координатам "), 
                    BorderFactory.createEmptyBorder(2, 1, 1, 1)));
        return pnlFormulaCalc;
    }
    
    
    private JTabbedPane gimmetabbedPane()
    {
        // Both tabs are added before the change listener is attached, so building the tabs fires
        // no switch logic.
        tabbedPane = new JTabbedPane();

        tabbedPane.add("Вручную",  gimmepnlFirstMainPanel());
        tabbedPane.add("По формуле", gimmepnlFormulaMainPanel());
        tabbedPane.addChangeListener(new ChangeListener()
        { public void stateChanged(ChangeEvent ce)
            {
                // Commits first, so that text typed but not yet confirmed is turned into values
                // before they are copied or used.
                commitAllJFormattedTextFields();
                Component comp = tabbedPane.getSelectedComponent();
                if( comp.equals(pnlFirstMainPanel) )
                {
                    // Returning to the manual tab copies only the initial offset back;
                    // coefficients edited on the formula tab are not carried into the manual
                    // fields.
                    txtInitialXtoMove.setValue(txtInitialXtoMoveClone.getValue());
                    txtInitialYtoMove.setValue(txtInitialYtoMoveClone.getValue());
                }else 
                    if( comp.equals(pnlFormulaMainPanel) )
                {
                    // Entering the formula tab mirrors the offset and then replaces all six
                    // coefficients, which discards any coefficients typed there earlier.
                    txtInitialXtoMoveClone.setValue(txtInitialXtoMove.getValue());
                    txtInitialYtoMoveClone.setValue(txtInitialYtoMove.getValue());
                        
                    final AffineTransform afft = getAffineTransformFromFirstTab();
                    final double[] mx = new double[6];
                    // The flat matrix is ordered m00, m10, m01, m11, m02, m12, and x' = m00·X +
                    // m01·Y + m02, so m02 and m12 are the constants and the rest fill the X and Y
                    // multipliers.
                    afft.getMatrix(mx);
                    txtFormulaX1.setValue(new Double(mx[4]));
                    txtFormulaY1.setValue(new Double(mx[5]));
                    txtFormulaX2.setValue(new Double(mx[0]));
                    txtFormulaY2.setValue(new Double(mx[1]));
                    txtFormulaX3.setValue(new Double(mx[2]));
                    txtFormulaY3.setValue(new Double(mx[3]));
                }


            }});
        return tabbedPane;
    }
    
    /**
     * Wraps pnlMain in a HidePanel inside a HideContainer inside a scroll pane, and repacks
     * through MyHideAdapter whenever the container reports a hidden section.
     */
    private Container gimmecontentPane()
    {
        final HidePanel hidePanel = new HidePanel();
        final HideContainer hc = new HideContainer();
        hidePanel.add(gimmepnlMain());
        hc.addHideSection(hidePanel);
       
        JScrollPane jsp = new JScrollPane(hc);
        
        // Adds directly to the dialog's own content pane; initialize ignores the returned
        // container.
        contentPane = dia.getContentPane();
        contentPane.add(jsp);
        
        hc.addHideListener(new MyHideAdapter(dia));
                
        return contentPane;
    }
    
    private JPanel gimmepnlMain()
    {
        pnlMain = new JPanel();
        BoxLayout bl = new BoxLayout(pnlMain, BoxLayout.Y_AXIS);
        pnlMain.setLayout(bl);
        
        pnlMain.add(gimmetabbedPane());
        
        pnlMain.add(gimmepnlBottomMainButtons());
        return pnlMain;
    }
    
    public JPanel getMainPanel()
    {
        return pnlMain;
    }
    
    public JButton getOKbutton()
    {
        return btnOK;
    }
    
    public JButton getEscapeButton()
    {
        return btnEscape;
    }
    
    private void initializeBottomMainButtons()
    {
        // Makes Enter trigger the OK button wherever focus is inside the dialog.
        dia.getRootPane().setDefaultButton(btnOK);
        // The cancel button runs the escape action supplied by the EscapeDialog base.
        btnEscape.addActionListener(getEscapeAction());        
    }
    
    public Coordinate getCenterCoordinate()
    {
        return centerCoordinate;
    }
    
    /**
     * When the checkbox is selected and the angle is non-zero, getAffineTransformFromFirstTab
     * dereferences this value, so it must not be null in that case.
     */
    public void setCenterCoordinate(Coordinate centerCoordinate)
    {
        this.centerCoordinate = centerCoordinate;
    }
    
    private void killDialog()
    {
        dia.dispose();
    }
/* аффинная матрица по значениям первой вкладки: сдвиг, поворот и масштаб
*/
    public AffineTransform getAffineTransformFromFirstTab()
    {
		// Each AffineTransform call appends to the right, so a point is scaled first, then
		// rotated, then translated. For a shift of (10,0), rotation by π/2 about (0,0) and scale
		// 2, the point (1,0) becomes (2,0), then (0,2), then (10,2).
		AffineTransform accumAffineTransform = new AffineTransform();
		
		// Reads committed values only, so text still being typed is ignored unless
		// commitAllJFormattedTextFields has run first.
		final double moveByX = ((Number)txtXMoveBy.getValue()).doubleValue();
		final double moveByY = ((Number)txtYMoveBy.getValue()).doubleValue();
		if( moveByX != 0 || moveByY != 0 )
			accumAffineTransform.translate(moveByX, moveByY);
		
		final double radians = ((Number)txtRadians.getValue()).doubleValue();
		final double angleCoordX = ((Number)txtPointCenterX.getValue()).doubleValue();
		final double angleCoordY = ((Number)txtPointCenterY.getValue()).doubleValue();
		// An angle of exactly zero skips the rotation, so neither the pivot fields nor
		// centerCoordinate are read in that case.
		if( radians != 0 )
		{
			// rotate with a pivot equals shifting the pivot to the origin, rotating, and shifting
			// back, so the pivot point itself stays fixed.
			if( chkboxAroundObjectCenter.isSelected() )
				accumAffineTransform.rotate(radians, centerCoordinate.getX(), centerCoordinate.getY());
			else
				accumAffineTransform.rotate(radians, angleCoordX, angleCoordY);
		}
		
		final double scaleX = ((Number)txtScaleCoeffX.getValue()).doubleValue();
		final double scaleY = ((Number)txtScaleCoeffY.getValue()).doubleValue();
		// The step is skipped only when both factors are exactly 1; a single factor such as 0.5 on
		// X still scales both axes, leaving Y unchanged.
		if( scaleX != 1 || scaleY != 1 )
			accumAffineTransform.scale(scaleX, scaleY);
		
		return accumAffineTransform;
    }
    
    
    /**
     * Commits all twenty fields in a single try block, so the first text that fails to parse stops
     * the remaining commits and is reported through Graph.it().errorMe.
     */
    private void commitAllJFormattedTextFields()
    {
        try{
            // txtDegrees is committed before txtRadians, and a changed degree value fires its
            // listener, which rewrites txtRadians before txtRadians itself is committed.
            txtDegrees.commitEdit();
            txtFormulaX1.commitEdit();
            txtFormulaX2.commitEdit();
            txtFormulaX3.commitEdit();
            txtFormulaY1.commitEdit();
            txtFormulaY2.commitEdit();
            txtFormulaY3.commitEdit();
            txtInitialXtoMove.commitEdit();
            txtInitialXtoMoveClone.commitEdit();
            txtInitialYtoMove.commitEdit();
            txtInitialYtoMoveClone.commitEdit();
            txtMinutes.commitEdit();
            txtPointCenterX.commitEdit();
            txtPointCenterY.commitEdit();
            txtRadians.commitEdit();
            txtScaleCoeffX.commitEdit();
            txtScaleCoeffY.commitEdit();
            txtSeconds.commitEdit();
            txtXMoveBy.commitEdit();
            txtYMoveBy.commitEdit();
        }catch(ParseException ex)
        {
            Graph.it().errorMe(ex, "995f0691e900a66", null);
        }
    }
    
    private void initialize()
    {
        {
            // Both formats follow the application's current locale for separators; only the
            // maximum fraction digits differ, 3 for coordinates and 15 for angles and
            // coefficients.
            final NumberFormat coord = NumberFormat.getInstance(Graph.it().getCurrentLocale());
    		coord.setMaximumFractionDigits(3);		
    		numberFormat_3 = new DoubleFormat(coord);
        }
        {
        	final NumberFormat angle = NumberFormat.getInstance(Graph.it().getCurrentLocale());
    		angle.setMaximumFractionDigits(15);		
    		numberFormat_15 = new DoubleFormat(angle);
        }
		
        // Has to follow the format setup above, because every formatted field is constructed with
        // one of those two formats.
        gimmecontentPane();       
        // Runs after the panels exist, since it uses btnOK and btnEscape, which the panel builders
        // create.
        initializeBottomMainButtons();
        
        // The window close button disposes the dialog, the same as escapeAction does through
        // killDialog.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // The size is fixed by the pack calls in updateSize and in the double-click handler, not
        // by the user.
        setResizable(false);
        
        
    }

    /**
     * Disposes the dialog through killDialog, with no values read or committed.
     */
    public void escapeAction()
    {
        killDialog();
    }
    
    /**
     * Repacks so that the dialog matches the size of whatever sections of the HideContainer are
     * still shown.
     */
    public void updateSize(HideEvent e)
    {
        dia.pack();
    }
    
    /**
     * Forwards each hide event from the HideContainer to updateSize on the dialog passed in its
     * constructor.
     */
    class MyHideAdapter implements HideEventListener
    {
        MoveObjectDialog adaptee;
        
        MyHideAdapter(MoveObjectDialog a)
        {
            adaptee = a;
        }
        
        public void componentHided(HideEvent e)
        {
            adaptee.updateSize(e);
        }
    }
    
    
}
