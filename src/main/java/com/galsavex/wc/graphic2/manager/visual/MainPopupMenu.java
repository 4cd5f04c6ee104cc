/*
 * Builds a popup menu from the action packs of gr.getGen().graphMngrToolBar, which are passed to
 * CustomPopupMenu as one array next to a single null string.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.custompopup.CustomPopupMenu;

public class MainPopupMenu extends CustomPopupMenu {
  public MainPopupMenu(Graph gr) {
    super(new Object[] { new String[] { null },
        new ActionPack[][] { gr.getGen().graphMngrToolBar.getActnPacks() } },
        "graph.res.none22");
  }
}
