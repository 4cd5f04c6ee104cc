/*
 * Builds the edit popup menu for a Graph manager as one group with a null title and seven action
 * packs. Each pack is fetched by ActionGetter from a resource key and a number, and
 * "graph.res.none22" is passed as the final constructor argument. destroyMe clears the Graph's
 * editPopupMenu field.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.actions.ActionGetter;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.custompopup.CustomPopupMenu;

public class EditPopupMenu extends CustomPopupMenu
  {
  public EditPopupMenu(Graph manager)
    {
    super(new Object[]
          {new String[]
          {
          null
          }
          ,
          new ActionPack[][]
          {
          {
          ActionGetter.getSpecificActions(manager, "graph.res.none21", 16), // 0
          ActionGetter.getSpecificActions(manager, "graph.res.none22", 0), // 1
          ActionGetter.getSpecificActions(manager, "graph.res.none20", 9), // 2
          ActionGetter.getSpecificActions(manager, "graph.res.none18", 23), // 3
          ActionGetter.getSpecificActions(manager, "graph.res.none3", 14), // 4
          ActionGetter.getSpecificActions(manager, "graph.res.none2", 18), // 5
          ActionGetter.getSpecificActions(manager, "graph.res.object_surgery_operations", 15)}}}, "graph.res.none22");
    }

  /**
   * Nulls the editPopupMenu field on the Graph returned by Graph.it(), so that field no longer
   * refers to this menu.
   */
  protected void destroyMe()
    {
    Graph.it().editPopupMenu = null;
    }
  }
