/*
 * Switches the current panel to selecting mode 370, runs the select action, then sets the
 * circle-selection cursor and the status hint icon.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class SelectByCircleAction extends PressedAction
{
    public void actionPerformed(ActionEvent e)
    {
        if (!Graph.it().is(false))
            return;
        if (Graph.it().showChangeModeWarning())
            return;

        GraphicPanel gp = Graph.it().getCPane();
        gp.setSelectingMode(370);
        Graph.it().getSelectPlainAction().actionPerformed(e);
        gp.setCursor(Graph.it().getGraphCursor().getCursor("select_by_circle_cursor", 6, 6));
        // The hint icon is this action's own SMALL_ICON value, and setHint refreshes the hint with
        // it.
        gp.statusHintIcon = (Icon) getValue(SMALL_ICON);
        gp.setHint();
    }
}
