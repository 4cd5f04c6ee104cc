/*
 * Deletes the current page of the selected print preview, but only if no page element overlaps it.
 * Otherwise an error dialog refuses the removal. Any other frame disables the action.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.PrintPageModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

public class RemovePageAction extends AbstractAction {

    public void actionPerformed(ActionEvent ae) {
        JInternalFrame selected = ReportApplet.getInstance().getSelectedFrame();
        if (selected instanceof PrintDialog) {
            PrintDialog pview = (PrintDialog) selected;
            PrintPageModel model = pview.getModel();

            PrintPageModel.PagesModel pagesModel = model.getPages();
            // The page spans from its own offset to the offset of the following page number. For
            // example, offsets 0 and 1000 give the range checked below.
            double pageY0 = pagesModel.getPageOffset(pagesModel.getCurrentPageNumber());
            double pageY1 = pagesModel.getPageOffset(pagesModel.getCurrentPageNumber() + 1);
            for (int i = 0; i < pagesModel.getElementCount(); i++) {
                Element elem = pagesModel.getElement(i);
                // An element blocks removal if its bottom reaches pageY0 and its top lies above
                // pageY1. An element whose bottom sits exactly on the top border also blocks.
                if (elem.getY() + elem.getHeight() >= pageY0 && elem.getY() < pageY1) {
                    JOptionPane.showMessageDialog(pview, "Нельзя удалить страницу, на которой есть поля", "Ошибка", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            model.removePage(pagesModel.getCurrentPageNumber());
        } else {
            setEnabled(false);
        }
    }
}
