/*
 * Prints a fixed marker and the current object's coordinate index to standard output.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SpecialTestAction extends AbstractAction {
  public void actionPerformed(ActionEvent e) {
    // print adds no line break, so both messages run together on one line.
    System.out.print("specialTestAction occured");
    System.out.print("Graph.it().commonPnlState.grPanel.coordIx: " + Graph.it().getCPane().getCurGraphObj().getGOState().getCoordIx());
  }
}
