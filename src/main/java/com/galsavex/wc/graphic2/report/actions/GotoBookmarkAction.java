/*
 * Menu action bound to one bookmark slot. When triggered, it asks the map to jump to that slot and
 * picks the next non-empty slot after it for the panel's goto button. It then ticks its check-box
 * menu item and repaints. It also listens for change-center property events, and on a
 * "create_bookmark" event naming its slot it takes the bookmark's name as its menu text.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.model.change.PropertyAction;
import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.Bookmark;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

public class GotoBookmarkAction extends PropertyAction {
   private AbstractSpecificRGP rgp;
   private JCheckBoxMenuItem view;
   /**
    * Zero-based bookmark slot this action jumps to; it also chooses the Shift+digit shortcut.
    */
   private int num;

   public GotoBookmarkAction(AbstractSpecificRGP rgp, int num, String []properties) {
      super(properties, rgp.getChangeCenter());
      this.rgp = rgp;
      this.num = num;
      view = new JCheckBoxMenuItem(this);
      // Only slots 0 to 8 get a shortcut, mapping to Shift+1 through Shift+9; for example, slot 2
      // gets Shift+3.
      if (num < 9) putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_1 + num, ActionEvent.SHIFT_MASK));
      putValue(AbstractAction.SHORT_DESCRIPTION, LocaleResources.getString("menu.goto_bookmark"));
      // The menu text starts as the localized "empty" label until a create_bookmark event for this
      // slot supplies a name.
      putValue(AbstractAction.NAME, LocaleResources.getString("empty"));
   }
              
   public void actionPerformed(ActionEvent be) {
      // Does nothing unless the map reports isCreateBookmark as true.
      if (!rgp.getMap().isCreateBookmark()) {
         return;
      }
      rgp.getMap().gotoBookmark(num);
      List<Bookmark> bookmarks = rgp.getMap().getBookmarks();
      
      // find the next non-empty bookmark, wrapping around to the start
      int i = num + 1;
      // Starting one past num, any index at or beyond the list size wraps to 0, and the loop stops
      // at the first non-empty bookmark or on coming back to num. With five slots, num 3 and only
      // slot 1 filled, it checks 4, wraps to 0, then stops at 1.
      for (; ; i++) {
         if (i == num) {
            break;
         }
         if (i >= bookmarks.size()) {
            i = 0;
         }
         if (!bookmarks.get(i).isEmpty()) {
            break;
         } 
      }
      rgp.setGotoBButtonAction(i);
      
      view.setState(true);
      rgp.paint(3);
   }
   
   public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName() == "create_bookmark") {
         // The new value is read as a list holding the slot index as an Integer first and the
         // display name second.
         ArrayList list = (ArrayList) evt.getNewValue();
         if (((Integer)list.get(0)).intValue() == num) 
         {
            putValue(AbstractAction.NAME, list.get(1));
            view.setState(true);
         }
      }
      if (evt.getPropertyName() == "goto_bookmark") {

      }
   }  
   
   public JCheckBoxMenuItem getView() {
      return view;
   }
}
