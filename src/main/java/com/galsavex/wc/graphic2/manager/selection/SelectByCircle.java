/*
 * Lets the user select map objects inside a circle whose center and radius are typed into a modal
 * dialog. A mouse press converts the panel's press point to map coordinates, fills the X, Y and
 * radius fields and shows the dialog. Each field checks its text and stores it when it loses
 * focus. OK passes the stored values to setSelected, which turns the circle into an Area for the
 * panel's object selection, and completeMeasure then clears the press state. The dialog is built
 * once, and its constructor creates xPanel and yPanel, so it must exist before theMousePressed
 * uses them.
 */
package com.galsavex.wc.graphic2.manager.selection;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.Math2;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class SelectByCircle
{
  /**
   * Built on the first press and reused; its constructor also sets up the shared text fields and
   * creates xPanel and yPanel.
   */
  SelectionCircleDialog circleDialog = null;
  
  private GraphicPanel gp;
  /**
   * The press that opened the dialog, kept until OK so its Shift state reaches makeNewSelection;
   * completeMeasure clears it.
   */
  private MouseEvent mouseEvent = null;
  /**
   * Frame of the selection circle; setSelected fills it and completeMeasure replaces it with an
   * empty one.
   */
  private Ellipse2D.Double ellipse = new Ellipse2D.Double();
  
  /**
   * Map coordinate of the press; setSelected overwrites it with the typed center, and
   * completeMeasure sets it to null.
   */
  Coordinate startingPoint;
  Coordinate currentPoint;
  
  /**
   * Last accepted center and radius, rounded as the fields show them; OK reads these and not the
   * raw field text.
   */
  private double dblXInitial = 0.0D;
  private double dblYInitial = 0.0D;
  private double dblRadiusInitial = 0.0D;
  
  JTextField txtX = new JTextField();
  JTextField txtY = new JTextField();
  JPanel xPanel = null;JPanel yPanel = null;
  
  JTextField txtRadius = new JTextField();
  /**
   * Grouping is turned off in the constructor, so 12345.5 is written without thousands separators
   * and parses back to the same value.
   */
  NumberFormat ownNumberFormat = NumberFormat.getInstance(Graph.it().getCurrentLocale());
  
  public SelectByCircle(GraphicPanel gp)
  {
    this.gp = gp;
    this.ownNumberFormat.setGroupingUsed(false);
  }
  
  /**
   * Returns at once when the panel has no press point. Each value is formatted into its field and
   * parsed back, so the stored double matches the text; if the format keeps three fraction digits,
   * an X of 123.45678 shows as "123.457" and is stored as 123.457. If parsing fails, the unrounded
   * value is kept and the error is reported. The dialog is modal, so the last call blocks until it
   * is hidden.
   */
  public void theMousePressed(MouseEvent mouseEvent)
  {
    if (this.gp.gPt.getPressPoint() == null) {
      return;
    }
    if (this.circleDialog == null)
    {
      this.circleDialog = new SelectionCircleDialog();
      this.circleDialog.setModal(true);
      this.circleDialog.setResizable(false);
      this.circleDialog.pack();
    }
    // Criteria index 1 for a geographic CRS, 0 otherwise.
    this.gp.setTheFormat(this.gp.getMyWCInternalFrame().statusComponents.getCriteriaButtonSelectedIndex((this.gp.getMMap().getCurrentCRS() instanceof SC_GeographicCRS) ? 1 : 0));
    
    this.mouseEvent = mouseEvent;
    this.startingPoint = MeasureConverter.getCoordByPoint(this.gp.getMMap().getCurrentCRS(), this.gp.gPt.getPressPoint(), this.gp);
    
    this.txtX.setText(this.ownNumberFormat.format(this.startingPoint.getX()) + "");
    try
    {
      this.dblXInitial = this.ownNumberFormat.parse(this.txtX.getText()).doubleValue();
    }
    catch (ParseException e)
    {
      this.dblXInitial = this.startingPoint.getX();
      Graph.it().errorMe(e, "119e25f91a9076f", null);
    }
    this.txtY.setText(this.ownNumberFormat.format(this.startingPoint.getY()) + "");
    try
    {
      this.dblYInitial = this.ownNumberFormat.parse(this.txtY.getText()).doubleValue();
    }
    catch (ParseException e)
    {
      this.dblYInitial = this.startingPoint.getY();
      Graph.it().errorMe(e, "69f56b60ae0f341", null);
    }
    // setSelected updates the shared selecting radius after a selection, so the last radius is
    // offered again here.
    this.txtRadius.setText(this.ownNumberFormat.format(Graph.it().getGen().selectingRadius) + "");
    try
    {
      this.dblRadiusInitial = this.ownNumberFormat.parse(this.txtRadius.getText()).doubleValue();
    }
    catch (ParseException e)
    {
      this.dblRadiusInitial = Graph.it().getGen().selectingRadius;
      Graph.it().errorMe(e, "3a172a8c0af4d445", null);
    }
    this.circleDialog.setLocationRelativeTo(this.gp);
    // xPanel and yPanel exist only because the dialog was built above; when coordinates may not be
    // viewed, only the radius row stays, and the press point is the center.
    if (!Graph.it().getCPane().getMMap().canViewCoords())
    {
      this.xPanel.setVisible(false);
      this.yPanel.setVisible(false);
    }
    this.circleDialog.setVisible(true);
  }
  
  /**
   * Records whether a circle had been built before clearing it, so the panel repaints only when
   * one may have been drawn.
   */
  protected void completeMeasure()
  {
    int i = 0;
    if (!this.ellipse.isEmpty()) {
      i = 1;
    }
    this.ellipse = new Ellipse2D.Double();
    
    this.startingPoint = null;
    this.currentPoint = null;
    this.mouseEvent = null;
    if (i != 0) {
      this.gp.repaint();
    }
  }
  
  public void theMouseClicked(MouseEvent event)
  {
  }
  
  /**
   * True only while the ellipse has a positive width, between setSelected setting the frame and
   * completeMeasure resetting it.
   */
  protected boolean isInAction()
  {
    return this.ellipse.width > 0.0D;
  }
  
  /**
   * Does nothing while startingPoint is null. The center is written into it, and a clone moved by
   * the radius on both axes gives the corner of the bounding square: center (100, 200) with radius
   * 25 spans 75..125 by 175..225, a circle of diameter 50.
   */
  public void setSelected(double x, double y, double selectingRadius, MouseEvent event)
  {
    if (this.startingPoint != null)
    {
      // radius below 1 falls back to the stored selecting radius
      if (selectingRadius < 1.0D) {
        selectingRadius = this.dblRadiusInitial = Graph.it().getGen().selectingRadius;
      }
      this.startingPoint.setX(x);
      this.startingPoint.setY(y);
      
      this.currentPoint = this.startingPoint.clone();
      this.currentPoint.setX(this.startingPoint.getX() + selectingRadius);
      this.currentPoint.setY(this.startingPoint.getY() + selectingRadius);
      this.ellipse.setFrameFromCenter(this.startingPoint.getX(), this.startingPoint.getY(), this.currentPoint.getX(), this.currentPoint.getY());
      this.gp.objectsSelection.makeNewSelection(new Area(this.ellipse), event.isShiftDown());
      // Only radii above 1 are kept for next time; a radius of exactly 1 is used but leaves the
      // shared value unchanged.
      if (selectingRadius > 1.0D) {
        Graph.it().getGen().selectingRadius = selectingRadius;
      }
      completeMeasure();
    }
  }
  
  /**
   * Modal dialog for center X, Y and radius; the fields belong to the outer class, so their values
   * survive between showings.
   */
  private class SelectionCircleDialog
    extends EscapeDialog
  {
    private JButton okButton = new JButton("   OK   ");
    private JButton escapeButton = new JButton("Отмена");
    JLabel lblX = new JLabel(" X, м: ", SwingConstants.RIGHT);
    JLabel lblY = new JLabel(" Y, м: ", SwingConstants.RIGHT);
    JLabel lblRadius = new JLabel(" Радиус, м: ", SwingConstants.RIGHT);
    
    SelectionCircleDialog()
    {
      super(JOptionPane.getFrameForComponent(SelectByCircle.this.gp));
      setTitle(" Задание круга для выборки ");
      getContentPane().setLayout(new BorderLayout());
      // Closing only hides the dialog, so it can be shown again.
      setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
      
      SelectByCircle.this.txtX.setColumns(16);
      SelectByCircle.this.txtX.addFocusListener(new FocusAdapter()
      {
        // The text is parsed, reformatted and parsed again so dblXInitial matches what is shown;
        // any failure, such as "abc", puts the last accepted X back into the field.
        public void focusLost(FocusEvent event)
        {
          String text = SelectByCircle.this.txtX.getText();
          String s = null;
          try
          {
            Double d = Math2.parseStringToDouble(text, (DecimalFormat)SelectByCircle.this.ownNumberFormat);
            s = SelectByCircle.this.ownNumberFormat.format(d.doubleValue());
            try
            {
              SelectByCircle.this.dblXInitial = SelectByCircle.this.ownNumberFormat.parse(s).doubleValue();
            }
            catch (ParseException e)
            {
              SelectByCircle.this.dblXInitial = d.doubleValue();
            }
          }
          catch (Exception e)
          {
            s = SelectByCircle.this.ownNumberFormat.format(SelectByCircle.this.dblXInitial);
          }
          SelectByCircle.this.txtX.setText(s);
        }
      });
      SelectByCircle.this.txtX.setHorizontalAlignment(SwingConstants.RIGHT);
      
      SelectByCircle.this.txtY.setColumns(16);
      SelectByCircle.this.txtY.addFocusListener(new FocusAdapter()
      {
        public void focusLost(FocusEvent event)
        {
          String text = SelectByCircle.this.txtY.getText();
          String s = null;
          try
          {
            Double d = Math2.parseStringToDouble(text, (DecimalFormat)SelectByCircle.this.ownNumberFormat);
            s = SelectByCircle.this.ownNumberFormat.format(d.doubleValue());
            try
            {
              SelectByCircle.this.dblYInitial = SelectByCircle.this.ownNumberFormat.parse(s).doubleValue();
            }
            catch (ParseException e)
            {
              SelectByCircle.this.dblYInitial = d.doubleValue();
            }
          }
          catch (Exception e)
          {
            s = SelectByCircle.this.ownNumberFormat.format(SelectByCircle.this.dblYInitial);
          }
          SelectByCircle.this.txtY.setText(s);
        }
      });
      SelectByCircle.this.txtY.setHorizontalAlignment(SwingConstants.RIGHT);
      
      SelectByCircle.this.txtRadius.setColumns(16);
      SelectByCircle.this.txtRadius.addFocusListener(new FocusAdapter()
      {
        // A radius below 1 is still stored here; setSelected replaces it with the shared radius
        // later.
        public void focusLost(FocusEvent event)
        {
          String text = SelectByCircle.this.txtRadius.getText();
          String s = null;
          try
          {
            Double d = Math2.parseStringToDouble(text, (DecimalFormat)SelectByCircle.this.ownNumberFormat);
            s = SelectByCircle.this.ownNumberFormat.format(d.doubleValue());
            try
            {
              SelectByCircle.this.dblRadiusInitial = SelectByCircle.this.ownNumberFormat.parse(s).doubleValue();
            }
            catch (ParseException e)
            {
              SelectByCircle.this.dblRadiusInitial = d.doubleValue();
            }
          }
          catch (Exception e)
          {
            s = SelectByCircle.this.ownNumberFormat.format(SelectByCircle.this.dblRadiusInitial);
          }
          SelectByCircle.this.txtRadius.setText(s);
        }
      });
      SelectByCircle.this.txtRadius.setHorizontalAlignment(SwingConstants.RIGHT);
      
      // The X and Y rows are kept in outer fields so theMousePressed can hide them.
      SelectByCircle.this.xPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));SelectByCircle.this.xPanel.add(this.lblX);SelectByCircle.this.xPanel.add(SelectByCircle.this.txtX);
      SelectByCircle.this.yPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));SelectByCircle.this.yPanel.add(this.lblY);SelectByCircle.this.yPanel.add(SelectByCircle.this.txtY);
      JPanel radiusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));radiusPanel.add(this.lblRadius);radiusPanel.add(SelectByCircle.this.txtRadius);
      JPanel fieldsPanel = new JPanel(new GridLayout(3, 1, 5, 5));
      fieldsPanel.add(SelectByCircle.this.xPanel);fieldsPanel.add(SelectByCircle.this.yPanel);fieldsPanel.add(radiusPanel);
      fieldsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(" Координаты центра и радиус "), BorderFactory.createEmptyBorder(2, 15, 2, 25)));
      
      getContentPane().add(fieldsPanel, "North");
      JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));buttonPanel.add(this.okButton);buttonPanel.add(this.escapeButton);
      getContentPane().add(buttonPanel, "South");
      
      this.okButton.addActionListener(new ActionListener()
      {
        // Selects with the last accepted values, then hides the dialog, which lets theMousePressed
        // return.
        public void actionPerformed(ActionEvent event)
        {
          SelectByCircle.this.setSelected(SelectByCircle.this.dblXInitial, SelectByCircle.this.dblYInitial, SelectByCircle.this.dblRadiusInitial, SelectByCircle.this.mouseEvent);
          SelectByCircle.this.circleDialog.setVisible(false);
        }
      });
      // Cancel only hides the dialog through escapeAction, so no selection is made and the press
      // state stays set.
      this.escapeButton.addActionListener(getEscapeAction());
    }
    
    public void escapeAction()
    {
      setVisible(false);
    }
  }
}
