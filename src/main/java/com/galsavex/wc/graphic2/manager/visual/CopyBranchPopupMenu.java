/*
 * Builds the popup shown while copying a branch: a single group with the finish-copy,
 * invert-direction and cancel actions from the shared action set, a null header, and the name
 * "CopyBranchPopupMenu".
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.custompopup.CustomPopupMenu;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

public class CopyBranchPopupMenu extends CustomPopupMenu {

    public CopyBranchPopupMenu(Graph g) {
        super(new Object[]{
                new String[]{null}, /* header */
                new ActionPack[][]{ /* menu */
                        {
                                new ActionPack(new AbstractAction[]{
                                        g.getGen().allActions.getFinishBranchCopyAction(),
                                        g.getGen().allActions.getInvertBranchDirectionAction(),
                                        g.getGen().allActions.getFinishUpCancelAction(),
                                },
                                        false, "copy_branch", new int[]{3},
                                        "copy_branch")}
                }
        }, "CopyBranchPopupMenu");
    }

    /**
     * Key listener that prints a trace line when created and on every key press; Escape hides the
     * application's finishUpPopupMenu and consumes the event so no other listener handles it.
     */
    private class MyKey extends KeyAdapter {
        MyKey() {
            System.out.print("CustomPopupMenu$MyKey.MyKey : created : ");
        }

        public void keyPressed(KeyEvent e) {
            System.out.print("CustomPopupMenu$MyKey.keyPressed : keyPressed : " + e);
            switch (e.getKeyCode()) {
                case KeyEvent.VK_ESCAPE:
                    Graph.it().finishUpPopupMenu.setVisible(false);
                    e.consume();
            }
        }
    }

}
