/*
 * Builds a menu from an ActionPackCluster's menu structure. buildMenu resolves each group's pack
 * names to ActionPacks and passes them to addMenuPack, which turns every action into an item,
 * either in this menu or in a titled submenu. The pos field is the next insertion index in this
 * menu. Both methods share it, so items, group separators and index-based separators all advance
 * it. Each pack ends with a separator.
 */
package com.galsavex.wc.swing.custommenu;

import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.action.PressedCheckBoxMenuItem;

import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class CustomMenu extends JMenu {

  // структура меню:
  // 0-название пака(меню, если больше одного пака) 
  // 1-масив имён пакОВ
  // 2-разделители

  private int pos = 0;

  /**
   * Конструктор.
   * 
   * @param actionPackCluster ActionPackCluster
   * @param name String 
   */
  public CustomMenu(ActionPackCluster actionPackCluster, String name) {
    super(name);
    buildMenu(actionPackCluster, name);
  }

  public void buildMenu(ActionPackCluster actionPackCluster, String name) {
    try {
      // Rebuilds from scratch; pos must restart at zero because separator indices are compared
      // against it.
      pos = 0;
      this.removeAll();

      // Rows 0 and 2 are read with the same group index as row 1, so they must be at least as
      // long. Any exception, such as a failed cast, is printed and leaves the items added so far.
      Object[][] actPackClust = actionPackCluster.getMenuStructure();
      ActionPack[][] pListLists = new ActionPack[actPackClust[1].length][];
      String[][] strListLists = new String[actPackClust[1].length][];

      for (int i = 0; i < actPackClust[1].length; i++) {
        strListLists[i] = (String[])actPackClust[1][i];
        ActionPack[] pLists = new ActionPack[strListLists[i].length];
        for (int j = 0; j < strListLists[i].length; j++) {
          pLists[j] = actionPackCluster.getSpecificActionPack(strListLists[i][j]);
        }
        pListLists[i] = pLists;

        if (actPackClust[0][i] == null) {
          addMenuPack(pListLists[i],
                      (actPackClust[2][i] != null) ? (int[])actPackClust[2][i] : null,
                      this);
        }
        else {
          // A titled group becomes a submenu followed by a separator; pos advances for both,
          // though addNewItem appends the submenu rather than inserting it at pos.
          CustomJMenu customJMenu = new CustomJMenu((String)actPackClust[0][i]);
          this.addNewItem(null, pos++, customJMenu);
          this.addSeparator();
          pos++;

          addMenuPack(pListLists[i],
                      (actPackClust[2][i] != null) ? (int[])actPackClust[2][i] : null,
                      customJMenu);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Top-level items use the shared pos and submenu items a local subPos from zero. curSepNum and
   * curSubSepNum count the separators this call has inserted, which shifts each index in separInx.
   */
  private void addMenuPack(ActionPack[] ap, int[] separInx, JComponent parent) {
    int curSepNum = 0;
    int subPos = 0;
    int curSubSepNum = 0;

    for (int j = 0; j < ap.length; j++) {
      List actions = ap[j].getActions();
      for (int i = 0; i < actions.size(); i++) {
        if (parent instanceof CustomMenu) {
          if (separInx != null) {
            for (int k = 0; k < separInx.length; k++) {
              // With pos at 0 and separInx {1, 3}: item at 0; at pos 1, 1 == 1+0 adds a separator
              // (pos 2); items at 2 and 3; at pos 4, 4 == 3+1 adds another.
              if (pos == separInx[k] + curSepNum) {
                this.addSeparator();
                curSepNum++;
                pos++;
              }
            }
          }
          this.addNewItem( (Action) actions.get(i), pos++, null);
        } else {
          if (separInx != null) {
            for (int k = 0; k < separInx.length; k++) {
              if (subPos == separInx[k] + curSubSepNum) {
                ( (CustomJMenu) parent).addSeparator();
                curSubSepNum++;
                subPos++;
              }
            }
          }
          ( (CustomJMenu) parent).addNewItem( (Action) actions.get(i),
              subPos++, null);
        }
      }

      // Every pack, the last included, ends with a separator in the menu that received its items.
      if (parent.equals(this)) {
        this.addSeparator();
        pos++;
      } else if (parent instanceof CustomJMenu) {
        ( (CustomJMenu) parent).addSeparator();
      }

    }
  }

  /**
   * Inserts an item for the action at pos, or appends the submenu; an action whose "dummy" value
   * equals "true" gets a hidden item. Throwables are printed and null is returned.
   */
  private Component addNewItem(Action a, int pos, JMenu submenu) {
    try {
      if (a instanceof PressedAction) {
        PressedCheckBoxMenuItem pcb = new PressedCheckBoxMenuItem( ( (
            PressedAction) a));
        if (a.getValue("dummy") != null && a.getValue("dummy").equals("true"))
          pcb.setVisible(false);
        a.putValue("myCheckBoxMenuItem", pcb);

        // Top-level items record this menu as the action's holder, while CustomJMenu records the
        // item itself.
        a.putValue("myholder",this);
        return this.add(pcb, pos);
      }
      else if (submenu == null) {
        JMenuItem smpl = new JMenuItem(a);
        
        if (a.getValue("dummy") != null && a.getValue("dummy").equals("true"))
          smpl.setVisible(false);
        
        a.putValue("myholder",this);
        return this.add(smpl, pos);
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
          if (a.getValue("dummy") != null && a.getValue("dummy").equals("true"))
            pcb.setVisible(false);
          a.putValue("myCheckBoxMenuItem", pcb);

          a.putValue("myholder",pcb);
          return this.add(pcb, pos);
        }
        else if (submenu == null) {
          JMenuItem smpl = new JMenuItem(a);
          
          if (a.getValue("dummy") != null && a.getValue("dummy").equals("true"))
            smpl.setVisible(false);
          
          a.putValue("myholder",smpl);
          return this.add(smpl, pos);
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
