/*
 * Shows two counts in a tab: 1 or 0 for whether NewObjKeeper has an active object being edited,
 * and the size of Graph's cache object list for unsaved objects. The inner Content scroll pane
 * builds one labelled row per caption and writes values into a row's right-hand label by index. A
 * Decipel listener is registered with Graph's PCS only while the panel is shown. While it is
 * registered, matching events call theChange, which recomputes both counts. The constructor and
 * theComponentShown also call theChange directly, so the values are current even when no event
 * arrives.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.actions.Decipel;
import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.WCBorderFactory;

import java.awt.BorderLayout;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Показывает количество редактируемых и не сохраненных объектов.
 */

public class CreatingPanel
    extends JPanel
    implements PanelsBase
{
  private final CreatingPanel panel;

  private PHTabbedPane phTabbedPane = null;

  private Border brdShadow = BorderFactory.createLineBorder(SystemColor.
      controlShadow);

  private final Content theContent; // основная панель

  private String none1 = "не доступно", none2 = "нет активного окна",
      none3 = "нет данных";

  private String myName = "CreatingPanel";

  public CreatingPanel()
  {
    panel = this;
    setLayout(new BorderLayout());

    theContent = new Content();

    setBorder(brdShadow);
    add(theContent, BorderLayout.CENTER);

    // The decipel field is declared lower down with a null initializer, but field initializers run
    // before the constructor body, so this assignment is not overwritten.
    decipel = new Decipel()
    {
      public void change(GraphEvent event)
      {
        // что-то поменялось в объектах - в числе не сохраненных например
        if (event.getId()== "698f3d8d2af933f9" ||
            event.getSig("67fd15e994f49883") ||
            event.getId()=="7b0d4f7f537c369c")
        {
          // Only events matching one of the two ids, or carrying the given signature, refresh the
          // counts; all others are ignored.
          theChange(event);
        }
      }
    };

    // Fills both rows before any listener exists; passing null is fine because theChange never
    // reads its argument.
    theChange(null);
  }

  public String getTabName()
  {
    return "создание";
  }

  // что-то поменяли в контексте
  private void theChange(GraphEvent ev)
  {
    // количество ред-х объектов
    setLblAllNew(NewObjKeeper.getActiveObject() != null ? "1" : "0");
    // количество неопубликованных объектов
    setLblAllInCash(Graph.it().cacheObjsList.size() + "");
  }

  // меняем значения
  private void setLblAllNew(String toLabel)
  {
    // Row 0 is the first caption in names, for edited objects.
    theContent.setCretireaText(toLabel, theContent.INX_ALL_NEW);

  }

  /**
   * Registered with Graph's PCS only between theComponentShown and theComponentHidden.
   */
  private Decipel decipel = null;

  private void setLblAllInCash(String toLabel)
  {
    // Row 1 is the second caption, for unsaved objects; the value is the cache list size as text,
    // e.g. "3".
    theContent.setCretireaText(toLabel, theContent.INX_ALL_IN_CASH);
  }

  class Content
      extends JScrollPane
  {
    // панель со всеми группами
    Box center = null;
    final Content content;

    /**
     * One row is built per entry, in this order, so these positions are the valid indexes for
     * setCretireaText.
     */
    private String[] names =
        {
        "Редактируемые",
        "Не сохраненные"
    };

    // индексы строк
    private int INX_ALL_NEW = 0,
        INX_ALL_IN_CASH = 1,
        INX_ALL_IN_BASE = 2,
        INX_ALL_HIDDEN = 3,
        INX_NEW = 4,
        INX_IN_CASH = 5,
        INX_IN_BASE = 6,
        INX_HIDDEN = 7;

    /**
     * Filled by createContent in the same order as names and handed to DSInfoBoxHolder, which
     * keeps this same list.
     */
    ArrayList dsInfoBoxes = new ArrayList();

    Content()
    {
      // создаем по умолчанию
      super(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      content = this;

      center = new Box(BoxLayout.Y_AXIS);

      createContent(names);

      JPanel jpp = new JPanel(new BorderLayout());
      // In BorderLayout NORTH the rows keep their preferred height at the top instead of
      // stretching to fill the viewport.
      jpp.add(center, BorderLayout.NORTH);

      setViewportView(jpp);
      setBorder(WCBorderFactory.brdInvisible);
    }

    private void setCretireaText(String s, int index)
    {
      // An index past the last row throws IndexOutOfBoundsException; a right side that is not a
      // JLabel is left unchanged.
      Object ob = ( (DoubleSplitInfoBox) dsInfoBoxes.get(index)).getRightObject();
      if (ob instanceof JLabel)
      {
        ( (JLabel) ob).setText(s);
      }
    }

    // создаем строки с подписями
    private void createContent(String[] name_s)
    {
      // имя объекта

      JTextField jtfLbl = new JTextField("имя объекта");
      jtfLbl.setBorder(brdShadow);

      for (int i = 0; i < names.length; i++)
      {
        // The left side is cast to JLabel and given the row caption; the right side later receives
        // the value.
        DoubleSplitInfoBox dsInfoBox = new DoubleSplitInfoBox(true);
        dsInfoBoxes.add(dsInfoBox);
        ( (JLabel) dsInfoBox.getLeftObject())
            .setText(names[i]);
      }

      DSInfoBoxHolder holder = new DSInfoBoxHolder(dsInfoBoxes);
      center.add(holder);
    }
  }

  public void theComponentShown(ComponentEvent e)
  {
    // Registers for change events, then refreshes at once so changes made while the panel was
    // hidden are shown.
    Graph.it().getPCS().addDecipel(decipel); // будем следить за изменениями
    theChange(null);
  }

  public void theComponentHidden(ComponentEvent e)
  {
    // After removal, events no longer update this panel until it is shown again.
    Graph.it().getPCS().removeDecipel(decipel);
  }

  public String getType()
  {
    return myName;
  }

  public PHTabbedPane getPHTabbedPane()
  {
    return phTabbedPane;
  }

  public void setPHTabbedPane(PHTabbedPane phTabbedPane)
  {
    this.phTabbedPane = phTabbedPane;
  }

  public void unsetPHTabbedPane()
  {
    this.phTabbedPane = null;
  }

  public StatusLine getStatusLine()
  {
    // Each call builds a new status line rather than reusing one.
    StatusLine stLine = new CreatingPanelSLine();
    stLine.setLabel("Создание объектов");
    return stLine;
  }

  class CreatingPanelSLine
      extends StatusLine
  {

  }

}
