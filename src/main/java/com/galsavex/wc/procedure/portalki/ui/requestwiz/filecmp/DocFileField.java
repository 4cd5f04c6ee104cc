package com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp;

import com.galsavex.wc.swing.component.MorePanel;

/**
 * Поле для одного файла с дополнительной информацией.
 * 
 */
public class DocFileField extends MorePanel {
    
    public DocFileField() {
        super(true, false, MORE_ICON);
    }
    
    /**
     * The inherited action is overridden with an empty body.
     */
    protected void action() {
        
    }
    
}
