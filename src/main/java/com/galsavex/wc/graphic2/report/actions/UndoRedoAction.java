/*
 * Applies undo and redo for graphic editing operations by switching on the operation's code. The
 * stored data goes to the static undo or redo of the matching command class: edit, script
 * decimation, remove or create. Undo always passes the operation's undo data and redo its redo
 * data, and any other code is ignored.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.report.actions.command.ChangeObjectCommand;
import com.galsavex.wc.graphic2.report.actions.command.CreateObjectCommand;
import com.galsavex.wc.graphic2.report.actions.command.RemoveObjectCommand;
import com.galsavex.wc.graphic2.report.actions.command.ScriptDecimationCommand;
import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.report.element.UndoOp;

public class UndoRedoAction {
    
    AbstractSpecificRGP rgp;
    
    public void setPanel(AbstractSpecificRGP rgp) {
        this.rgp = rgp;
    }
    
    public void undo(UndoOp op) {
        // Switching on the enum code throws NullPointerException if getCode returns null.
        switch (op.getCode()) {
            case GraphicEditFeature:
                ChangeObjectCommand.undo(op.getUndoData());
                break;
            case GraphicScriptDecimation:
                ScriptDecimationCommand.undo(op.getUndoData());
                break;
            case GraphicRemoveFeature:
                RemoveObjectCommand.undo(op.getUndoData());
                break;
            case GraphicCreateFeature:
                CreateObjectCommand.undo(op.getUndoData());
                break;
            default:
                break;
        }
    }
    
    public void redo(UndoOp op) {
        // Same dispatch as undo, but each command receives the redo data.
        switch (op.getCode()) {
            case GraphicEditFeature:
                ChangeObjectCommand.redo(op.getRedoData());
                break;
            case GraphicScriptDecimation:
                ScriptDecimationCommand.redo(op.getRedoData());
                break;
            case GraphicRemoveFeature:
                RemoveObjectCommand.redo(op.getRedoData());
                break;
            case GraphicCreateFeature:
                CreateObjectCommand.redo(op.getRedoData());
                break;
            default:
                break;
        }        
    }

}
