/*
 * Swing menu action tied to one numbered bookmark slot. Invoking it asks for a name, records the
 * bookmark on the panel's map and writes the serialized bookmark list into the panel parameters.
 * It then points the panel's create-bookmark button at the first empty slot and announces the slot
 * and name as a create_bookmark property change. Its check-box menu item shows whether the last
 * prompt was confirmed.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.model.change.PropertyAction;
import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.graphicmodel.Bookmark;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class CreateBookmarkAction extends PropertyAction {

    private AbstractSpecificRGP rgp;

    /**
     * Zero-based slot index; labels and the suggested name show it as num + 1.
     */
    private int num;

    /**
     * Last confirmed name, or null. A cancelled dialog also stores null here, so the next prompt
     * falls back to the timestamp suggestion.
     */
    private String name;

    /**
     * The menu item is built on this action, so it shows the NAME value this action sets.
     */
    private JCheckBoxMenuItem view;

    /**
     * @param num -- номер закладки; горячая клавиша назначается только для номеров от 0 до 8
     */
    public CreateBookmarkAction(AbstractSpecificRGP rgp, int num,String[] properties) {
        super(properties,rgp.getChangeCenter());

        this.rgp = rgp;
        this.num = num;
        view = new JCheckBoxMenuItem(this);

        // Slot 0 gets Ctrl+1 and slot 8 gets Ctrl+9; slot 9 would yield ':' from '1' + 9, which is
        // why the range stops at 8.
        if (num < 9) {
            this.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke((char) ((int) '1' + num), KeyEvent.CTRL_MASK));
        }
        this.putValue(AbstractAction.SHORT_DESCRIPTION, LocaleResources.getString("menu.set_bookmark"));
        this.putValue(AbstractAction.NAME, (num + 1) + ": " + LocaleResources.getString("empty"));
    }

    public void actionPerformed(ActionEvent e) {
        if (name == null) {
            // The first suggestion is the slot number plus the current time as
            // day.month-hour:minute:second; the event source must be a Component for the owner
            // frame lookup.
            name = JOptionPane.showInputDialog(JOptionPane.getFrameForComponent((Component) e.getSource()), LocaleResources.getString("bookmark.set_name"), (num + 1) + ": " + new SimpleDateFormat("dd.MM-HH:mm:ss", Locale.getDefault()).format(new Date()));
        } else {
            name = JOptionPane.showInputDialog(JOptionPane.getFrameForComponent((Component) e.getSource()), LocaleResources.getString("bookmark.set_name"), name);
        }
        if (name != null) {
            this.putValue(AbstractAction.NAME, name);
            // Listeners of create_bookmark receive a two-element list: the Integer slot index,
            // then the name.
            ArrayList array = new ArrayList(2);
            array.add(new Integer(num));
            array.add(name);
            rgp.getChangeCenter().firePropertyChange("create_bookmark", null, array);
            rgp.getMap().createBookmark(name, num);
            // Serialized after createBookmark, so the stored string already contains the new
            // entry.
            rgp.getRGPParams().setBookmarks(Bookmark.bookmarksToString(rgp.getMap().getBookmarks()));

            List bookmarks = rgp.getMap().getBookmarks();
            // If no bookmark is empty, the loop ends with i equal to the list size, and that value
            // is passed on.
            int i = 0;
            for (i = 0; i < bookmarks.size(); i++) {
                if (((Bookmark) bookmarks.get(i)).isEmpty()) {
                    break;
                }
            }
            rgp.setCreateBButtonAction(i);

            view.setState(true);
        } else {
            view.setState(false);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {

    }

    public JCheckBoxMenuItem getView() {
        return view;
    }
}
