/*
 * Shows six caption/value rows about the current graph state, filled by the nested Content scroll
 * pane from queries to Graph.it(). The Decipel registered with Graph.it().getPCS() passes each
 * GraphEvent to theChange, which refreshes either all rows or a single one. Showing the tab
 * re-registers the Decipel and refreshes everything, and hiding it unregisters the Decipel. Each
 * row has a DeviceSwapper that, on click, swaps the value label for a shared placeholder label and
 * back. Through the panel's deviceSwappers list, opening one row folds any other open row.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.WCBorderFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class InfoPanel extends JPanel implements PanelsBase {
  private final InfoPanel panel = this;
  
  private PHTabbedPane phTabbedPane = null; // pointer на
                                            // PHTabbedPane
  private ArrayList deviceSwappers = new ArrayList();
  
  private Border brdShadow = BorderFactory
      .createLineBorder(SystemColor.controlShadow);
  
  private Content theContent;
  
  private String myName = "InfoPanel";
  /**
   * Kept in a field so theComponentHidden removes, and theComponentShown re-adds, the same
   * listener instance.
   */
  private Decipel decipel = null;
  
  public String getTabName() {
    return "инфо";
  }
  
  /**
   * Реакция на неонавигационные события
   * 
   * @param event GraphEvent
   */
  private void theChange(GraphEvent event) {
    
    // The signature test comes first and refreshes every row; each of the three id tests after it
    // refreshes only one row. Null events and other ids change nothing.
    if (event == null) {
      return;
    }
    
    // Заполнение-обновление полной информации
    if (event.getSig("67fd15e994f49883")) {
      theContent.runFullUpdate();
    } else if (event.getId() == "61ffc64d5e8f8d8e") {
      theContent.updateMode();
    } else if (event.getId() == "7c67e291da1ba09") {
      theContent.updateActiveObj();
    } else if (event.getId() == "1b3fada534f64d2e") {
      theContent.updateLength();
    }
  }
  
  public String getType() {
    return myName;
  }
  
  public PHTabbedPane getPHTabbedPane() {
    return phTabbedPane;
  }
  
  public void setPHTabbedPane(PHTabbedPane _phTabbedPane) {
    phTabbedPane = _phTabbedPane;
  }
  
  public void unsetPHTabbedPane() {
    phTabbedPane = null;
  }
  
  public StatusLine getStatusLine() {
    StatusLine sl = new InfoPanelSLine();
    sl.setLabel("Общая информация");
    return sl;
  }
  
  class InfoPanelSLine extends StatusLine {
    
  }
  
  class Content extends JScrollPane {
    
    JPanel center = null;
    final Content content = this;
    
    private String strRightWindow = "не инициализировано";
    private String strRightActiveObj = "не инициализировано";
    private String strRightPosition = "не инициализировано";
    private String strRightLength = "не инициализировано";
    private String strRightModel = "не инициализировано";
    private String strRightMode = "не инициализировано";
    private String strRightWindows = "не инициализировано";
    
    private String[] names = { "Окно", "Активный", "Промеры", "Модель",
        "Режим", "Окна" };
    /**
     * These are row indices in names order; the outer setLbl methods pass the same numbers as
     * literals, so reordering names means changing both.
     */
    private final int INX_ACTIVE_WINDOW = 0;
    private final int INX_ACTIVE_OBJECT = 1;
    private final int INX_LENGTH = 2;
    private final int INX_MODEL = 3;
    private final int INX_MODE = 4;
    private final int INX_ALL_WINDOWS = 5;
    
    Box[] boxes1 = new Box[names.length];
    Box[] boxes2 = new Box[names.length];
    JLabel[] lbls1 = new JLabel[names.length];
    JLabel[] lbls2 = new JLabel[names.length];
    
    Content() {
      super(22, 32);
      center = new JPanel();
      createContent(names);
      // The NORTH slot keeps the rows at their preferred height at the top of the viewport instead
      // of stretching them over it.
      JPanel jp = new JPanel(new BorderLayout());
      jp.add(center, BorderLayout.NORTH);
      setViewportView(jp);
      setBorder(WCBorderFactory.brdInvisible);
    }
    
    /**
     * lbls2 is also each row's obj1, so text written while a row shows the placeholder appears
     * once the row folds back.
     */
    private void setCretireaText(String _text, int _inx) {
      lbls2[_inx].setText(_text);
    }
    
    private void createContent(String[] _names) {
      GridBagLayout gb = new GridBagLayout();
      center.setLayout(gb);
      
      GridBagConstraints gbc1 = new GridBagConstraints();
      gbc1.fill = GridBagConstraints.BOTH;
      // With weights 0.10 and 9.9, the caption column gets 0.10 / 10.0 = 1% of any extra width and
      // the value column gets the other 99%.
      gbc1.weightx = .10;
      // RELATIVE places the caption next-to-last and REMAINDER in gbc2 ends the row, so each loop
      // pass adds exactly one two-cell row.
      gbc1.gridwidth = GridBagConstraints.RELATIVE;
      
      GridBagConstraints gbc2 = new GridBagConstraints();
      gbc2.fill = GridBagConstraints.BOTH;
      gbc2.weightx = 9.9;
      gbc2.gridwidth = GridBagConstraints.REMAINDER;
      
      // ------------Шаблон для Сomponent которого нет---------------------//
      JLabel none = new JLabel(
          "<html>нет дополнительной<br>информации</html>");
      JTextField noneText = new JTextField("имя объекта");
      noneText.setBorder(brdShadow);
      
      // -------------------------Добавление---------------------------//
      for (int i = 0; i < _names.length; i++) {
        boxes1[i] = new Box(BoxLayout.X_AXIS);
        boxes2[i] = new Box(BoxLayout.X_AXIS);
        
        // Row 0 gets the ForZero border variants and the other rows get the plain ones;
        // swapDevices repeats this choice from the index property when it folds a row back.
        boxes1[i].setBorder(i != 0 ? WCBorderFactory.brdPlainLeft
            : WCBorderFactory.brdPlainLeftForZero);
        boxes2[i].setBorder(i != 0 ? WCBorderFactory.brdPlainRight
            : WCBorderFactory.brdPlainRightForZero);
        
        lbls2[i] = new JLabel("");
        lbls2[i].setForeground(SystemColor.activeCaption);
        lbls2[i].setVerticalAlignment(SwingConstants.TOP);
        lbls2[i].setHorizontalAlignment(SwingConstants.LEFT);
        
        lbls1[i] = new JLabel(_names[i]);
        lbls1[i].setVerticalAlignment(SwingConstants.TOP);
        lbls1[i].setHorizontalAlignment(SwingConstants.RIGHT);
        
        // The left box holds the row state that swapDevices reads: obj is the label now shown,
        // obj1 the value label, obj2 the placeholder, and folded is false while the placeholder
        // shows. The none label is one object shared by every row, and a Swing component has one
        // parent, so it can sit in only one row at a time.
        boxes1[i].putClientProperty("box1", boxes1[i]);
        boxes1[i].putClientProperty("box2", boxes2[i]);
        boxes1[i].putClientProperty("index", new Integer(i));
        boxes1[i].putClientProperty("obj", lbls2[i]);
        boxes1[i].putClientProperty("obj1", lbls2[i]);
        boxes1[i].putClientProperty("obj2", none);
        boxes1[i].putClientProperty("folded", new Boolean("true"));
        boxes1[i].putClientProperty("label", lbls1[i]);
        
        final DeviceSwapper swapper = new DeviceSwapper(boxes1[i], boxes2[i]);
        
        boxes1[i].addMouseListener(swapper);
        
        // Clicks on the right box go to the same swapper, so either half of the row toggles it.
        boxes2[i].addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            swapper.swapDevices(e);
          }
        });
        
        boxes1[i].add(lbls1[i]);
        boxes2[i].add(lbls2[i]);
        center.add(boxes1[i], gbc1);
        center.add(boxes2[i], gbc2);
      }
      
    }
    
    /*
     * ------------------------------------------------------------------------
     * Методы заполнения-обновления
     * ------------------------------------------------------------------------
     */
    private void updateActiveWindow() {
      
      // Each update method checks Graph.it().is(false): if it holds, the value is read from the
      // current pane; otherwise the row shows a no-active-window text.
      if (Graph.it().is(false)) {
        strRightWindow = Graph.it().getCPane().getMyWCInternalFrame().getTitle();
      } else {
        strRightWindow = "нет активного окна";
      }
      setLblActiveWindow(strRightWindow);
      
    }
    
    private void updateActiveObj() {
      
      if (Graph.it().is(false)) {
        strRightActiveObj = Graph.it().getGen().gimmeActiveObjectName(
            Graph.it().getCPane().getMMap().getActiveObject());
      } else {
        strRightActiveObj = "нет активного окна";
      }
      setLblActiveObj(strRightActiveObj);
      
    }
    
    private void updateLength() {
      
      if (Graph.it().is(false)) {
        strRightLength = Graph.it().getCPane().getMyWCInternalFrame().statusComponents.getLblLength().getText();
      } else {
        strRightLength = "нет активного окна";
      }
      setLblLength(strRightLength);
      
    }
    
    private void updateModel() {
      
      if (Graph.it().is(false)) {
        strRightModel = Graph.it().getCPane().getMMap().toString();
      } else {
        strRightModel = "нет активного окна";
      }
      setLblModel(strRightModel);
    }
    
    private void updateMode() {
      
      if (Graph.it().is(false)) {
        strRightMode = "";
      } else {
        strRightMode = "нет активного окна";
      }
      setLblMode(strRightMode);
    }
    
    private void updateWindows() {
      // Skips the is(false) check; the internal frame count becomes the text, so three frames give
      // "3".
      strRightWindows = Graph.it().getGen().desktopPane.getAllFrames().length + "";
      setLblAllWindows(strRightWindows);
      
    }
    
    /**
     * Обновление информации
     */
    private void runFullUpdate() {
      // Refreshes all six rows in names order; theComponentShown calls this so that rows changed
      // while the tab was hidden are current again.
      updateActiveWindow();
      updateActiveObj();
      updateLength();
      updateModel();
      updateMode();
      updateWindows();
    }
    
    /**
     * Переключатель свитчатель
     */
    class DeviceSwapper extends MouseAdapter {
      private final Box box1;
      private final Box box2;
      
      DeviceSwapper(Box _box1, Box _box2) {
        box1 = _box1;
        box2 = _box2;
        panel.deviceSwappers.add(this);
      }
      
      Box getBoxLeft() {
        return box1;
      }
      
      Box getBoxRight() {
        return box2;
      }
      
      public void mouseClicked(MouseEvent e) {
        swapDevices(e);
      }
      
      /**
       * Переключить объект устройств интеррфейса при щелчке мыши
       * 
       * @param e MouseEvent
       */
      private Component swapDevices(MouseEvent e) {
        Component comp = null;
        // With a null event the left box stands in as the source, so a fold started from code
        // still passes the Box test.
        Object obj = e != null ? e.getSource() : (Object) getBoxLeft();
        if (obj instanceof Box) {
          Box b = getBoxLeft();
          Box b2 = getBoxRight();
          Object o = b.getClientProperty("obj");
          // obj1 and obj2 are both JLabels, so the class test passes and the branch depends only
          // on whether the placeholder is shown. Example: row 2 starts with obj set to its value
          // label, so the first click shows the placeholder and sets folded to false; the second
          // click finds obj equal to obj2 and restores the value label.
          if (b.getClientProperty("obj1").getClass().isAssignableFrom(o.getClass())
              && !(o.equals(b.getClientProperty("obj2")))) {
            b2.remove((Component) b.getClientProperty("obj1"));
            b2.add((Component) b.getClientProperty("obj2"));
            b.putClientProperty("obj", b.getClientProperty("obj2"));
            b.setBorder(WCBorderFactory.brdSelectedLeft);
            b2.setBorder(WCBorderFactory.brdSelectedRight);
            content.revalidate();
            b.putClientProperty("folded", new Boolean("false"));

          } else {
            b2.remove((Component) b.getClientProperty("obj2"));
            b2.add((Component) b.getClientProperty("obj1"));
            b.putClientProperty("obj", b.getClientProperty("obj1"));
            b.setBorder(!(b.getClientProperty("index").equals(new Integer(0))) ? WCBorderFactory.brdPlainLeft
                : WCBorderFactory.brdPlainLeftForZero);
            b2.setBorder(!b.getClientProperty("index").equals(new Integer(0)) ? WCBorderFactory.brdPlainRight
                : WCBorderFactory.brdPlainRightForZero);
            
            content.revalidate();
            
            b.putClientProperty("folded", new Boolean("true"));
            
          }
        }
        // After a user click, every other row whose folded flag is false is folded back by calling
        // it with null. Those calls skip this loop because their event is null, so the walk does
        // not recurse, and at most one row stays open.
        Boolean f = new Boolean("false");
        for (int i = 0; i < panel.deviceSwappers.size(); i++) {
          DeviceSwapper db = (DeviceSwapper) panel.deviceSwappers.get(i);
          if (e != null && (!db.equals(this))
              && db.getBoxLeft().getClientProperty("folded").equals(f)) {
            db.mouseClicked(null);
          }
        }
        return comp;
      }
    }
  }
  
  private void setLblActiveWindow(String _label) {
    theContent.setCretireaText(_label, 0);
  }
  
  private void setLblModel(String _label) {
    theContent.setCretireaText(_label, 3);
  }
  
  private void setLblActiveObj(String _label) {
    theContent.setCretireaText(_label, 1);
  }
  
  private void setLblLength(String _label) {
    theContent.setCretireaText(_label, 2);
  }
  
  private void setLblAllWindows(String _label) {
    theContent.setCretireaText(_label, 5);
  }
  
  private void setLblMode(String _label) {
    theContent.setCretireaText(_label, 4);
  }
  
  public InfoPanel() {
    // Must run before Content is created, because each DeviceSwapper adds itself to this list from
    // inside the Content constructor.
    deviceSwappers = new ArrayList();
    setLayout(new BorderLayout());
    theContent = new Content();
    setBorder(brdShadow);
    add(theContent, BorderLayout.CENTER);
    Graph.it().getPCS().addDecipel(decipel = new Decipel() {
      public void change(GraphEvent event) {
        theChange(event);
      }
    });
  }
  
  public void theComponentShown(ComponentEvent e) {
    // Re-adds the listener removed on hide and refreshes all rows, since the listener was off
    // while the tab was hidden.
    Graph.it().getPCS().addDecipel(decipel);
    theContent.runFullUpdate();
  }
  
  public void theComponentHidden(ComponentEvent e) {
    Graph.it().getPCS().removeDecipel(decipel);
  }
}
