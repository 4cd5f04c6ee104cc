/*
 * Treats a value as correct exactly when the wrapped DocFileCmp reports itself correct. The value
 * passed in is ignored, and no error message is supplied.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileCmp;
import com.galsavex.wc.swing.component.listener.correct.AbstractCorrectListener;

import org.jetbrains.annotations.Nullable;

public class DocFileCmpCorrectListener extends AbstractCorrectListener {

    private DocFileCmp docFileCmp;

    public DocFileCmpCorrectListener(DocFileCmp docFileCmp) {
        this.docFileCmp = docFileCmp;
    }

    @Override
    public String getIncorrectMessage() {
        return null;
    }

    @Override
    public boolean isCorrect(@Nullable Object value) {
        return docFileCmp.isCorrect();
    }
}
