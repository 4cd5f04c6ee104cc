/*
 * Tears down a closing frame and its graphic panel. It detaches the scroll, wheel, focus, mouse
 * and key listeners, drops the status widgets, and, when this is the last frame on the desktop,
 * also clears the shared active-window and layer state. It then dispatches a custom frame event
 * and has the desktop manager close the frame. Finally it strips the remaining listeners, key
 * bindings and actions from both the frame and the panel. The frame creates it, and closeTheWindow
 * runs it before dispose.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.swing.WindowMenuBuilder;

import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class WCInFrameResourceRemover
{
  private final WCInternalFrame wcInFrame;
  private final GraphicPanel gp;

  WCInFrameResourceRemover(WCInternalFrame wcIFrame, GraphicPanel graphicPanel)
  {
    this.gp = graphicPanel;
    this.wcInFrame = wcIFrame;
  }

  void removeListenersJumbo()
  {
    Graph.it().requestFocus();
    this.wcInFrame.jsbv.removeAdjustmentListener(this.wcInFrame.sd);
    this.wcInFrame.jsbh.removeAdjustmentListener(this.wcInFrame.sd);
    this.wcInFrame.jsbh.removeMouseListener(this.wcInFrame.sd);
    this.wcInFrame.jsbv.removeMouseListener(this.wcInFrame.sd);
    this.wcInFrame.removeMouseWheelListener(this.wcInFrame.wa);
    this.gp.removeFocusListener(this.gp.focusAdapter);
    this.gp.removeMouseListener(this.gp.msModeRedir);
    this.gp.removeMouseMotionListener(this.gp.msModeRedir);
    this.gp.removeKeyListener(this.gp);

    // After this point the frame's scroll bars and status fields are null; nothing later in this
    // method reads them.
    this.gp.statusHintLbl = null;

    Graph.it().getPCS().removeDecipel(this.gp.decipel);

    // Decipels are removed while the StatusComponents is still reachable, since the reference is
    // dropped on the next line.
    this.wcInFrame.statusComponents.removeAllDecipels();
    this.wcInFrame.statusComponents = null;
    this.wcInFrame.statusPanel = null;
    this.wcInFrame.jsbv = null;
    this.wcInFrame.jsbh = null;

    // A count of 1 means this frame is the only one left, because closeFrame runs only further
    // down. The block resets shared state much as WCInternalFrameListener.windowDeactivated does,
    // and also clears the layer manager's map.
    if (Graph.it().getGen().desktopPane.getAllFrames().length == 1) {
      Graph.it().getGen().activeWindow = null;
      // as Graph.close does, so that the next window's first activation sets the mode bits again
      Graph.it().wasAlreadyShownActiveGP = false;
      Graph.it().getGen().graphMngrToolBar.getLayersComboHolder().removeAll();
      Graph.it().getGen().graphMngrToolBar.getLayersComboHolder().repaint();

      // Each of three PCS flags picks index 0 or 1 at one level of versions; the chosen string is
      // the property name fired on the next activation.
      this.wcInFrame.version = wcInFrame.versions[(Graph.it().getPCS().get(GraphConsts.id[1]) ? 1 : 0)][(Graph.it().getPCS().get(GraphConsts.id[2]) ? 1 : 0)][(Graph.it().getPCS().get(GraphConsts.id[3]) ? 1 : 0)];

      // The old value is this map and the new value is null, the same notice windowDeactivated
      // sends.
      Graph.it().getPCS().firePropertyChange("67fd15e994f49883", this.gp.getMMap(), null);

      this.gp.mouseHandler.isClickCountOneHappened = false;
      Graph.it().getLayerManager().setMap(null);
    }
    // The event with this custom id reaches the frame's listeners while they are all still
    // attached.
    this.wcInFrame.dispatchEvent(new InternalFrameEvent(this.wcInFrame, 25551));
    Graph.it().getGen().desktopPane.getDesktopManager().closeFrame(this.wcInFrame);
    ComponentListener[] componentListeners = this.wcInFrame.getComponentListeners();
    for (int i = 0; i < componentListeners.length; i++) {
      ComponentListener actionListener = componentListeners[i];
      this.wcInFrame.removeComponentListener(actionListener);
    }
    // WindowMenuBuilder listeners stay attached here; closeTheWindow removes every internal frame
    // listener after dispose.
    InternalFrameListener[] actionListeners = this.wcInFrame.getInternalFrameListeners();
    for (int i = 0; i < actionListeners.length; i++) {
      InternalFrameListener actionListener = actionListeners[i];
      if (!(actionListener instanceof WindowMenuBuilder)) {
        this.wcInFrame.removeInternalFrameListener(actionListener);
      }
    }
    MouseListener[] mouseListeners = this.wcInFrame.getMouseListeners();
    for (int i = 0; i < mouseListeners.length; i++) {
      MouseListener mouseListener = mouseListeners[i];
      this.wcInFrame.removeMouseListener(mouseListener);
    }
    MouseMotionListener[] mouseMotionListeners = this.wcInFrame.getMouseMotionListeners();
    for (int i = 0; i < mouseMotionListeners.length; i++) {
      MouseMotionListener mouseMotionListener = mouseMotionListeners[i];
      this.wcInFrame.removeMouseMotionListener(mouseMotionListener);
    }

    PropertyChangeListener[] propertyChangeListeners = this.wcInFrame.getPropertyChangeListeners();
    for (int i = 0; i < propertyChangeListeners.length; i++) {
      PropertyChangeListener propertyChangeListener = propertyChangeListeners[i];
      this.wcInFrame.removePropertyChangeListener(propertyChangeListener);
    }

    // Each keystroke's binding and the action it named are both removed.
    KeyStroke[] kss = this.wcInFrame.getRegisteredKeyStrokes();
    for (int i = 0; i < kss.length; i++) {
      // The bound action key must be read before the binding is removed, because it is the only
      // link to the action map entry.
      Object action = this.wcInFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(kss[i]);
      this.wcInFrame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(kss[i]);
      this.wcInFrame.getRootPane().getActionMap().remove(action);
    }

    propertyChangeListeners = this.gp.getPropertyChangeListeners();
    for (int i = 0; i < propertyChangeListeners.length; i++) {
      PropertyChangeListener propertyChangeListener = propertyChangeListeners[i];
      this.gp.removePropertyChangeListener(propertyChangeListener);
    }

    // The panel's root pane is the one of the internal frame that holds it, so these removals act
    // on the frame's maps.
    kss = this.gp.getRegisteredKeyStrokes();
    for (int i = 0; i < kss.length; i++) {
      Object action = this.gp.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(kss[i]);
      this.gp.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(kss[i]);
      this.gp.getRootPane().getActionMap().remove(action);
    }

    // The panel's keystrokes are also unbound from the ancestor-of-focused-component map.
    for (int i = 0; i < kss.length; i++) {
      Object action = this.gp.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(kss[i]);
      this.gp.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).remove(kss[i]);
      this.gp.getRootPane().getActionMap().remove(action);
    }
  }
}
