package com.galsavex.wc.graphic2.manager.main;

import java.awt.event.MouseEvent;

/**
 * <p>Description: A Page Moving class </p>
 */

class PageMove {
  private GraphicPanel gp;
  /**
   * Both mouse handlers leave the panel and the event untouched.
   */
  PageMove(GraphicPanel gp) {
    this.gp = gp;
  }
  public void theMouseDragged(MouseEvent e){

  }
  public void theMouseMoved(MouseEvent e){

  }
}
