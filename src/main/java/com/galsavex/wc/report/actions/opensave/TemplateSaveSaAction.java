/*
 * Swing action that writes the report model of the selected template frame to a local file named
 * from the report id and name. When the report has no file yet, it hands the event to the supplied
 * save-as action instead. After a successful write it marks the undo manager as saved.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.Report;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class TemplateSaveSaAction
  extends AbstractAction {

  private Action saveAsAction;

  /**
   * @param saveAsAction - action executed when the report has no file yet.
   */
  public TemplateSaveSaAction(Action saveAsAction) {
    this.saveAsAction = saveAsAction;
  }
    
  public void actionPerformed(ActionEvent event) {
    Logger log = Log.getLogger(this);
    log.log(Level.FINER, "ENTRY");

    ReportTemplateDialog frame = (ReportTemplateDialog) ReportApplet.getInstance().
        getSelectedFrame();
    // When no frame is selected, the action disables itself and returns without saving.
    if (frame == null) {
      setEnabled(false);
      return;
    }
    Report report = frame.getReport();

    // A report with no file goes to the save-as action, and this method does not write anything
    // itself.
    if (report.getReportFile() == null) {
      //try to save as
      saveAsAction.actionPerformed(event);
      return;
    }

    try {
      XMLParser parser = new XMLParser();
      parser.writeTemplate(report.getModel(), TemplateSaCommons.getFileName(report.getReportId(), report.getReportName()));
      // This is skipped when writeTemplate throws a ReportException, which leaves the report
      // unsaved; the error is then shown in the exception dialog.
      report.getModel().getUndoManager().saved();
    }
    catch (ReportException e) {
      ReportApplet.getInstance().getExDialog().work(e);
    }
    

    log.log(Level.FINER, "RETURN");
  }
}
