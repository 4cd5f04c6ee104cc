/*
 * Placeholder action that only shows a not-implemented message over the applet frame.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.ReportApplet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Действие выгрузки шаблона отчета через RMI (не реализовано)
 */
public class TemplateSaveAsRmiAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(ReportApplet.getInstance().getFrame(), "Не реализовано");
    }
}
