/*
 * Shows a debug tab with three rows about the graph editor's current state: the active object in
 * the map, how many objects are selected, and the active object's selected contour. A listener is
 * registered with Graph's change source when the panel is shown and removed when it is hidden, so
 * the rows refresh on graph events only while the tab is visible. Each row is a pair of boxes in a
 * two-column grid. Clicking either box swaps the value label for an extra component, and opening
 * one row folds any other open row. Row 0's extra component is a text field that renames the
 * active object.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.GraphicObject;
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
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class DebugPanel extends JPanel implements PanelsBase {

  private final DebugPanel panel;

  private PHTabbedPane phTabbedPane = null;

  /**
   * Each DeviceSwapper appends itself here when built, one per row in row order; swapDevices walks
   * this list to fold rows other than the clicked one.
   */
  private final ArrayList deviceSwappers;

  /**
   * Initialised with the field, before the constructor runs, because Content, built in the
   * constructor, borders the name field with it.
   */
  private javax.swing.border.Border brdShadow =
    BorderFactory.createLineBorder(SystemColor.controlShadow);

  private final Content theContent;

  private String myName = "DebugPanel";

  private Decipel decipel = null;

  public DebugPanel() {
    deviceSwappers = new ArrayList();
    panel = this;
    panel.setLayout(new BorderLayout());
    theContent = new Content();
    panel.setBorder(brdShadow);
    panel.add(theContent, BorderLayout.CENTER);

    // theComponentShown adds this same instance and theComponentHidden removes it, so removal
    // always matches the registration.
    decipel = new Decipel() {
      public void change(GraphEvent event) {
        theChange(event);
      }
    };
  }

  public String getTabName() {
    return "отладка";
  }

  /**
   * Refreshes all three value labels from Graph's current map for any non-null event. Each lookup
   * has its own try block, so a failure in one row, such as a missing active object breaking the
   * call chain, shows "none" there and does not stop the other rows.
   */
  private void theChange(GraphEvent event) {
    if (event != null) {
      if (event.getSig("67fd15e994f49883") ||
          event.getId() == "7c67e291da1ba09" ||
          event.getId() == "68d96505fdc09916" ||
          event.getSig("6fb856434993c59f")
          ) {
      }
      String active_obj="none";
      // The name field renames the object shown in row 0 while it is edited, as only then it has a
      // state to keep the name in; otherwise it renames nothing.
      theContent.txtFieldObjName.putClientProperty("obj", null);
      // Clearing the property first means that if this chain throws, Enter in the field cannot
      // rename an object left over from an earlier event.
      try{
       if (Graph.it().getCPane().getMMap().getActiveObject().getGOState() != null)
        theContent.txtFieldObjName.putClientProperty("obj", Graph.it().getCPane().getMMap().getActiveObject());
       active_obj = Graph.it().getCPane().getMMap().
                    getActiveObject().toString();
      }catch(Exception ee){}
      setLblActiveObj(active_obj);

      String active_objs="none";

      try{
       // Shows the selection size as text; for example, three selected objects give "3".
       active_objs =""+
                    Graph.it().getCPane().getMMap().
                    getSelectedObjects(true).size();
      }catch(Exception ee){}
      setLblActiveObjs(active_objs);

      String selected_contour="none";
      try{
       // The chain goes through the active object's state, so an object without state also gives
       // "none".
       selected_contour = Graph.it().getCPane().getMMap().getActiveObject().getGOState().getSelectedContour().toString();
      }catch(Exception e){}
      setLblSelContour(selected_contour);
    }
  }
  /**
   * Each of these three setters writes its row's value label and then replaces the name field's
   * text with the current time in milliseconds, so after theChange the field holds the time from
   * the last setter.
   */
  private void setLblActiveObj(String text){
    theContent.setCretireaText(text,theContent.INX_ACTIVE_OBJ);
    theContent.txtFieldObjName.setText( String.valueOf((new Date()).getTime()) );
  }
  private void setLblActiveObjs(String text){
    theContent.setCretireaText(text,theContent.INX_ACTIVE_OBJS);
    theContent.txtFieldObjName.setText( String.valueOf((new Date()).getTime()) );
  }
  private void setLblSelContour(String text){
    theContent.setCretireaText(text,theContent.INX_SELECTED_CONTOUR);
    theContent.txtFieldObjName.setText( String.valueOf((new Date()).getTime()) );
  }
  public String getType() {
    return myName;
  }
  public PHTabbedPane getPHTabbedPane() {
    return phTabbedPane;
  }

  public void setPHTabbedPane(PHTabbedPane phTabbedPane) {
    this.phTabbedPane = phTabbedPane;
  }

  public void unsetPHTabbedPane() {
    this.phTabbedPane = null;
  }

  public StatusLine getStatusLine() {
    StatusLine res = new DebugPanelSLine();
    res.setLabel("Отладка");
    return res;
  }

  class DebugPanelSLine extends StatusLine {
    DebugPanelSLine() {
    }
  }



   /**
    * Scroll pane holding the row grid; the row arrays are indexed by the INX_ constants, and
    * names.length sets the row count.
    */
   class Content
      extends JScrollPane
  {
    JPanel center = null;
    final Content content;
    private String[] names =
                       {"акт.объект в MMap",
                        "акт.объекты в MMap",
                        "выбр.контур"};
    private int INX_ACTIVE_OBJ = 0;
    private int INX_ACTIVE_OBJS = 1;
    private int INX_SELECTED_CONTOUR = 2;

    Box[] boxes1 = new Box[names.length];
    Box[] boxes2 = new Box[names.length];
    JLabel[] lbls1 = new JLabel[names.length];
    JLabel[] lbls2 = new JLabel[names.length];
    /**
     * Shown in row 0 in place of the value label when that row is open; its "obj" client property
     * holds the object that Enter renames.
     */
    JTextField txtFieldObjName = new JTextField("");




    Content() {
      super(VERTICAL_SCROLLBAR_ALWAYS , HORIZONTAL_SCROLLBAR_ALWAYS);
      content = this;
      center = new JPanel();
      createContent(names);

      // Placing center at NORTH of a BorderLayout panel keeps the rows at their preferred height
      // at the top of the viewport instead of stretching them.
      JPanel pp = new JPanel(new BorderLayout());
      pp.add(center, BorderLayout.NORTH);
      setViewportView(pp);
      setBorder(WCBorderFactory.brdInvisible);
      txtFieldObjName.setBorder(brdShadow);

      // On Enter, sets the stored object's default name to the trimmed text, shows that name in
      // row 0, and saves it as the name script in the parent layer's script settings. It then
      // calls the first mouse listener of boxes1[0], the row's DeviceSwapper, with null, which
      // folds the field back into the label.
      txtFieldObjName.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent ev){
          if( (txtFieldObjName.getClientProperty("obj") != null)  &&
              txtFieldObjName.isEditable() ){
            ((GraphicObject)(txtFieldObjName.getClientProperty("obj"))).
              getGOState().setDefaultName(txtFieldObjName.getText().trim());
            setCretireaText(
              ((GraphicObject)(txtFieldObjName.getClientProperty("obj"))).
              getGOState().getDefaultName(),
              INX_ACTIVE_OBJ
            );
            ((LayerSettings)
              ((GraphicObject)(txtFieldObjName.getClientProperty("obj"))).getParent().
              getSettings(false)).getScriptSettings(true).
              scriptValue.setNameScript((GraphicObject)(txtFieldObjName.getClientProperty("obj")),
                                        ((GraphicObject)(txtFieldObjName.getClientProperty("obj"))).
                                          getGOState().getDefaultName());
            ((Box)(txtFieldObjName.getClientProperty("box"))).getMouseListeners()[0].
              mouseClicked(null);
          }
        }
      });



    }
    private void setCretireaText(String text,int cretirea_index){
      lbls2[cretirea_index].setText(text);
    }
    private void createContent(String[] titles){
      GridBagLayout gridbag = new GridBagLayout();
      center.setLayout(gridbag);

      // Left cells use RELATIVE width and right cells REMAINDER, so each left/right pair fills one
      // grid row. With weights 0.1 and 9.9, extra width goes 1% to titles and 99% to values (0.1 /
      // 10 = 0.01).
      GridBagConstraints gbc_left = new GridBagConstraints();
      gbc_left.fill = GridBagConstraints.BOTH;
      gbc_left.weightx = 0.1;
      gbc_left.gridwidth = GridBagConstraints.RELATIVE;

      GridBagConstraints gbc_right = new GridBagConstraints();
      gbc_right.fill = GridBagConstraints.BOTH;
      gbc_right.weightx = 9.9;
      gbc_right.gridwidth = GridBagConstraints.REMAINDER;

      // One label serves as the extra component for rows 1 and 2. A Swing component has only one
      // parent, so adding it to one row's box takes it out of the other.
      JLabel nmParamLabel = new JLabel("<html>нет дополнительной<br>информации</html>");
      new JTextField("имя объекта").setBorder(brdShadow);


      for(int i=0;i<titles.length;i++){
        boxes1[i] = new Box(BoxLayout.X_AXIS);
        boxes2[i] = new Box(BoxLayout.X_AXIS);

        // Row 0 uses the ForZero border variants; swapDevices makes the same choice when folding a
        // row back.
        boxes1[i].setBorder(i!=0?WCBorderFactory.brdPlainLeft:WCBorderFactory.brdPlainLeftForZero);
        boxes2[i].setBorder(i!=0?WCBorderFactory.brdPlainRight:WCBorderFactory.brdPlainRightForZero);

        lbls2[i] = new JLabel("");
        lbls2[i].setForeground(SystemColor.activeCaption);
        lbls2[i].setVerticalAlignment(SwingUtilities.TOP);
        lbls2[i].setHorizontalAlignment(SwingUtilities.LEFT);

        lbls1[i] = new JLabel(titles[i]);
        lbls1[i].setVerticalAlignment(SwingUtilities.TOP);
        lbls1[i].setHorizontalAlignment(SwingUtilities.RIGHT);

        // The left box's client properties hold the row state that swapDevices reads. "obj" is the
        // component now in the right cell, "obj1" the value label, "obj2" the extra component,
        // "folded" whether the value label is showing, and "index" the row number.
        boxes1[i].putClientProperty("box1",boxes1[i]);
        boxes1[i].putClientProperty("box2",boxes2[i]);

        boxes1[i].putClientProperty("index",new Integer(i));
        boxes1[i].putClientProperty("obj",lbls2[i]);
        boxes1[i].putClientProperty("obj1",lbls2[i]);
        boxes1[i].putClientProperty("obj2",nmParamLabel);
        boxes1[i].putClientProperty("folded",new Boolean("true"));
        boxes1[i].putClientProperty("label",lbls1[i]);

        // The right box sends its clicks to the same swapper, so a click anywhere in the row
        // toggles it.
        final DeviceSwapper swapper = new DeviceSwapper(boxes1[i], boxes2[i]);
        boxes1[i].addMouseListener(swapper);
        boxes2[i].addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent evt) {
            swapper.swapDevices(evt);
          }
        });

        boxes1[i].add(lbls1[i]);
        boxes2[i].add(lbls2[i]);


        center.add(boxes1[i], gbc_left);
        center.add(boxes2[i], gbc_right);
      }
      // Swaps row 0's extra component to the name field and gives the field a link back to its
      // box, so the Enter handler can fold the row.
      boxes1[0].putClientProperty("obj2",txtFieldObjName);
      txtFieldObjName.putClientProperty("box",boxes1[0]);
    }




    class DeviceSwapper
        extends MouseAdapter
    {
      private final Box box1;
      private final Box box2;


      DeviceSwapper(Box box1, Box box2) {
        this.box1 = box1;
        this.box2 = box2;
        deviceSwappers.add(this);
      }


      Box getBoxLeft() {
        return box1;
      }

      Box getBoxRight() {
        return box2;
      }

      public void mouseClicked(MouseEvent evt) {
        swapDevices(evt);
      }

      /**
       * A null event is a programmatic toggle of this row. Such a call skips folding other rows,
       * so the nested calls from the loop below cannot cascade.
       */
      private Component swapDevices(MouseEvent evt) {
        final Component res = null;
        Object comp = null;
        if (evt != null) {
          comp = evt.getSource();
        }
        else {
          comp = getBoxLeft();
        }
        if (comp instanceof Box) {
          Box parent = getBoxLeft();
          Box parent2 = getBoxRight();
          Object obj = parent.getClientProperty("obj");
          // The row opens when the shown component has the value label's class and is not the
          // extra component. Row 0 starts with a JLabel, so it opens; then it shows the text
          // field, which is not a JLabel, so the next toggle folds it. Rows 1 and 2 open from
          // their label; after that obj equals obj2, so they fold.
          if (parent.getClientProperty("obj1").getClass().isAssignableFrom(obj.getClass()) && obj.equals(parent.getClientProperty("obj2")) == false) {
            parent2.remove((Component) parent.getClientProperty("obj1"));
            parent2.add((Component) parent.getClientProperty("obj2"));
            parent.putClientProperty("obj", parent.getClientProperty("obj2"));
            parent.setBorder(WCBorderFactory.brdSelectedLeft);
            parent2.setBorder(WCBorderFactory.brdSelectedRight);
            content.revalidate();
            parent.putClientProperty("folded", new Boolean("false"));
          }
          else {
            parent2.remove((Component) parent.getClientProperty("obj2"));
            parent2.add((Component) parent.getClientProperty("obj1"));
            parent.putClientProperty("obj", parent.getClientProperty("obj1"));
            parent.setBorder(parent.getClientProperty("index").equals(new Integer(0))?WCBorderFactory.brdPlainLeftForZero:WCBorderFactory.brdPlainLeft);
            parent2.setBorder(parent.getClientProperty("index").equals(new Integer(0))?WCBorderFactory.brdPlainRightForZero:WCBorderFactory.brdPlainRight);
            content.revalidate();
            parent.putClientProperty("folded", new Boolean("true"));
          }
        }
        // After a user click, every other row still open is toggled with a null event, which folds
        // it, so at most one row stays open.
        Boolean unfolded = new Boolean("false");
        DeviceSwapper ds = null;
        for (int i = 0; i < deviceSwappers.size(); i++) {
          ds = (DeviceSwapper) deviceSwappers.get(i);
          if (evt != null && ds.equals(this) == false && ds.getBoxLeft().getClientProperty("folded").equals(unfolded))
            ds.mouseClicked(null);
        }
        return res;
      }
    }

  }

  /**
   * Must stay paired with theComponentHidden, which removes the same listener, or change events
   * keep arriving for a hidden tab.
   */
  public void theComponentShown(ComponentEvent e) {
    GraphicObject activeObject = null;
    if (Graph.it().is(false)) {
      activeObject = Graph.it().getCPane().getMMap().getActiveObject();
    }
    Graph.it().getPCS().addDecipel(decipel);
  }

  public void theComponentHidden(ComponentEvent e) {
    Graph.it().getPCS().removeDecipel(decipel);
  }
}
