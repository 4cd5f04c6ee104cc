/*
 * Toggles a dialog that holds the creating panel, building the panel, its tabbed pane and the
 * dialog on first use and registering the panel in panelsBases by its type.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.CreatingPanel;
import com.galsavex.wc.graphic2.manager.visual.PHDialog;
import com.galsavex.wc.graphic2.manager.visual.PHTabbedPane;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

@SuppressWarnings("serial")
public class ShowCreatingPanelAction extends PressedAction {
    /**
     * Set only in the call that creates Graph.it().creatingPanel.
     */
    PHDialog creatingDialog = null;

    public void actionPerformed(ActionEvent e) {
    	if(Graph.it().creatingPanel==null) {
		    Graph.it().creatingPanel = new CreatingPanel();
		    Graph.it().panelsBases.put(Graph.it().creatingPanel.getType(), Graph.it().creatingPanel);
		    PHTabbedPane tp = PHTabbedPane.getInstance(Graph.it().creatingPanel);
		    Graph.it().creatingPanel.setPHTabbedPane(tp);
		    creatingDialog = PHDialog.getInstance(Graph.it().frame, "CreatingPanel", tp);
	    	// The close button goes through Graph.it().getShowCreatingPanelAction(), so closing
	    	// the dialog runs the same visibility toggle.
	    	creatingDialog.getCloseButton().addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e){
	    			Graph.it().getShowCreatingPanelAction().actionPerformed(e);
	    		}
	    	});
    	}
        // Visibility and pressed state are both set from the previous visibility.
        boolean showFlag = creatingDialog.isVisible();
        creatingDialog.setVisible(!showFlag);
        setPressed(!showFlag);
    }
}
