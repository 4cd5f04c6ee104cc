/*
 * Builds a floatable toolbar of icon-only buttons from an ActionPackCluster, with a small resizer
 * button always at component index 0. Clicking the resizer, or double-clicking the toolbar, hides
 * or shows every later component and flips isShown, which is therefore true while collapsed. Each
 * pack's buttons are added in order, and separators are then inserted by index.
 * addComponentBetweenAPacks repeats the same position arithmetic, so both rely on the resizer
 * holding index 0. Dock-side queries ask the enclosing frame's AKDockLayout, and addMeToContainer
 * sets the orientation from a BorderLayout constraint before adding the toolbar.
 */
package com.galsavex.wc.swing.customtoolbar;

import com.galsavex.wc.swing.AKDockLayout;
import com.galsavex.wc.swing.CustomBevelBorder;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.action.CustomPopupPressedAction;
import com.galsavex.wc.swing.action.PopupAction;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.action.PressedButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class CustomToolBar extends JToolBar
    implements CustomToolBarInface
{
  private ActionPackCluster apCluster;
  private boolean isShown = false;
  /**
   * Set by addMeToContainer and cleared by removeMeFromContainer; adding or removing the toolbar
   * any other way leaves it unchanged.
   */
  private boolean isAdded = false;
  private MagicResizer mResizer;
  private JLabel label = new JLabel();

  private Dimension dim4btns = new Dimension(26, 26);

  private static final ImageIcon hor_unfold = new ImageIcon(CustomToolBar.class.
      getResource("/pictures/hor_unfold.gif"));
  private static final ImageIcon hor_collapse = new ImageIcon(CustomToolBar.
      class.getResource("/pictures/hor_collapse.gif"));
  private static final ImageIcon ver_unfold = new ImageIcon(CustomToolBar.class.
      getResource("/pictures/ver_unfold.gif"));
  private static final ImageIcon ver_collapse = new ImageIcon(CustomToolBar.
      class.getResource("/pictures/ver_collapse.gif"));

  public CustomToolBar(int orientation) {
    super(orientation);
  }

  /**
   * Конструктор. actionPackCluster != null, name != null
   *
   * @param actionPackCluster ActionPackCluster
   * @param name String
   * @param orientation int
   */
  public CustomToolBar(ActionPackCluster actionPackCluster, String name,
                       int orientation) {
    super(orientation);
    createToolBar(actionPackCluster, name, orientation);

    new PropertyChangeSupport(this).addPropertyChangeListener(new PropertyChangeUtils());

    // Wraps the current border inside a CustomBevelBorder, keeping the existing border as the
    // inner one.
    this.setBorder(BorderFactory.createCompoundBorder(new CustomBevelBorder(
        0, 1), this.getBorder()));

  }

  public void createToolBar(ActionPackCluster actionPackCluster, String name,
                            int orientation) {
    apCluster = actionPackCluster;
    // The name is set first because setDescriptLabel reads getName().
    this.setName(name);
    setDescriptLabel(this.getName());
    this.setOrientation(orientation);
    this.setFloatable(true);
    this.setAutoscrolls(true);
    this.setRollover(true);
    // Clearing first puts the resizer added next at index 0, which resizeButtons, the resizer's
    // own loops and the separator positions all depend on.
    this.removeAll();

    this.add(mResizer = new MagicResizer());
    // A double click received by the toolbar itself acts as a click on the resizer.
    this.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
          mResizer.doClick();
        }
      }
    });

    int position = 1;

    for (ActionPack ap : apCluster) {

      //
      // добавляем кнопки функций
      //
      List actions = ap.getActions();
      for (int i = 0; i < actions.size(); i++) {

        Action a = (Action) actions.get(i);

        AbstractButton button;
        // The first matching type decides the button: popup actions supply their own button, a
        // PressedAction gets a PressedButton and any other action gets a plain JButton.
        if (a instanceof CustomPopupPressedAction) {
          button = ( (CustomPopupPressedAction) a).getToggleButton();
        }
        else if (a instanceof PopupAction) {
          button = ( (PopupAction) a).getView();
        }
        else if (a instanceof PressedAction) {
          button = new PressedButton( (PressedAction) a);
        }
        else {
          button = new JButton(a);
        }

        // Text is cleared so only the icon shows; the action's "Name" value (Action.NAME) becomes
        // the tooltip.
        button.setText("");
        button.setRolloverEnabled(true);
        button.setFocusable(false);

        button.setToolTipText( (String) a.getValue("Name"));
        this.add( (Component) button);
      }
      if (ap.getSeparInxs() != null) {
        int[] separInxs = ap.getSeparInxs();
        for (int i = 0; i < separInxs.length; i++) {
          // Separators go in after the pack's buttons. Example: position 1 and separInxs {2, 4}
          // give indices 1+2+0 = 3 and 1+4+1 = 6, so separators land before the pack's third and
          // fifth buttons. Indices must ascend and stay within the components present, or add
          // throws.
          this.add(new JToolBar.Separator(),
                   position + separInxs[i] + i);
          // позиция компонента(считая с 0) зависит от номера сепаратора
          // плюс то кол-во сепараторов, которые уже были вставлены
        }
        position += separInxs.length;
        // мы вставили много сепараторов и нужно это учесть,
        // чтоб индекс нового пака был для второго пака уже с учетом всех компонентов из первого пака
      }
      // getActionCount is taken as the number of buttons this pack added, so the next pack's
      // position starts after them.
      position += ap.getActionCount();
    }

    this.setBorderPainted(true);
    resizeButtons();
  }

  /**
   * добавляет компонент, помещая его перед кнопками акшенпака с указанным индексом
   *
   * @param comp Component - добавляемый компонент
   * @param number int - индекс пака
   */
  public void addComponentBetweenAPacks(Component comp, int number) {
    // Example: if pack 0 has 3 actions and 1 separator, number 1 inserts at 1+3+1 = 5, just before
    // pack 1's first button. A number that is negative or not below the pack count adds nothing.
    // Components inserted by earlier calls are not counted.
    int position = 1;

    for (int i = 0; i < apCluster.size(); i++) {
      if (i == number) {
        add(comp, position);
        break;
      }

      ActionPack ap = apCluster.get(i);
      position += ap.getActionCount() +
          ( (ap.getSeparInxs() != null) ? ap.getSeparInxs().length : 0);
      // учитываем кнопки и сепараторы пройденного пака
    }
  }

  /**
   * Детально вычистить указанный тулбар
   */
  public void disposeToolBar() {
    // удалаяем / обнуляем все кнопки
    Component comp;
    // Clearing each button's action detaches it, so the action no longer updates the button.
    // Afterwards apCluster, mResizer and label are null, and methods that use them must not be
    // called.
    while (this.getComponentCount() > 0) {
      comp = this.getComponent(0);
      this.remove(0);

      if (comp instanceof AbstractButton) {
        ( (AbstractButton) comp).setAction(null);
      }
    }
    apCluster = null;
    mResizer = null;
    label = null;
  }

  /******************************************************************************/
  /***********************************  методы интерфейса **********************/
  /******************************************************************************/
  /* (non-Javadoc)
   * @see com.galsavex.wc.swing.customtoolbar.CustomToolBarInface#getDescriptLabel()
   */
  public JLabel getDescriptLabel() {
    return label;
  }

  /* (non-Javadoc)
   * @see com.galsavex.wc.swing.customtoolbar.CustomToolBarInface#setDescriptLabel(java.lang.String)
   */
  public void setDescriptLabel(String name) {
    // The length test reads getName(), but the text comes from the argument. A toolbar name over
    // 12 characters needs an argument of at least 12, so "Formatting tools" becomes "Formatting
    // t...". Shorter toolbar names show the toolbar name, not the argument, followed by "...".
    if (this.getName().length() > 12) {
      label.setText(name.substring(0, 12) + "...");
    }
    else {
      label.setText(this.getName() + "...");
    }
  }

  /* (non-Javadoc)
   * @see com.galsavex.wc.swing.customtoolbar.CustomToolBarInface#isCollapsed()
   */
  public boolean isCollapsed() {
    // isShown is true after the resizer has hidden the buttons, so it serves as the collapsed
    // state.
    return isShown;
  }

  public void unRoll() {
    if (isShown) {
      // Clicks only while collapsed, so repeated calls do not toggle back.
      mResizer.doClick();
    }
  }

  /* (non-Javadoc)
   * @see com.galsavex.wc.swing.customtoolbar.CustomToolBarInface#collapse()
   */
  public void collapse() {
    if (!isShown) {
      // Clicks only while expanded, so a second call does nothing.
      mResizer.doClick();
    }
  }

  public boolean isLavitating() {
    return getBaseAncestor() instanceof JDialog;
  }

  public Component getBaseAncestor() {
    return getTopLevelAncestor();
  }

  public JButton getMagicResizer() {
    return mResizer;
  }

  public void setButtonSize(Dimension dim) {
    // Copies the dimension, so later changes by the caller have no effect; buttons change only on
    // the next resizeButtons call.
    dim4btns = new Dimension(dim);
  }

  public void resizeButtons() {
    // Starts at 1 to leave the resizer its own size. Minimum, preferred and maximum are set alike
    // so layouts cannot stretch buttons; separators keep their own sizes.
    for (int i = 1; i < this.getComponentCount(); i++) {
      Component comp = this.getComponent(i);
      if (comp instanceof AbstractButton) {

        comp.setMinimumSize(dim4btns);
        comp.setPreferredSize(dim4btns);
        comp.setMaximumSize(dim4btns);
      }
    }
  }

  public boolean isNorth() {
    // False when floating, outside a JFrame, or when the frame's layout is not an AKDockLayout;
    // otherwise the layout is asked with side code 1. The other queries use 2 for east, 3 for
    // south and 4 for west.
    if (isLavitating() || !(getBaseAncestor() instanceof JFrame) ||
        !(( (JFrame) getBaseAncestor()).getLayout() instanceof AKDockLayout)) {
      return false;
    }
    return ( (AKDockLayout) ( (JFrame) getBaseAncestor()).getLayout()).
        containsImbeddedComp(this, 1);
  }

  public boolean isEast() {
    if (isLavitating() || !(getBaseAncestor() instanceof JFrame) ||
        !(( (JFrame) getBaseAncestor()).getLayout() instanceof AKDockLayout)) {
      return false;
    }
    return ( (AKDockLayout) ( (JFrame) getBaseAncestor()).getLayout()).
        containsImbeddedComp(this, 2);
  }

  public boolean isSouth() {
    if (isLavitating() || !(getBaseAncestor() instanceof JFrame) ||
        !(( (JFrame) getBaseAncestor()).getLayout() instanceof AKDockLayout)) {
      return false;
    }
    return ( (AKDockLayout) ( (JFrame) getBaseAncestor()).getLayout()).
        containsImbeddedComp(this, 3);
  }

  public boolean isWest() {
    if (isLavitating() || !(getBaseAncestor() instanceof JFrame) ||
        !(( (JFrame) getBaseAncestor()).getLayout() instanceof AKDockLayout)) {
      return false;
    }
    return ( (AKDockLayout) ( (JFrame) getBaseAncestor()).getLayout()).
        containsImbeddedComp(this, 4);
  }

  public void addMeToContainer(Container container, String constraints) {
    // North and south make the toolbar horizontal, west and east vertical, and the resizer's
    // listener picks up the change. Any other constraint, null included, prints an error and
    // returns without adding, leaving isAdded unchanged.
    if (BorderLayout.NORTH.equals(constraints) ||
        BorderLayout.SOUTH.equals(constraints)) {
      setOrientation(HORIZONTAL);
      validate();
    }
    else if (BorderLayout.WEST.equals(constraints) ||
             BorderLayout.EAST.equals(constraints)) {
      setOrientation(VERTICAL);
      validate();
    }
    else {
      System.err.println("This should never happen 65653275709328509");
      return;
    }

    container.add(this, constraints);

    isAdded = true;
  }

  public void removeMeFromContainer(Container container) {
    if (this.getParent() == container) {
      container.remove(this);
      isAdded = false;
    }
  }

  public boolean getIsAdded() {
    return isAdded;
  }

  /*******************************************************************/
  /********************************  inner class **********************/
  /*******************************************************************/

  private static class PropertyChangeUtils
      implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent evt) {
      String property = evt.getPropertyName();
      Object value = evt.getNewValue();

      if (property.equals("test") && value.toString().equals("new value")) {
      }
    }
  }

//=======================================================================
  private class MagicResizer extends JButton
      implements PropertyChangeListener {
    private MagicResizer() {
      // getOrientation resolves to the enclosing toolbar's orientation, which picks the starting
      // icon.
      int orientation = getOrientation();

      setName("resizer");

      if (orientation == JToolBar.HORIZONTAL) {
        this.setIcon(hor_collapse);
      }
      else {
        this.setIcon(ver_collapse);
      }

      this.setOpaque(false);

      (CustomToolBar.this).addPropertyChangeListener("orientation", this);

      // добавлем слушателя нажатия на кнопку
      addActionListener(new ActionListener() {
        // Sets every component after the resizer to the current isShown, hiding them when expanded
        // and showing them when collapsed. It then flips isShown and calls propertyChange directly
        // so the icon and size match; the event's values are not read.
        public void actionPerformed(ActionEvent evt) {
          for (int i = 1; i < CustomToolBar.this.getComponentCount(); i++) {
            CustomToolBar.this.getComponent(i).setVisible(CustomToolBar.this
                .isShown);
          }
          isShown = !isShown;

          propertyChange(new PropertyChangeEvent(this,
                                                 "orientation", Boolean.TRUE,
                                                 Boolean.FALSE));
        }

      });

      this.
          setRolloverEnabled(false);

      this.setBorder(BorderFactory.createEmptyBorder());

      // задаём размер кнопки изменения размера тулбара
      this.setMinimumSize(new Dimension(8, 8));
      // Starting size; propertyChange replaces it with 8x14 or 14x8 on the first orientation
      // change or click.
      this.setPreferredSize(new Dimension(8, 8));
      this.setMaximumSize(new Dimension(8, 8));

    }

    /**
     * Runs on toolbar orientation changes and after each click. Horizontal: 8 wide by 14 high,
     * unfold icon while collapsed, and JPanel children shown only while expanded. Vertical: 14
     * wide by 8 high, matching icons, and every JPanel child hidden in either state.
     */
    public void propertyChange(PropertyChangeEvent pe) {
      if (getOrientation() == HORIZONTAL) {
        this.setMinimumSize(new Dimension(8, 14));
        this.setPreferredSize(new Dimension(8, 14));
        this.setMaximumSize(new Dimension(8, 14));

        if (isShown) {
          this.setIcon(hor_unfold);
        }
        else {
          this.setIcon(hor_collapse);
        }

        for (int i = 1; i < CustomToolBar.this.getComponentCount(); i++) {
          Component comp = CustomToolBar.this.getComponent(i);
          if (comp instanceof JPanel) {
            comp.setVisible(!isShown);
          }
        }
      }
      else if (CustomToolBar.this.getOrientation() == VERTICAL) {
        this.setMinimumSize(new Dimension(14, 8));
        this.setPreferredSize(new Dimension(14, 8));
        this.setMaximumSize(new Dimension(14, 8));

        if (isShown) {
          this.setIcon(ver_unfold);
        }
        else {
          this.setIcon(ver_collapse);
        }

        for (int i = 1; i < CustomToolBar.this.getComponentCount(); i++) {
          Component comp = CustomToolBar.this.getComponent(i);
          if (comp instanceof JPanel) {
            comp.setVisible(false);
          }
        }
      }
    }
  }

}
