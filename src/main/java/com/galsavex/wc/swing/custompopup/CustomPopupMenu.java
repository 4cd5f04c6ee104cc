/*
 * Builds a popup menu from two parallel arrays: titles and, for each title, the ActionPacks whose
 * actions become items. Untitled groups go straight into the popup at the running index pos.
 * Titled groups become a submenu followed by three separators, and their items are appended to the
 * submenu. Each pack ends with a separator, and nothing is written back to the actions.
 */
package com.galsavex.wc.swing.custompopup;

import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.action.PressedCheckBoxMenuItem;

import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class CustomPopupMenu extends JPopupMenu {

  // структура меню:
  // 0-название пака(меню, если больше одного пака) 
  // 1-масив пакОВ

  private int pos = 0;

  public CustomPopupMenu(Object[] apInf, String name) {
    super(name);
    buildMenu(apInf);
  }

  public void buildMenu(Object[] apInf) {
    // apInf[0] must be a String[] and apInf[1] an ActionPack[][] with at least as many rows as
    // titles; a wrong type throws here, outside the try block.
    String[] titles = (String[])apInf[0];
    ActionPack[][] pLists = (ActionPack[][])apInf[1];

      try {
      // pos restarts at zero with the contents cleared, so the menu can be rebuilt. Exceptions
      // during the build are dropped silently, leaving the items added so far.
      pos = 0;
      this.removeAll();

      for (int i = 0; i < titles.length; i++) {

        if (titles[i] == null) {
          addMenuPack(pLists[i], this);
        }
        else {
          CustomJMenu customJMenu = new CustomJMenu(titles[i]);
          // pos advances four times, once for the appended submenu and once per separator.
          this.addNewItem(null, pos++, customJMenu);
          this.addSeparator();
          pos++;
          this.addSeparator();
          pos++;
          this.addSeparator();
          pos++;

          addMenuPack(pLists[i], customJMenu);
        }
      }
    }
    catch (Exception e) {;}
  }

  private void addMenuPack(ActionPack[] ap, JComponent parent) {

    for (int j = 0; j < ap.length; j++) {
      List actions = ap[j].getActions();
      for (int i = 0; i < actions.size(); i++) {
        if (parent instanceof CustomPopupMenu) {
          this.addNewItem( (Action) actions.get(i), pos++, null);
        } else {
          ( (CustomJMenu) parent).addNewItem( (Action) actions.get(i), -1, null);
        }
      }

      if (parent.equals(this)) {
        this.addSeparator();
        pos++;
      } else if (parent instanceof CustomJMenu) {
        ( (CustomJMenu) parent).addSeparator();
      }

    }
  }

  private Component addNewItem(Action a, int pos, JMenu submenu) {
    try {
      if (a instanceof PressedAction) {
        PressedCheckBoxMenuItem pcb = new PressedCheckBoxMenuItem( ( (
            PressedAction) a));
        return this.add(pcb, pos);
      }
      else if (submenu == null) {
        return this.add(new JMenuItem(a), pos);
      }
      else {
        return this.add(submenu);
      }
    }
    catch (Throwable ex) {
      ex.printStackTrace();
      return null;
    }
  }

  private static class CustomJMenu extends JMenu {
    private CustomJMenu(String name) {
      super(name);
    }

    public Component addNewItem(Action a, int pos, JMenu submenu) {
      try {
        if (a instanceof PressedAction) {
          PressedCheckBoxMenuItem pcb = new PressedCheckBoxMenuItem( ( (
              PressedAction) a));
          return this.add(pcb, pos);
        }
        else if (submenu == null) {
          return this.add(new JMenuItem(a), pos);
        }
        else {
          return this.add(submenu);
        }
      }
      catch (Throwable ex) {
        ex.printStackTrace();
        return null;
      }
    }
  }

}
