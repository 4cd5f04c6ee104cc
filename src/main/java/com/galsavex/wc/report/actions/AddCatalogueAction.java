/*
 * Runs a wizard that builds coordinate catalogue tables from the graphic objects of the current
 * graphic pane, then puts them into the report or onto the system clipboard. actionPerformed
 * builds the dialog lazily and keeps it behind a soft reference. getNextUniqueId and
 * getBackUniqueId route between the pages, skipping the layer page when selected objects are
 * chosen. After the dialog finishes, processObjectsList turns each filtered object into an
 * optional title or name text pane followed by an RTableModel with one row per contour point,
 * stacking the panes by a running y value. The panel fields are state shared between navigation
 * and generation, so they must exist before the dialog runs.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.Script;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.ReportSelection;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.report.element.table.RTableTextPaneModel;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.component.objectselection.ObjectSelection;
import com.galsavex.wc.swing.component.objectselection.SimpleObjectSelectionModel;
import com.galsavex.wc.swing.dialog.wizard.WizardController;
import com.galsavex.wc.swing.dialog.wizard.WizardDialog;
import com.galsavex.wc.swing.dialog.wizard.WizardPage;
import com.galsavex.wc.util.MathDegrees;
import com.galsavex.wc.util.format.DegreeFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Serves as both the menu action and the wizard's controller; one instance keeps its panels across
 * invocations until the soft-referenced dialog is collected and rebuilt.
 */
class AddCatalogueAction extends AbstractAction implements WizardController {
  
  private EditActions ea;
  /**
   * Eight direction labels indexed by the value MathDegrees.toRhumb returns, used by the rum2
   * column; the check under rum1 treats indexes 0, 2, 4 and 6 as the cardinal ones.
   */
  private final String[] dirString = { "С", "С-В", "В", "Ю-В", "Ю", "Ю-З", "З", "С-З"};
  
  AddCatalogueAction(EditActions ea) {
    this.ea = ea;
  }
  
  // Wizard state. On this models a WizardDialog depends

  private Reference<WizardDialog> wdRef;
  /**
   * Page identifiers registered with addWizardPanel and returned by the navigation methods; the
   * forward order is selection, selayers (layer mode only), fields, formats, finish.
   */
  private static final String PANE_SELECTION = "selection";
  private static final String PANE_SELAYERS = "selayers";
  private static final String PANE_FIELDS = "fields";
  private static final String PANE_FORMATS = "formats";
  private static final String PANE_FINISH = "finish";

  /**
   * Reassigned together whenever the dialog is rebuilt, so they belong to the most recently built
   * dialog and keep the user's choices between invocations.
   */
  private SelectionPanel selectionPanel;
  private SelectLayersPanel selectLayersPanel;
  private FieldsPanel fieldsPanel;
  private FormatPanel formatsPanel;
  private FinishPanel finishPanel;
  
  /**
   * Read once when the action is constructed; FormatPanel looks its labels up here, which is why
   * it is an inner class rather than a static one.
   */
  private ResourceBundle res = ReportApplet.getInstance().options.resources;

  @Override
  public void actionPerformed(ActionEvent e) {
    ea.getLog().log(Level.FINER, "ENTRY");
    // The action works only on a graphic pane; otherwise it disables itself, and nothing in this
    // class calls setEnabled(true) again.
    if (!(ea.getElement() instanceof GraphicPaneModel)) {
      ea.getLog().log(Level.FINER, "RETURN, getElement() !instanceof GraphicPaneModel");
      setEnabled(false);
      return;
    }
    
    // There's at least one graphic pane
    
    GraphicPaneModel pm = (GraphicPaneModel) ea.getElement();
    
    // Initialize UI (lazy)
    
    WizardDialog wd = null;
    // The soft reference lets the dialog be reclaimed under memory pressure; when get() yields
    // null, the dialog and all five panels are rebuilt, discarding earlier choices.
    if (wdRef != null)
      wd = wdRef.get();
    if (wd == null) {
      wd = new WizardDialog(ReportApplet.getInstance().getFrame(), "Мастер создания каталога координат", true);
      wdRef = new SoftReference<WizardDialog>(wd);
      
      wd.setWizardController(this);

      selectionPanel = new SelectionPanel();
      wd.addWizardPanel(selectionPanel, PANE_SELECTION);

      selectLayersPanel = new SelectLayersPanel();
      wd.addWizardPanel(selectLayersPanel, PANE_SELAYERS);

      fieldsPanel = new FieldsPanel();
      wd.addWizardPanel(fieldsPanel, PANE_FIELDS);

      // Read the format defaults from the user properties, falling back to the bank parameters
      
      ReportSourceInterface r = ReportApplet.getInstance().getAuxReportSource();
      
      // User properties win over bank parameters. A missing property selects the fallback, while
      // an unparsable one throws and is rethrown below as a RuntimeException, aborting the action.
      try {
        int xyDecimal;
        String xyDecimalString = r.getUserProperty("xyDecimal", null);
        // Without a stored value, the digit count is derived from the bank units: a units value of
        // 1000 gives 3 - 3 = 0 digits, 10 gives 3 - 1 = 2, and 1 gives 3 - 0 = 3.
        if (xyDecimalString == null)
          xyDecimal = 3 - (int) Math.log10(Double.parseDouble(r.oxBnk(BankParamConstant.CpsBankUnits)));
        else
          xyDecimal = Integer.parseInt(xyDecimalString);

        int brDecimal;
        String brDecimalString = r.getUserProperty("brDecimal", null);
        if (brDecimalString == null)
          brDecimal = Integer.parseInt(r.oxBnk(BankParamConstant.CpsBankBrDecimal));
        else
          brDecimal = Integer.parseInt(brDecimalString);

        // The rumb format is stored as a CPS code that FormatPanel maps to a degree format item; 0
        // is used when the property is absent.
        int rumbFormat;
        String rumbFormatString = r.getUserProperty("rumbFormat", null);
        if (rumbFormatString == null)
          rumbFormat = 0;
        else
          rumbFormat = Integer.parseInt(rumbFormatString);

        // Index into the symbol choice: 0 selects the Unicode sample, 1 the ANSI one.
        int rumbSymbols;
        String rumbSymbolsString = r.getUserProperty("rumbSymbols", null);
        if (rumbSymbolsString == null)
          rumbSymbols = 0;
        else
          rumbSymbols = Integer.parseInt(rumbSymbolsString);

        // The four integers become combo-box selections; the two decimal counts are used directly
        // as indexes into lists holding 0 to 3.
        formatsPanel = new FormatPanel(xyDecimal, brDecimal, rumbFormat, rumbSymbols);
      }
      catch (Exception ee) {
        throw new RuntimeException("Can't instantiate formats", ee);
      }
      wd.addWizardPanel(formatsPanel, PANE_FORMATS);

      finishPanel = new FinishPanel();
      wd.addWizardPanel(finishPanel, PANE_FINISH);
      
      wd.setSize(500, 250);
      wd.setLocationRelativeTo(ReportApplet.getInstance().getFrame());
    }
    

    // Runs on every invocation, not only when the dialog is built, so the layer page sees the
    // view's current layer sets; init reloads only when a different list object is passed.
    selectLayersPanel.init(pm.getView().getRGPParams().sets);
    
    // Nothing is generated unless work() returns true; either way the panels keep their state for
    // the next invocation.
    if (!wd.work())
      return;

    // Perform the actual work
    
    PaneSelectionManager psm = pm.getPaneSelectionManager();
    // Убираем возможный режим редактирования содержимого
    for (int i = 0; i < psm.getSelectedCount(); i++) {
      // Every selected pane leaves edit mode before the new panes are produced.
      psm.getSelected(i).setEditMode(false);
    }
    
    final Locale locale = ReportApplet.getInstance().options.locale;
    // Minimum and maximum fraction digits are set equal so every value prints with exactly the
    // chosen number of decimals, with locale separators; with 2 digits, 5 prints as 5.00 and 5.126
    // as 5.13.
    NumberFormat xyFormat = NumberFormat.getInstance(locale);
    final int xyDecimal = formatsPanel.getXyDecimal();
    xyFormat.setMinimumFractionDigits(xyDecimal);
    xyFormat.setMaximumFractionDigits(xyDecimal);

    NumberFormat brFormat = NumberFormat.getInstance(locale);
    final int brDecimal = formatsPanel.getBorderDecimal();
    brFormat.setMinimumFractionDigits(brDecimal);
    brFormat.setMaximumFractionDigits(brDecimal);

    DegreeFormat degFormat = formatsPanel.getDegreeFormat();
    
    // The view's Graphics2D is passed on only to the column-width and header-height fitting calls
    // inside processObjectsList.
    Graphics2D g = (Graphics2D) ((Component) pm.getView()).getGraphics();
    
    // List of all panes, which are to be inserted into the
    // ReportSelection or somewhere into the report
    List<AbstractPaneModel> panes = new ArrayList<AbstractPaneModel>();

    switch (selectionPanel.getSelection()) {
      
      case Layers:
        
        // Process the layers desired one by one
        
        double y = 0.0d;
        // Each layer's returned y is fed into the next call, so all layers stack vertically in one
        // pane list under their own titles; forceNames makes every object show its name even when
        // a layer holds a single object.
        for (RGPParams.GOSet set: selectLayersPanel.getSelectedLayers()) {
          y = processObjectsList(pm.getView().getLayerObjects(set.layerId),
              fieldsPanel.getSelectedColumns(),
              panes, y, set.layerName, true /* names */, true /* forceNames */,
              xyFormat, brFormat, degFormat, g);
        }
        
        break;
        
      // Selected objects start at y 0 with no title; forceNames false means names appear only when
      // more than one object survives filtering.
      case Objects:
        
        // Process only the objects that are selected in the View
        
        processObjectsList(pm.getView().getSelectedObjects(),
            fieldsPanel.getSelectedColumns(),
            panes, 0.0, null /* title */, true /* names */, false /* forceNames */,
            xyFormat, brFormat, degFormat, g);
        
        break;
    }
    
    
    // The actual work is done, now do something with the resulting panes
    // Currently supported are only 'Insert to Report' and 'Insert to Clipboard'
    
    switch (finishPanel.getInsertInto()) {
      
      case Clipboard:
        
        // Put all panes in the panes list into the clipboard
        
        ReportSelection rs = new ReportSelection();
        rs.addData(ReportSelection.multipaneSelectionFlavor, panes);
        // The same ReportSelection is passed both as the Transferable and as the ClipboardOwner
        // that setContents expects.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(rs, rs);
        
        break;
        
      case Report:
        
        // Hand the panes over to the pane selection manager for addition
        psm.clearPanesForAddition();
        // The queue is cleared first, so only this run's panes are handed over before the parent
        // is notified.
        for (AbstractPaneModel p: panes)
          psm.addPaneForAddition(p);
        
        // Notify the parent so that the panes get inserted into the report
        pm.getParent().firePropertyChange("pfa", null, null);
        
        break;
    }
    
  }
  
  /**
   * Forward route: selection leads to fields for Objects or to selayers for Layers, then fields,
   * formats and finish; finish and unknown ids give null. The branch reads the live radio state,
   * so changing the choice and moving forward again changes the route.
   */
  @Override
  public String getNextUniqueId(String paneUniqueId) {
    if (PANE_SELECTION.equals(paneUniqueId)) {
      switch (selectionPanel.getSelection()) {
        case Objects:
          return PANE_FIELDS;
        case Layers:
          return PANE_SELAYERS;
        default:
          // (Cannot happen)
      }
    }
    else
    if (PANE_SELAYERS.equals(paneUniqueId)) {
      return PANE_FIELDS;
      
    }
    else
    if (PANE_FIELDS.equals(paneUniqueId)) {
      return PANE_FORMATS;
      
    }
    else
    if (PANE_FORMATS.equals(paneUniqueId)) {
      return PANE_FINISH;
    }
    
    return null;
  }

  /**
   * Mirrors the forward route; from fields it returns to selayers only in Layers mode, matching
   * the path taken forward.
   */
  @Override
  public String getBackUniqueId(String paneUniqueId) {
    if (PANE_FINISH.equals(paneUniqueId)) {
      return PANE_FORMATS;
      
    }
    else
    if (PANE_FORMATS.equals(paneUniqueId)) {
      return PANE_FIELDS;
      
    }
    else
    if (PANE_FIELDS.equals(paneUniqueId)) {
      switch (selectionPanel.getSelection()) {
        case Objects:
          return PANE_SELECTION;
        case Layers:
          return PANE_SELAYERS;
        default:
          // (Cannot happen)
      }
    }
    else
    if (PANE_SELAYERS.equals(paneUniqueId)) {
      return PANE_SELECTION;
    }
  
    return null;
  }

  @Override
  public boolean hasNext(String paneUniqueId) {
    // Next is offered on every page except finish.
    return !PANE_FINISH.equals(paneUniqueId);
  }

  @Override
  public boolean hasBack(String paneUniqueId) {
    // Back is offered on every page except selection.
    return !PANE_SELECTION.equals(paneUniqueId);
  }

  @Override
  public boolean canCancel(String paneUniqueId) {
    return true;
  }
  
  
  /**
   * Appends panes for objs and returns the y just below the last one, or the input y unchanged
   * when no field is chosen or no object survives filtering. Example: a title at y 0 moves y to
   * about 17.01, a name placed there moves it to about 34.02, and a table placed at 34.02 moves y
   * past its own height plus about 14.17.
   */
  private double processObjectsList(List<GraphicObject> objs,
      List<Columns> fields,
      List<AbstractPaneModel> panes,
      double y, String title, boolean names, boolean forceNames,
      NumberFormat xyFormat, NumberFormat brFormat, DegreeFormat degFormat,
      Graphics2D g) {
    
    // Non-empty input list
    if ((fields == null) || fields.isEmpty())
      return y;
    // Objects with no polygon, line string or points contour are dropped here, so they produce
    // neither a name nor a table.
    objs = filter(objs);
    if ((objs == null) || objs.isEmpty())
      return y;
    
    // If there's a non-null title, precede the "list" with it, to show the Layer
    
    TextPaneModel withTitle = null;
    // One title pane serves all objects of this call; each object's table sets its width in turn,
    // so it ends with the width of the last table.
    if (title != null) {
      TextPaneModel t = new TextPaneModel();
      t.setText(title);
      t.setHeight(14.173228346456694);
      t.setY(y);
      panes.add(t);
      y += 17.007874015748033;
      withTitle = t;
    }
    
    // Scratch array reused by MathDegrees.toDMS and toRhumb for every cell; only element 0 is read
    // afterwards.
    double[] tempMathDegrees = new double[3];
    
    // Examine the characteristics of the Catalog to use (may affect the layout)
    
    boolean hasXY = false, hasDir = false;
    // Computed once for the whole field list, since every object's table has the same columns.
    for (int i = 0; i < fields.size(); i++) {
      switch (fields.get(i)) {
        case xyz0:
        case xyz1:
        case xyz2:
          hasXY = true;
          break;
        case rum0:
        case rum1:
        case rum2:
        case rum3:
        case dir1:
          hasDir = true;
          break;
      }
    }
    
    
    // Process each of the objects in the list
    
    for (GraphicObject obj: objs) {
      
      // Print the object name (actually the first text field in the script), if more than one object
      
      TextPaneModel withName = null;
      // The name comes from the first primitive of the object's script; objects with no script, or
      // an empty primitive list, get no name pane.
      if (names && ((objs.size() > 1) || forceNames)) {
        Script scr = obj.getScript();
        if (scr != null) {
          List<GPText> gpl = scr.getPrimitives();
          if (gpl.size() > 0) {
            // Should be GPText, otherwise it's a very strange Script
            GPText gpt = gpl.get(0);
            if (gpt != null) {
              TextPaneModel t = new TextPaneModel();
              t.setText(gpt.getText());
              t.setHeight(14.173228346456694);
              t.setY(y);
              panes.add(t);
              y += 17.007874015748033;
              withName = t;
            }
          }
        }
      }
      
      // Create the table having (fields.size()) columns and 1 row initially
      
      RTableModel table = new RTableModel(fields.size(), 1);
      // Row 0 is the header and receives each Columns label in the chosen order; data rows are
      // appended after it.
      table.setStyle(Style.TableHasHeader, true);

      // Set the header names
      
      for (int i = 0; i < fields.size(); i++) {
        Columns field = fields.get(i);
        RTableTextPaneModel cell = (RTableTextPaneModel) table.getCell(i, 0);
        cell.setText(field.toString());
        cell.setStyle(Style.ParaAlign, Style.ParaAlignList.Center);
        cell.setStyle(Style.FontBold, true);
      }
      
      // If we have both coordinates and Rhumb Lines fields
      
      if (hasXY && hasDir) {
        // Only when both kinds of column are chosen does each direction-type column (dir1, rum0 to
        // rum3) get the column offset subCol; otherwise no column is offset.
        double subCol = 7.086614173228347;
        for (int i = 0; i < fields.size(); i++) {
          switch (fields.get(i)) {
            case dir1:
            case rum0:
            case rum1:
            case rum2:
            case rum3:
              table.setColumnOffset(i, subCol);
              break;
          }
        }
      }
      
      // Loop through each of the contours in the object
      
      for (int c = 0; c < obj.numContours(); c++) {
        // Other contour types are skipped entirely, adding neither point rows nor the blank
        // separator row.
        GraphicPrimitive contour = obj.getContour(c);
        
        // Process only polygons, polylines and separate points. Doing something
        // with other primitives would be too confusing.
        
        if ((contour instanceof GPPolygon) || (contour instanceof GPLineString) ||
            (contour instanceof GPPoints)) {
          
          // Loop through the points in the contour, putting one Row in the
          // table corresponding to each of the points in the contour
          
          for (int i = 0; i < contour.numPoints(); i++) {
            Coordinate cA = contour.getPoint(i);
            // The next point wraps to the first, so the last row describes the segment back to
            // point 0; with 4 points, i = 3 pairs point 3 with point 0. The wrap applies to line
            // strings and point sets as well.
            Coordinate cB = contour.getPoint((i + 1) % contour.numPoints());
            
            // addRow returns the new row's index, which addresses every cell of this point.
            int row = table.addRow();
            // Filling the row
            
            for (int j = 0; j < fields.size(); j++) {
              Columns field = fields.get(j);
              RTableTextPaneModel cell = (RTableTextPaneModel) table.getCell(j, row);
              
              try {
                switch (field) {
                  // Point number
                  case xyz0:
                    cell.setText(getCoordinateText(cA));
                    break;
                    
                  // Х coordinate
                  case xyz1:
                    cell.setText(xyFormat.format(cA.getX()));
                    break;
                    
                  // Y coordinate
                  case xyz2:
                    cell.setText(xyFormat.format(cA.getY()));
                    break;

                  // The directional angle of the line
                  case dir1:
                    // toDMS writes its result into the scratch array; element 0 is formatted with
                    // the degree format chosen on the formats page.
                    MathDegrees.toDMS(contour.getDirAngle(i), tempMathDegrees);
                    cell.setText(degFormat.format(tempMathDegrees[0]));
                    break;
                    
                  // A line from a point to a point
                  case rum0:
                    cell.setText(getCoordinateText(cA) + " - " + getCoordinateText(cB));
                    break;

                  // The rhumb angle from 0 to 90
                  case rum1:
                    // rhumb, declared under this case, stays in scope for the later cases because
                    // a switch shares one block, so rum2 only assigns it.
                    int rhumb = MathDegrees.toRhumb(contour.getDirAngle(i), tempMathDegrees);
                    // Cardinal directions (N, E, S, W) leave the cell empty
                    if ((rhumb != 0) && (rhumb != 2) && (rhumb != 4) && (rhumb != 6))
                      cell.setText(degFormat.format(tempMathDegrees[0]));
                    break;
                    
                  // The 1:8 direction of the line
                  case rum2:
                    rhumb = MathDegrees.toRhumb(contour.getDirAngle(i), tempMathDegrees);
                    // The toRhumb result picks one of the eight labels in dirString.
                    cell.setText(dirString[rhumb]);
                    break;
                    
                  // The length of the line from (i) to (i + 1)
                  case rum3:
                    // Segment i's length, printed with the border decimal count.
                    double length = contour.getLineLength(null, i);
                    cell.setText(brFormat.format(length));
                    break;
                    
                }
              }
              catch (GraphicException ge) {
                // A GraphicException fills only this cell with its message, so the rest of the
                // table is still built.
                cell.setText(ge.getMessage());
              }

              // Style the first data row, in order to make
              // the numbers look more elegant
              
              if (table.getRowCount() == 2) {
                // Not bold; point names are centered, numbers right-aligned
                cell.setStyle(Style.FontBold, false);
                // The getRowCount() == 2 test above holds only while the table has the header plus
                // the first data row, so only that row is styled. Point-label columns are centred,
                // numeric ones right-aligned.
                if ((field == Columns.xyz0) || (field == Columns.rum0))
                  cell.setStyle(Style.ParaAlign, Style.ParaAlignList.Center);
                else
                  cell.setStyle(Style.ParaAlign, Style.ParaAlignList.Right);
              }
            }
          }
          
          // Add a free row after each contour
          
          table.addRow();
        }
        
      }
      
      // Adjusting column widths in order they look more pleasant (and are more handy)
      
      for (int j = 0; j < fields.size(); j++) {
        // Each column is fitted to its content through g, with this value passed as the upper
        // limit; the header row is then fitted with the same limit.
        double maxNeedWidth = 141.73228346456693;
        table.setOptimalColumnWidth(g, j, maxNeedWidth);
      }
      
      // Fit the header row height
      
      table.setOptimalRowHeight(g, 0, 141.73228346456693);
      
      // Insert the Table into the panes list

      table.setY(y);
      // y advances past the table plus a gap of about 14.17, so the next object's panes start
      // below it.
      y += table.getHeight() + 14.173228346456694;
      
      panes.add(table);
      
      // Extend the Title and the Names to the Table length
      
      if (withTitle != null)
        withTitle.setWidth(table.getWidth());
      // Names are per object, so each name pane takes the width of its own table.
      if (withName != null)
        withName.setWidth(table.getWidth());
    }
    
    return y;
  }
  
  // "Filters" the input list leaving only objects with polygons, polylines or points
  
  private List<GraphicObject> filter(List<GraphicObject> input) {
    // Null input gives null, which the caller treats like an empty list. The break adds each
    // qualifying object once, however many matching contours it has, and input order is kept.
    if (input == null)
      return null;
    // The initial capacity is only a hint; the list still grows past 16 entries.
    List<GraphicObject> out = new ArrayList<GraphicObject>(Math.min(input.size(), 16));
    
    for (GraphicObject obj: input) {
      for (Iterator it = obj.iterator(); it.hasNext();) {
        GraphicPrimitive contour = (GraphicPrimitive) it.next();
        if ((contour instanceof GPPolygon) ||
            (contour instanceof GPLineString) ||
            (contour instanceof GPPoints)) {
          
          out.add(obj);
          break;
        }
      }
    }
    
    return out;
  }
  
  private String getCoordinateText(Coordinate cc) {
    // An alias in the point script's text settings takes precedence. Otherwise the label is the
    // coordinate-settings prefix, with null counted as empty, followed by the coordinate number:
    // prefix "T" with number 12 gives "T12", and no prefix gives "12".
    if (cc.getPointScript() != null) {
      TextSettings ts = (TextSettings) cc.getPointScript().getSettings(false);
      String alias = ts.getAlias(false);
      if (alias != null)
        return alias;
    }
    
    CoordinateSettings cs = (CoordinateSettings) cc.getSettings(true);
    
    String prefix = cs.getPrefix(true);
    if (prefix == null)
      prefix = "";

    return prefix + cc.getCoordNum();
  }
  
  
  // Panels
  private static enum Columns {
    /**
     * The constants reach FieldsPanel's selection model in declaration order, and toString
     * supplies the header text; the embedded line breaks split some headers over two lines.
     */
    xyz0("Номер \nточки"),
    xyz1("Координата X"),
    xyz2("Координата Y"),
    rum0("Номера \nпары точек"),
    rum1("Румб"),
    rum2("Направление"),
    dir1("Дирекционный \nугол"),
    rum3("Длина линии");
    
    private String name;
    
    private Columns(String name) {
      this.name = name;
    }
    
    @Override
    public String toString() {
      return name;
    }
  }
  
  /**
   * Two grouped radio buttons with selected objects preselected; getSelection returns Layers
   * whenever the objects button is not selected.
   */
  private static class SelectionPanel extends JPanel {
    
    private JRadioButton objBtn, layerBtn;
    
    private static enum Selection {
      Objects, Layers
    }
    private SelectionPanel() {
      super(new GridBagLayout());
      
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(2, 2, 2, 2);
      c.fill = GridBagConstraints.BOTH;
      c.gridx = 0;
      c.gridy = 0;
      add(new JLabel("Объекты, для которых составлять каталог координат"), c);
    
      objBtn = new JRadioButton("Выделенные объекты");
      c.gridx = 0;
      c.gridy = 1;
      add(objBtn, c);

      layerBtn = new JRadioButton("Указанные далее слои");
      c.gridx = 0;
      c.gridy = 2;
      add(layerBtn, c);
      
      ButtonGroup btnGroup = new ButtonGroup();
      btnGroup.add(objBtn);
      btnGroup.add(layerBtn);
      
      objBtn.setSelected(true);
    }
    
    private Selection getSelection() {
      if (objBtn.isSelected())
        return Selection.Objects;
      else
        return Selection.Layers;
    }
  }
  
  
  /**
   * Layer picker whose right-hand list is read as the layers to catalogue.
   */
  private static class SelectLayersPanel extends JPanel implements WizardPage {
    
    private ObjectSelection<RGPParams.GOSet> osp;
    private List<RGPParams.GOSet> list;
    private SimpleObjectSelectionModel<RGPParams.GOSet> model = new SimpleObjectSelectionModel<RGPParams.GOSet>(null, null);

    private SelectLayersPanel() {
      super(new BorderLayout());
      osp = new ObjectSelection<RGPParams.GOSet>(model, "Слои для вывода данных", "Выбранные");
      add(osp, BorderLayout.CENTER);
    }
    
    /**
     * The comparison is by identity: passing the same list object leaves the model and the user's
     * choices untouched, while a different object clears the model and adds the list on the left
     * side.
     */
    private void init(List<RGPParams.GOSet> newList) {
      if (list != newList) {
        list = newList;
        model.clear();
        model.addLeft(list);
      }
    }
    
    private List<RGPParams.GOSet> getSelectedLayers() {
      return osp.getRightValues();
    }
    
    // WizardPage implementation
    
    @Override
    public void onShow() {
    }
    
    @Override
    public boolean onHide() {
      // Returns false while no layer has been moved to the selected list.
      return !getSelectedLayers().isEmpty();
    }

  }
  
  /**
   * Offers every Columns value; the order of the selected list becomes the table's column order.
   */
  private static class FieldsPanel extends JPanel implements WizardPage {

    private ObjectSelection<Columns> osp;
    private FieldsPanel() {
      super(new BorderLayout());
      osp = new ObjectSelection<Columns>(new SimpleObjectSelectionModel<Columns>(Arrays.asList(Columns.values())
          ,null), "Колонки каталога", "Выбранные");
      add(osp, BorderLayout.CENTER);
    }

      private List<Columns> getSelectedColumns() {
      return osp.getRightValues();
    }
    
    // WizardPage implementation

    @Override
    public void onShow() {
    }

    @Override
    public boolean onHide() {
      // Returns false while no column has been selected.
      return !getSelectedColumns().isEmpty();
    }
  }
  
  
  // Output formats (may apply to all objects)
  
  private class FormatPanel extends JPanel {
    
    /**
     * The selected indexes double as the settings: the decimal lists hold 0 to 3, so the index
     * equals the digit count, and rumbSymbols index 0 means Unicode, 1 ANSI.
     */
    private JComboBox xyDecimal, brDecimal, rumbFormat, rumbSymbols;
    
    private FormatPanel(int xyDecProp, int brDecProp, int rumbFormatProp, int rumbSymbolsProp) {
      super(new GridBagLayout());
      
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(2, 2, 2, 2);
      c.fill = GridBagConstraints.BOTH;
      
      c.gridx = 0;
      c.gridy = 0;
      add(new JLabel(res.getString("rod.graph.xydecimal")), c);

      c.gridx = 1;
      c.gridy = 0;
      xyDecimal = new JComboBox(new ImmutableListModel(
          0, 1, 2, 3));
      xyDecimal.setSelectedIndex(xyDecProp);
      add(xyDecimal, c);

      c.gridx = 0;
      c.gridy = 1;
      add(new JLabel(res.getString("rod.graph.bordecimal")), c);
      
      c.gridx = 1;
      c.gridy = 1;
      brDecimal = new JComboBox(new ImmutableListModel(
          0, 1, 2, 3));
      brDecimal.setSelectedIndex(brDecProp);
      add(brDecimal, c);
      
      c.gridx = 0;
      c.gridy = 2;
      add(new JLabel(res.getString("rod.graph.degformat")), c);
      
      c.gridx = 1;
      c.gridy = 2;
      rumbFormat = new JComboBox(new ImmutableListModel((Object[]) MathDegrees.DegreeFormatsUnicode.values()));
      // The stored CPS code is mapped to the matching Unicode format item.
      rumbFormat.setSelectedItem(MathDegrees.DegreeFormatsUnicode.getFormatByCpsCode(rumbFormatProp));
      add(rumbFormat, c);

      c.gridx = 0;
      c.gridy = 3;
      add(new JLabel(res.getString("rod.graph.degsymbols")), c);
      
      c.gridx = 1;
      c.gridy = 3;
      // Sample with Unicode symbols
      String unicode = MessageFormat.format(res.getString("rod.graph.degsymbols.unicode"), MathDegrees.DegreeFormatsUnicode.D_MM_SS.format(0.0d));

      // Sample with ANSI symbols
      String ansi = MessageFormat.format(res.getString("rod.graph.degsymbols.ansi"), MathDegrees.DegreeFormatsAnsi.D_MM_SS.format(0.0d));
      // Each option's text embeds the D_MM_SS rendering of 0.0, one with Unicode symbols and one
      // with ANSI.
      rumbSymbols = new JComboBox(new ImmutableListModel(unicode, ansi));

      rumbSymbols.setSelectedIndex(rumbSymbolsProp);
      add(rumbSymbols, c);
    }
    
    public int getXyDecimal() {
      return xyDecimal.getSelectedIndex();
    }

    public int getBorderDecimal() {
      return brDecimal.getSelectedIndex();
    }

    /**
     * The format choice is always held as a Unicode item; for ANSI, its CPS code is looked up
     * among the ANSI formats. Any other index, such as -1 when nothing is selected, falls back to
     * Unicode D_MM_SS.
     */
    public DegreeFormat getDegreeFormat() {
      switch (rumbSymbols.getSelectedIndex()) {
        case 0:
          return ((MathDegrees.DegreeFormatsUnicode) rumbFormat.getSelectedItem()).getFormat();
        case 1:
          return MathDegrees.DegreeFormatsAnsi.getFormatByCpsCode(((MathDegrees.DegreeFormatsUnicode) rumbFormat.getSelectedItem()).getCpsCode()).getFormat();
      }
      return MathDegrees.DegreeFormatsUnicode.D_MM_SS.getFormat();
    }

  }

  
  /**
   * Report is preselected; getInsertInto returns Clipboard whenever the report button is not
   * selected.
   */
  private static class FinishPanel extends JPanel {
    
    private JRadioButton reportBtn, layerBtn;
    
    private static enum InsertInto {
      Report, Clipboard
    }
    
    private FinishPanel() {
      super(new GridBagLayout());
      
      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets(2, 2, 2, 2);
      c.fill = GridBagConstraints.BOTH;
      c.gridx = 0;
      c.gridy = 0;
      add(new JLabel("Укажите, куда поместить каталог координат"), c);
    
      reportBtn = new JRadioButton("В отчет");
      c.gridx = 0;
      c.gridy = 1;
      add(reportBtn, c);

      layerBtn = new JRadioButton("В буфер обмена");
      c.gridx = 0;
      c.gridy = 2;
      add(layerBtn, c);
      
      ButtonGroup btnGroup = new ButtonGroup();
      btnGroup.add(reportBtn);
      btnGroup.add(layerBtn);
      
      reportBtn.setSelected(true);
    }
    
    public InsertInto getInsertInto() {
      if (reportBtn.isSelected())
        return InsertInto.Report;
      else
        return InsertInto.Clipboard;
    }
  }
}
