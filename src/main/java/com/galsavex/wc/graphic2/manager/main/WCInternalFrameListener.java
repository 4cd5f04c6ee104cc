/*
 * Keeps the shared Graph state in step with one graphic frame's lifecycle. Activation makes the
 * frame the active window, points the layer manager and toolbar combo at its map, and fires a
 * property change named by the frame's version; deactivation undoes this. Closing is routed to
 * WCInFrameCloser, and iconifying or restoring clears the panel's key bit set.
 */
package com.galsavex.wc.graphic2.manager.main;

import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class WCInternalFrameListener implements InternalFrameListener {
    private final WCInternalFrame wcInFrame;
    private final GraphicPanel gp;

    WCInternalFrameListener(WCInternalFrame wcInFrame, GraphicPanel graphicPanel) {
        this.wcInFrame = wcInFrame;
        this.gp = graphicPanel;
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        WCInFrameCloser.theInternalFrameClosing(e);
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        // A repeat activation of the frame already marked active only refocuses it; the full setup
        // runs on first activation and after deactivation has cleared activeWindow.
        if (Graph.it().getGen().activeWindow == wcInFrame && Graph.it().wasAlreadyShownActiveGP) {
            Graph.it().getGen().activeWindow.requestFocusInWindow();
            return;
        }
        Graph.it().wasAlreadyShownActiveGP = true;
        Graph.it().getGen().activeWindow = wcInFrame;
        Graph.it().getLayerManager().setMap(gp.getMMap());
        Graph.it().getGen().graphMngrToolBar.getLayersComboHolder().removeAll();
        Graph.it().getGen().graphMngrToolBar.getLayersComboHolder().add(
                Graph.it().getLayerManager().getLayersCombo());
        Graph.it().getLayerManager().getLayersCombo().repaint();
        // The old value is the map and the new value is the panel; the name is whatever version
        // the frame holds at this moment.
        Graph.it().getPCS().firePropertyChange(wcInFrame.version, this.gp.getMMap(), this.gp);
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent e) {
        Graph.saveCenterScale(gp.getMMap());
    }

    @Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
        GraphicPanel.clearKeyBitSet(gp);
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
        GraphicPanel.clearKeyBitSet(gp);
    }

    @Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
        // Only the frame recorded as active clears the shared state, so deactivating any other
        // frame leaves it alone.
        if (Graph.it().getGen().activeWindow != wcInFrame)
            return;

        windowDeactivated();
    }

    private void windowDeactivated() {
        Graph.it().getGen().activeWindow = null;
        Graph.it().getGen().graphMngrToolBar.getLayersComboHolder().removeAll();
        // The recomputed version becomes the property name fired when this frame is next
        // activated.
        wcInFrame.version = wcInFrame.versions[(Graph.it().getPCS().get(GraphConsts.id[1]) ? 1 : 0)][(Graph.it().getPCS().get(GraphConsts.id[2]) ? 1 : 0)][(Graph.it().getPCS().get(GraphConsts.id[3]) ? 1 : 0)];

        Graph.it().getPCS().firePropertyChange("67fd15e994f49883", this.gp.getMMap(), null);
        this.gp.mouseHandler.isClickCountOneHappened = false;
        Graph.saveCenterScale(gp.getMMap());
    }


}
