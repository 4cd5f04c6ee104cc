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
     public FEToolbar(FEKernel apk) {
         super(getActionCluster(apk), "FEToolBar", SwingConstants.HORIZONTAL);
     }

    /**
     * This is static because it runs as the argument to super, before the toolbar instance exists.
     * The array order is the button order on the toolbar.
     */
    public static ActionPackCluster getActionCluster(FEKernel apk) {
        AbstractAction[] actions = { apk.getActionController().
                                     getSaveAction(),
                                     apk.getActionController().
                                     getUndoAction(),
                                     apk.getActionController().
                                     getRedoAction(),
                                     apk.getActionController().
                                     getDeleteAction(),
                                     apk.getActionController().
                                     getParamsAction(),
                                     apk.getActionController().
                                     getSelectAction(),
                                     apk.getActionController().
                                     getLabelAction(),
                                     apk.getActionController().
                                     getTextFieldAction(),
                                     apk.getActionController().
                                     getTextAreaAction(),
                                     apk.getActionController().
                                     getComboBoxAction(),
                                     apk.getActionController().
                                     getCheckBoxAction(),
                                     apk.getActionController().
                                     getButtonAction(),
                                     apk.getActionController().
                                     getTabAction(),
                                     apk.getActionController().
                                     getPanelAction(),
                                     apk.getActionController().
                                     getAttachToGridAction(),
                                     apk.getActionController().
                                     getResizeToGridAction(),
                                     apk.getActionController().
                                     getExitAction()
        };
        ActionPack[] packs = new ActionPack[] {
          new ActionPack(actions, false, "Main", new int[] {4}, "MainPack")
        };
        // Each call marks the select action pressed again, so select shows pressed right after a
        // toolbar is built.
        apk.getActionController().getSelectAction().setPressed(true);
        
        return new ActionPackCluster("FECluster",
                                                           (Object[][]) null,
                                                           packs);
      }
}
