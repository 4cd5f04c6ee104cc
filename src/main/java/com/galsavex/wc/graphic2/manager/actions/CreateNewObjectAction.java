/*
 * Puts the current graphic panel into new-object creation. action refuses to start while
 * NewObjKeeper still holds an active object; otherwise it sets the cursor and status hint,
 * switches to editing mode 378, clears the map's active object and selection, redraws, and fires
 * property changes around the switch. change listens for a few event kinds and recomputes whether
 * the action is enabled and whether it shows as switched, from the panel's map, the active layer's
 * rights and the abris window.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class CreateNewObjectAction extends GraphPressedAction {
  
  public void action(ActionEvent e) {
    if (Graph.it().is(false)) {
      // An object still held by the keeper means editing is unfinished elsewhere, so the user gets
      // a warning and nothing changes.
      if (Graph.it().newObjKeeper.getActiveObject() != null) {
        JOptionPane.showMessageDialog(Graph.it().frame, "Для выполнения операции необходимо \r\nзавершить редактирование в других окнах", "Внимание!", JOptionPane.WARNING_MESSAGE);
        return;
      }
      GraphicPanel cPane = Graph.it().getCPane();
      // устанавливаем курсор
      cPane.setCursor(Graph.it().getGraphCursor().getCursor("14035a700a677a0c", 1, 4));
      cPane.statusHintIcon = (Icon) this.getValue("SmallIcon");
      cPane.setHint();
      // генерируем изменение карты
      Graph.it().getPCS().firePropertyChange("2a0f4820317b3d92", cPane.getMMap(), cPane);
      // переключаем режим
      cPane.setEditingMode(378);
      cPane.needSuper = true;
      // Both the keeper and the map drop their active object, so creation starts with nothing
      // selected.
      NewObjKeeper.setActiveObject(null, cPane.getMMap(), -1);
      cPane.getMMap().setActiveObject(null);
      cPane.getMMap().clearSelection(true);
      cPane.draw(9);
      Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", cPane.getMMap(), null);
    }
    
    
  }

  public void change(GraphEvent ev) {
    if (ev.getId() == "7c67e291da1ba09" ||
        ev.getSig("36ae8fa2650b88c0") ||
        ev.getSig("67fd15e994f49883")||
        ev.getId() == "1726e363ec67dcb8") {
      if (Graph.it().getCPane() != null) {
        // Events about another map are ignored, so the action's state reflects only the panel's
        // own map.
        if (ev.getOld() != Graph.it().getCPane().getMMap()) {
          return;
        }
      }
      boolean flag;
      flag = Graph.it().is(false) && ev.getOld() == Graph.it().getCPane().getMMap() && !Graph.it().is(true) && Graph.it().getCPane().getMMap().getActiveLayer().canCreate() && Graph.it().getCPane().getMMap().canCreateInCurrentCRS();
      if (flag && Graph.it().abris != null) {
        flag = !Graph.it().abris.isVisible();
      }
      setIsOn(flag);
      setIsSwitched(Graph.it().is(true) && !Graph.it().getMainEditAction().isPressed());
    }
    
  }

}
