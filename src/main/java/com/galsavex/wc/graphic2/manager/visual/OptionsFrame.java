/*
 * Builds the modal map and application settings dialog, with three tabs: general, map and grid.
 * Its check boxes and grid step fields are loaded from valueObject and the map's grid manager by
 * setCheckboxes and work(). okAction compares each control with the stored value. Only the changed
 * options are written back to valueObject and pushed to the matching Graph action, toolbar or
 * grid. work() shows the dialog and returns whether anything changed: okAction sets isChanged, and
 * escapeAction just hides the dialog, so the flag stays false.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.OptionsValue;
import com.galsavex.wc.graphicmodel.grid.Grid;
import com.galsavex.wc.graphicmodel.grid.GridCellViewAdapter;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.component.ParametersDialog;
import com.galsavex.wc.swing.component.ValueTextField;
import com.galsavex.wc.swing.component.listener.ValueChangeListener;
import com.galsavex.wc.util.ParamsObject;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Диалог настроек карты и приложения
 */
public class OptionsFrame extends EscapeDialogExt {
  /**
   * Reset to false at the start of each work() call and set to true by okAction whenever at least
   * one option was applied; work() returns it once the modal dialog closes.
   */
  private boolean isChanged = false;
  public OptionsValue valueObject; //этот объект хранит значения переключателей. его нужно сразу выставить.

  /**
   * Sizes the three per-tab arrays below; their indices are 0 general, 1 grid, 2 map, whatever
   * order the tabs are added in.
   */
  int numTabs = 3;
  ImageIcon[] tabsImgs = new ImageIcon[numTabs];
  JTabbedPane tabPane = null;

  /**
   * Holds this dialog so the inner tab classes and listeners can reach it; it is set in the
   * constructor before any tab is built.
   */
  OptionsFrame me = null;
  String[] tabNames = new String[numTabs];
  String[] tabNames_tooltip = new String[numTabs];

  public JCheckBox chkboxOptionsFindAll = new JCheckBox();
  public JCheckBox chkboxOptionsEditByDoubleClick = new JCheckBox();
  JCheckBox chkboxOptionsDinamicMeasure = new JCheckBox();
  JCheckBox chkboxOptionsAntiAliasingOn = new JCheckBox();
  JCheckBox chkboxOptionsDivisions = new JCheckBox();
  JCheckBox chkboxOptionsHideEditToolbar = new JCheckBox();
  JCheckBox chkboxOptionsHideGeneralToolbar = new JCheckBox();
  private JCheckBox chkboxOptionsNormalization = new JCheckBox();
  JCheckBox chkboxOptionsShowScaleRuler = new JCheckBox();
  /**
   * Stays null until TabbedPane builds the grid tab, so any use of it must come after the
   * constructor has finished.
   */
  GridOptionsTab gridTab = null;

  /**
   * Конструктор
   * @param passExmp OptionsValue
   */
  public OptionsFrame(OptionsValue passExmp, Frame owner) {
    // Modality matters: work() relies on setVisible(true) blocking until okAction or escapeAction
    // hides the dialog.
    super(owner);
    setModal(true);
    valueObject = passExmp;
    enableEvents(AWTEvent.WINDOW_EVENT_MASK); //включаем обработку оконных событий
    me = this;

    // Each tab slot gets the same icon resource; if the resource is not found, the slot stays null
    // and the tab is added without an icon.
    for (int i = 0; i < numTabs; i++) {
      URL imgURL;
      imgURL = getClass().getResource("/pictures/relation_down_1_1.gif");
      if (imgURL != null) {
        tabsImgs[i] = new ImageIcon(imgURL);
      }
    }

    // Names and check box states must be set before TabbedPane is built, because its constructor
    // reads tabNames and tabNames_tooltip.
    setGlobalNames(); //установка текстов кнопок и вкладок
    setCheckboxes();
    this.add(new TabbedPane(), BorderLayout.CENTER);
    pack();
  }

  /**
   * Runs one show cycle and returns true only if okAction applied a change; closing with Esc
   * returns false.
   */
  public boolean work() {
    isChanged = false;
    validate();
    setCheckboxes();
    // Reloads the step field from the current grid so that edits left over from an earlier
    // cancelled session are discarded.
    gridTab.stepField.setValue("" + ((MapSettings)Graph.it().getCPane().getMMap().getSettings(false)).getGridManager().getCurrentGrid().getStep());
    // This recomputes the map step field from the ground step, which also sets isInnerChanged. The
    // next line clears that flag, so opening the dialog alone never counts as a grid change in
    // okAction.
    gridTab.grid_valueChanged(gridTab.stepField);
    gridTab.isInnerChanged = false;
    // Blocks here because the dialog is modal; isChanged is read only after the dialog is hidden
    // again.
    setVisible(true);
    return isChanged;
  }

  //Установить чекбоксы (false - значит не выбрано)
  public void setCheckboxes() {
    // Besides filling the box, this re-presses the global search action to match valueObject, so
    // the two agree before the dialog opens.
    chkboxOptionsFindAll.setSelected(valueObject.getGlobalSearch());
    Graph.it().getSetGlobalSearchAction().setPressed(valueObject.getGlobalSearch());
    chkboxOptionsEditByDoubleClick.setSelected(valueObject.getIsEditByDoubleClick());
    chkboxOptionsDinamicMeasure.setSelected(valueObject.getIsDinamicMeasure());
    chkboxOptionsAntiAliasingOn.setSelected(valueObject.getIsAntiAliasingOn());
    chkboxOptionsDivisions.setSelected(valueObject.getIsDivisions());
    chkboxOptionsHideEditToolbar.setSelected(valueObject.getIsHideEditToolbar());
    chkboxOptionsHideGeneralToolbar.setSelected(valueObject.getIsHideGeneralToolbar());
    // The scale ruler state is taken from its action rather than from valueObject; okAction
    // likewise compares against the action and toggles it.
    chkboxOptionsShowScaleRuler.setSelected(Graph.it().getShowScaleRulerAction().isPressed());
    chkboxOptionsNormalization.setSelected(valueObject.getStickPoints());
  }

  //Установка заголовка окна и названий вкладок
  public void setGlobalNames() {
    // Entries 0 and 1 come from the resource bundle, while entry 2 is fixed text; the grid entries
    // are assigned twice with the same keys.
    me.setTitle(Graph.it().getResourceBundle().getString("graph.res.map_properties"));
    tabNames[0] = Graph.it().getResourceBundle().getString("graph.res.general");
    tabNames_tooltip[0] = Graph.it().getResourceBundle().getString("graph.res.general_application_settings");
    tabNames[1] = Graph.it().getResourceBundle().getString("graph.res.grid");
    tabNames_tooltip[1] = Graph.it().getResourceBundle().getString("graph.res.grid_parameters");
    
    tabNames[1] = Graph.it().getResourceBundle().getString("graph.res.grid");
    tabNames_tooltip[1] = Graph.it().getResourceBundle().getString("graph.res.grid_parameters");
    tabNames[2] = "Карта";
    tabNames_tooltip[2] = "Параметры карты";
  }

  //Обрабатывает нажатие кнопки "Esc"
  public void escapeAction() {
    // Hides the dialog without reading any control, so nothing is applied, and the next work()
    // call reloads every control from the stored values.
    me.setVisible(false);
  }

  /**
   * Creates the three tab pages and places them in a 1x1 GridLayout, so the tab pane fills the
   * dialog centre.
   */
  class TabbedPane extends JPanel {

    TabbedPane() {
      super();
      tabPane = new JTabbedPane();
      CommonOptionsTab commonTab = new CommonOptionsTab();
      MapOptionsTab mapTab = new MapOptionsTab();
      ImageIcon icon = new ImageIcon(this.getClass().getResource("/pictures/misc/edit_preferences_0.gif"));
      // Tabs appear in the order general, map, grid, which is why the name arrays are indexed 0,
      // 2, 1 here.
      tabPane.addTab(tabNames[0], icon, commonTab, tabNames_tooltip[0]);
      tabPane.addTab(tabNames[2], tabsImgs[2], mapTab, tabNames_tooltip[2]);

      // gridTab is assigned only here. work() and okAction dereference it, so they need the dialog
      // to have been fully constructed.
      gridTab = new GridOptionsTab();
      tabPane.addTab(tabNames[1], new ImageIcon(this.getClass().getResource("/pictures/misc/show_grid.gif")), gridTab, tabNames_tooltip[1]);
      setLayout(new GridLayout(1, 1));
      add(tabPane);
    }
  }


  /**
   * The general page holds the two toolbar-hiding check boxes, one per row.
   */
  class CommonOptionsTab extends JPanel {
    GridBagLayout mainLayout = new GridBagLayout();
    GridBagConstraints constr = new GridBagConstraints();
    JPanel container;

    public CommonOptionsTab() {
      super();
      setLayout(new BorderLayout());
      this.container = new JPanel();
      try {
        container.setLayout(mainLayout);
        constr.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER ends the row after each component, so every check box sits on its own line and
        // is stretched horizontally.
        constr.gridwidth = GridBagConstraints.REMAINDER;
        container.add(chkboxOptionsHideEditToolbar, constr);
        container.add(chkboxOptionsHideGeneralToolbar, constr);
        //Чтобы все было прижато к верхней границе
        Box b = new Box(BoxLayout.Y_AXIS);
        b.add(Box.createGlue());
        container.add(b);

        //Обрамление
        container.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(container, BorderLayout.NORTH);
        setCommonNames();
      } catch (Exception e) {
        // Any failure while building the page is passed to the application error handler with a
        // fixed identifier, and the page is left as far as it got.
        Graph.it().errorMe(e, "7f1df7aa56523cfc", null);
      }
    }

    //Установить строки страницы Common
    public void setCommonNames() {
      chkboxOptionsHideEditToolbar.setText("Скрывать панель редактирования");
      chkboxOptionsHideGeneralToolbar.setText("Скрывать основную панель инструментов");
    }
  }

  /**
   * The map page stacks the map behaviour check boxes one per row, followed by the
   * GenParametersFrame panel, in the same layout as the general page.
   */
  class MapOptionsTab extends JPanel {
    GridBagLayout mainLayout = new GridBagLayout();
    GridBagConstraints constr = new GridBagConstraints();
    JPanel container;

    public MapOptionsTab() {
      super();
      setLayout(new BorderLayout());
      this.container = new JPanel();
      try {
        container.setLayout(mainLayout);
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridwidth = GridBagConstraints.REMAINDER;
        container.add(chkboxOptionsFindAll, constr);
        container.add(chkboxOptionsEditByDoubleClick, constr);
        container.add(chkboxOptionsDinamicMeasure, constr);
        container.add(chkboxOptionsDivisions, constr);
        container.add(chkboxOptionsAntiAliasingOn, constr);
        container.add(chkboxOptionsShowScaleRuler, constr);
        container.add(chkboxOptionsNormalization, constr);
        container.add(new GenParametersFrame(), constr);

        //Обрамление
        container.setBorder(BorderFactory.createEmptyBorder(5, 5, 15, 5));
        add(container, BorderLayout.NORTH);
        setMapNames();
      } catch (Exception e) {
        Graph.it().errorMe(e, "5f5433358f0677d", null);
      }
    }

    //Установить строки страницы Map
    public void setMapNames() {
      chkboxOptionsFindAll.setText("Искать во всех слоях");
      chkboxOptionsEditByDoubleClick.setText(Graph.it().getResourceBundle().getString("graph.res.edit_by_doubleclick"));
      chkboxOptionsDinamicMeasure.setText("Динамический промер");
      chkboxOptionsAntiAliasingOn.setText(Graph.it().getResourceBundle().getString("graph.res.antialiasing"));
      chkboxOptionsDivisions.setText(Graph.it().getResourceBundle().getString("graph.res.draw_map_by_layers"));
      chkboxOptionsShowScaleRuler.setText("Показать линейку масштаба");
      chkboxOptionsNormalization.setText("Привязка точек при движении");
    }
  }

  //Нажатие кнопки "ok"
  @Override
  protected void okAction(ActionEvent e_) {
    // All box states are read first; each option below is applied only when it differs from
    // valueObject, so unchanged options cause no action calls.
    boolean findAll = chkboxOptionsFindAll.isSelected();
    boolean editByDoubleClick = chkboxOptionsEditByDoubleClick.isSelected();
    boolean dinamicMeasure = chkboxOptionsDinamicMeasure.isSelected();
    boolean hideEditToolbar = chkboxOptionsHideEditToolbar.isSelected();
    boolean hideGeneralToolbar = chkboxOptionsHideGeneralToolbar.isSelected();
    boolean normalization = chkboxOptionsNormalization.isSelected();
    boolean antiAliasingOn = chkboxOptionsAntiAliasingOn.isSelected();
    boolean divisions = chkboxOptionsDivisions.isSelected();
    boolean drawMap = false;
    boolean repaint = false;
    
    // The scale ruler has no field in valueObject, so a difference is resolved by firing its
    // toggle action once; a change needs only a repaint, not a full redraw.
    PressedAction showScaleRulerPA = Graph.it().getShowScaleRulerAction();
    if (showScaleRulerPA.isPressed() != chkboxOptionsShowScaleRuler.isSelected()) {
      showScaleRulerPA.actionPerformed(null);
      isChanged = true;
      repaint = true;
    }
    
    
    // For each option, valueObject is updated first and then the action's pressed state is set
    // from it, so the two stay in step.
    if (divisions != valueObject.getIsDivisions()) {
      valueObject.setIsDivisions(chkboxOptionsDivisions.isSelected());
      Graph.it().getSetRefreshByLayersAction().setPressed(valueObject.getIsDivisions());
      isChanged = true;
    }
    if (antiAliasingOn != valueObject.getIsAntiAliasingOn()) {
      valueObject.setIsAntiAliasingOn(chkboxOptionsAntiAliasingOn.isSelected());
      Graph.it().getAntiAliasingAction().setPressed(valueObject.getIsAntiAliasingOn());
      isChanged = true;
      drawMap = true;
    }

    
    if (findAll != valueObject.getGlobalSearch()) {
      valueObject.setGlobalSearch(chkboxOptionsFindAll.isSelected());
      Graph.it().getSetGlobalSearchAction().setPressed(valueObject.getGlobalSearch());
      isChanged = true;
    }
    if (editByDoubleClick != valueObject.getIsEditByDoubleClick()) {
      valueObject.setIsEditByDoubleClick(chkboxOptionsEditByDoubleClick.isSelected());
      Graph.it().getDoubleClickEditAction().setPressed(valueObject.getIsEditByDoubleClick());
      isChanged = true;
    }
    if (dinamicMeasure != valueObject.getIsDinamicMeasure()) {
      valueObject.setIsDinamicMeasure(chkboxOptionsDinamicMeasure.isSelected());
      Graph.it().getDinamicMeasureAction().setPressed(valueObject.getIsDinamicMeasure());
      isChanged = true;
    }
    // The stored flag means hidden, so the toolbar is added back when the new value is false and
    // removed when it is true.
    if (hideEditToolbar != valueObject.getIsHideEditToolbar()) {
      valueObject.setIsHideEditToolbar(chkboxOptionsHideEditToolbar.isSelected());
      if (!valueObject.getIsHideEditToolbar()) {
        GraphicPanel.addEditToolBar(Graph.it().getCPane());
      } else {
        GraphicPanel.removeEditToolBar();
      }
      isChanged = true;
    }
    if (hideGeneralToolbar != valueObject.getIsHideGeneralToolbar()) {
      valueObject.setIsHideGeneralToolbar(chkboxOptionsHideGeneralToolbar.isSelected());
      // The main toolbar is removed from, or re-added at the NORTH edge of, the application
      // content pane to match the new flag.
      if (valueObject.getIsHideGeneralToolbar()) {
        Graph.it().getGen().graphMngrToolBar.removeMeFromContainer(Graph.it().getContentPane());
      } else {
        Graph.it().getGen().graphMngrToolBar.addMeToContainer(Graph.it().getContentPane(), BorderLayout.NORTH);
      }
      isChanged = true;
    }
    if (normalization != valueObject.getStickPoints()){
      valueObject.setStickPoints(chkboxOptionsNormalization.isSelected());
      Graph.it().getSetStickToPointsAction().setPressed(valueObject.getStickPoints());
      isChanged = true;
    }
    //Сетка: шаг и тип
    GraphicPanel cPane = Graph.it().getCPane();
    // The grid is applied when the combo holds a different grid or when a step field was edited
    // since work() last cleared isInnerChanged.
    Grid currentGrid = ((MapSettings)cPane.getMMap().getSettings(false)).getGridManager().getCurrentGrid();
    Grid selectedGrid = (Grid) gridTab.gridTypeBox.getSelectedItem();
    // The selected grid becomes current, and the single step from stepField is copied into every
    // grid. For example, "250.5" gives each grid a step of 250.5. Text that cannot be parsed is
    // reported once per grid, and those steps are left unchanged.
    if ((selectedGrid != null && !currentGrid.equals(selectedGrid)) || (gridTab != null && gridTab.isInnerChanged)) {
      ((MapSettings)cPane.getMMap().getSettings(false)).getGridManager().setGridCurrentGrid(selectedGrid);
      //Установка шага - для каждой сетки одинаковый
      for (int i = 0; i < ((MapSettings)cPane.getMMap().getSettings(false)).getGridManager().getGrids().size(); i++) {
        try {
          Grid grid = (Grid) ((MapSettings)cPane.getMMap().getSettings(false)).getGridManager().getGrids().get(i);
          grid.setStep(gridTab.nf.parse(gridTab.stepField.getText()).doubleValue());
        } catch (ParseException ex) {
          Graph.it().errorMe(ex, "35c3a910d6d6d720", null);
        }
      }
      isChanged = true;
      repaint = true;
    }
    
    // Only the anti-aliasing change asks for a full draw(7); the scale ruler and grid changes only
    // repaint. When both kinds occur, the draw takes precedence.
    if (drawMap) {
      Graph.it().getCPane().draw(7);
    } else if (repaint) {
      Graph.it().getCPane().repaint();
    }
    // Hiding the dialog ends the blocking setVisible call in work(), which then returns isChanged.
    setVisible(false);
  }

  /**
   * Edits the grid: a ground step in metres and a map step in centimetres that are kept in sync, a
   * combo of the map's grids and a button that opens their parameter dialog.
   */
  class GridOptionsTab extends JPanel {
    //Сетка
    private JPanel gridPanel = new JPanel();
    JLabel gridTypeLabel = new JLabel();
    JComboBox gridTypeBox = new JComboBox();
    JButton gridParamsButton = new JButton("Параметры");
    JPanel gridTypePanel = new JPanel();
    JLabel stepLabel = new JLabel("Шаг на местности (м)");
    JLabel step2Label = new JLabel("Шаг на карте (см)");
    ValueTextField stepField = new ValueTextField();
    ValueTextField step2Field = new ValueTextField();
    /**
     * English locale, so a point is the decimal separator; grid_valueChanged later limits
     * formatting to two fraction digits.
     */
    NumberFormat nf = NumberFormat.getInstance(new Locale("en"));//там будет точка
    boolean isInnerChanged = false; //было ли сделано изменение одной из настроек

    //Нужна для того, чтобы запрещать взаимное влияние шагов на местности и на карте при
    //программном выставлении значений полей.
    //Изначально false (запрещено)
    boolean enableValueChange = false;

    /**
     * Created lazily on the first button press and reused afterwards, so grid views are registered
     * with it only once.
     */
    ParametersDialog dialog;

    /**
     * Конструктор
     *
     */
    GridOptionsTab() {
      //Выставляем тип сетки
      gridTypePanel.setLayout(new GridBagLayout());
      gridTypePanel.add(gridTypeLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                           GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                           new Insets(5, 5, 5, 5), 0, 0));
      gridTypePanel.add(gridTypeBox, new GridBagConstraints(1, 1, 4, 1, 4.0, 1.0,
                                         GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                         new Insets(5, 5, 5, 5), 0, 0));

      //Размещаем все элементы сетки
      gridPanel.setLayout(new GridBagLayout());
      gridPanel.add(stepLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 5, 5, 5), 0, 0));
      gridPanel.add(stepField, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
                                                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 5, 5, 5), 0, 0));
      gridPanel.add(step2Label, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 5, 5, 5), 0, 0));
      gridPanel.add(step2Field, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                                                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                    new Insets(5, 5, 5, 5), 0, 0));
      gridPanel.add(gridTypePanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 5, 5, 5), 0, 0));
      gridPanel.add(gridParamsButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                                                   GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 5, 5, 5), 0, 0));
      gridParamsButton.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e) {
          // On first use, each grid of the current map's grid manager is registered with the new
          // dialog; grids added later are not registered.
          if(dialog==null){
            dialog = new ParametersDialog(JOptionPane.getFrameForComponent(OptionsFrame.this.me));
            Vector g = ((MapSettings)Graph.it().getCPane().getMMap().getSettings(false)).getGridManager().getGrids();
            for (int i=0;i<g.size();i++){
              GridCellViewAdapter.registerGridView((Grid)g.get(i), dialog);
            }
          }
          // The selected combo item is passed as a ParamsObject, so the grid items must be of that
          // type or the cast throws.
          dialog.work("Dialog", (ParamsObject)gridTypeBox.getSelectedItem());
       }});
      this.add(gridPanel);

      //Заполнение списка типов сетки, добавление обработчиков событий
      this.addComponentListener(new ComponentAdapter() {
        //Вызывается при активации вкладки
        public void componentShown(ComponentEvent e) {
          // The combo is filled only the first time the tab is shown while it is still empty. It
          // lists the grid manager's grids as they are at that moment and preselects the current
          // one.
          if (gridTypeBox.getModel().getSize() == 0) {
            GraphicPanel cPane = Graph.it().getCPane();
            for (int i = 0; i < ((MapSettings)cPane.getMMap().getSettings(false)).getGridManager().getGrids().size(); i++) {
              gridTypeBox.addItem(((MapSettings)cPane.getMMap().getSettings(false)).getGridManager().getGrids().get(i));
            }
            gridTypeBox.setSelectedItem(((MapSettings)cPane.getMMap().getSettings(false)).getGridManager().getCurrentGrid());
          }
        }
      });

      stepField.addValueChangeListener(new StepFieldListener());
      step2Field.addValueChangeListener(new StepFieldListener());
      // Loads the current grid's step as text; the field's listener fires into grid_valueChanged,
      // which returns at once because enableValueChange is still false.
      stepField.setValue("" +  ((MapSettings)Graph.it().getCPane().getMMap().getSettings(false)).getGridManager().getCurrentGrid().getStep());
      // During the first construction the outer gridTab is still null, because it is assigned only
      // after this constructor returns.
      if(OptionsFrame.this.gridTab != null){
        OptionsFrame.this.gridTab.isInnerChanged = false;
      }
      // Since the flag is still false, this call leaves step2Field empty; work() fills it after
      // the flag is set.
      grid_valueChanged(stepField);
      enableValueChange = true;

    }

    /**
     * Both fields share this listener type, and grid_valueChanged tells them apart by the
     * component that is passed in.
     */
    class StepFieldListener implements ValueChangeListener{
      public void valueChanged(JComponent component) {
        GridOptionsTab.this.grid_valueChanged(component);
      }
    }

    //Вызывается при изменении шага в любом текстовом поле
    void grid_valueChanged(JComponent component) {
      // Programmatic updates turn the flag off, so a change caused by setting the other field's
      // text returns here instead of recomputing the field just edited.
      if (!enableValueChange) {
        return;
      }
      this.isInnerChanged = true;
      // Any recalculated step is formatted with at most two decimals, e.g. 0.3333 becomes "0.33".
      nf.setMaximumFractionDigits(2);
      double mapStep = -1;
      double earthStep = -1;
      int val2 = -3;

      // worldScale converts between the two steps and depends on the map's current CRS, scale and
      // centre, so the same ground step gives a different map step after zooming.
      double worldScale = ProjectionTransform.imageScaleToReal(Graph.it().getCPane().getMMap().getCurrentCRS(), Graph.it().getCPane().getMMap().getScale(), Graph.it().getCPane().getMMap().getCenter());

      // Ground to map: with earthStep 100 m and worldScale 10000, the map field shows
      // 100*100/10000 = 1 (cm). Text that does not start with a number, such as an empty field,
      // fails to parse, and the map field is cleared.
      if (component.equals(stepField)) {
        try {
          earthStep = nf.parse(stepField.getText()).doubleValue();
          val2 = 0;
        } catch (ParseException ex1) {
          val2 = 1;
        }
        // The flag is off while the other field's text is set, then restored, so this update does
        // not trigger a conversion in the reverse direction.
        enableValueChange = false;
        if (val2 != 0) {
          step2Field.setText("");
        } else {
          step2Field.setText(nf.format(earthStep * 100 / worldScale));
        }
        enableValueChange = true;
      }

      // Map to ground is the inverse: 1 cm with worldScale 10000 gives 1/100*10000 = 100 (m).
      // Unparsable text clears the ground field, and okAction later parses that ground field for
      // the grid step.
      if (component.equals(step2Field)) {
        try {
          earthStep = nf.parse(step2Field.getText()).doubleValue();
          val2 = 0;
        } catch (ParseException ex1) {
          val2 = 1;
        }
        enableValueChange = false;
        if (val2 != 0) {
          stepField.setText("");
        } else {
          stepField.setText(nf.format(earthStep / 100 * worldScale));
        }
        enableValueChange = true;
      }
    }
  }


  /**
   * Returns a panel whose 1x1 GridLayout makes a single centred "Test" label fill it.
   */
  Component createTestPane() {
    JPanel panel = new JPanel();
    JLabel label = new JLabel("Test");
    label.setHorizontalAlignment(JLabel.CENTER);
    panel.setLayout(new GridLayout(1, 1));
    panel.add(label);
    return panel;
  }
}
