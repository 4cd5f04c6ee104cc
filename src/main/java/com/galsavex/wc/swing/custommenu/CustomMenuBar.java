/*
 * Holds one CustomMenu per ActionPackCluster, named after the cluster. The menus list mirrors the
 * menus on the bar, so add and remove skip duplicates and absent menus. hashMenus maps cluster
 * names to the menus built by buildMenuBar, for lookup by name.
 */
package com.galsavex.wc.swing.custommenu;

import com.galsavex.wc.swing.action.ActionPackCluster;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JMenuBar;

public class CustomMenuBar extends JMenuBar {
    private final CustomMenuBar me;
    private ArrayList menus = new ArrayList();
    private Hashtable hashMenus = new Hashtable(7);
    private String name = null;

    public CustomMenuBar(String name) {
        this.me = this;
        this.name = name;
    }

    public CustomMenuBar(ActionPackCluster[] aps, String name) {
        this.me = this;
        this.name = name;
        buildMenuBar(aps);
    }

    /**
     * Resets the bar and the list but keeps hashMenus, so earlier names stay mapped and a repeated
     * name is overwritten by the newer menu.
     */
    public void buildMenuBar(ActionPackCluster[] aps) {
        me.removeAll();
        menus.clear();

        for (int i = 0; i < aps.length; i++) {
            CustomMenu menu = new CustomMenu(aps[i], aps[i].getName());
            hashMenus.put(aps[i].getName(), menu);
            menus.add(menu);
            me.add(menu);
        }
    }

    public void removeMenu(CustomMenu menu) {
        if (menus.contains(menu)) {
            menus.remove(menu);
            me.remove(menu);
        }
    }

    /**
     * Menus added or removed through these methods are never entered in or dropped from hashMenus.
     */
    public void addMenu(CustomMenu menu) {
        if (!menus.contains(menu)) {
            menus.add(menu);
            me.add(menu);
        }
    }

    public void addMenu(int index, CustomMenu menu) {
        if (!menus.contains(menu)) {
            menus.add(index, menu);
            me.add(menu, index);
        }
    }

    /**
     * Returns null for an unknown or null name, since no key equals null.
     */
    public CustomMenu getMenuByName(String name) {
        for (Enumeration enumeration = hashMenus.keys(); enumeration.
             hasMoreElements(); ) {
            String testname = (String)enumeration.nextElement();
            if (testname.equals(name)) return (CustomMenu)hashMenus.get(name);
        }
        return null;
    }
}
