/*
 * Builds the form editor's horizontal toolbar from seventeen actions fetched from the kernel's
 * action controller. The actions go into one pack, the pack into a cluster, and the cluster is
 * handed to the superclass constructor. Building the cluster also marks the select action pressed,
 * so it changes shared action state, not only this toolbar.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;

import javax.swing.AbstractAction;
import javax.swing.SwingConstants;

/**
 * Toolbar built from the same action objects as the menu bar, so both show the same state.
 */
public class FEToolbar extends CustomToolBar{
     /**
      * The kernel must already hold its action controller, because the cluster is built from it
      * before the superclass constructor runs.
      */
     public FEToolbar(FEKernel kernel) {
         super(getActionCluster(kernel), "FEToolBar", SwingConstants.HORIZONTAL);
     }

    /**
     * This is static because it runs as the argument to super, before the toolbar instance exists.
     * The array order is the button order on the toolbar.
     */
    public static ActionPackCluster getActionCluster(FEKernel kernel) {
        // Save comes first and exit last. The mode actions, from select to panel, sit between
        // params and the grid actions, in the same order as the Mode menu.
        AbstractAction[] actions = { kernel.getActionController().
                                     getSaveAction(),
                                     kernel.getActionController().
                                     getUndoAction(),
                                     kernel.getActionController().
                                     getRedoAction(),
                                     kernel.getActionController().
                                     getDeleteAction(),
                                     kernel.getActionController().
                                     getParamsAction(),
                                     kernel.getActionController().
                                     getSelectAction(),
                                     kernel.getActionController().
                                     getLabelAction(),
                                     kernel.getActionController().
                                     getTextFieldAction(),
                                     kernel.getActionController().
                                     getTextAreaAction(),
                                     kernel.getActionController().
                                     getComboBoxAction(),
                                     kernel.getActionController().
                                     getCheckBoxAction(),
                                     kernel.getActionController().
                                     getButtonAction(),
                                     kernel.getActionController().
                                     getTabAction(),
                                     kernel.getActionController().
                                     getPanelAction(),
                                     kernel.getActionController().
                                     getAttachToGridAction(),
                                     kernel.getActionController().
                                     getResizeToGridAction(),
                                     kernel.getActionController().
                                     getExitAction()
        };
        // A single pack holds every action, so the cluster has just this one group.
        ActionPack[] packs = new ActionPack[] {
          new ActionPack(actions, false, "Main", new int[] {4}, "MainPack")
        };
        // Each call marks the select action pressed again, so select shows pressed right after a
        // toolbar is built.
        kernel.getActionController().getSelectAction().setPressed(true);
        
        // The cast gives the null argument the static type Object[][], so the call is typed
        // against that parameter, with the packs passed last.
        return new ActionPackCluster("FECluster",
                                                           (Object[][]) null,
                                                           packs);
      }
}
