/*
 * Swing action that saves the report of the selected template frame through the metamodel manager.
 * It looks up the stored report value by the report id, then either creates a new XML record and
 * links its id to the report value, or overwrites the data of the existing XML record, and finally
 * marks the undo manager as saved.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.report.Report;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public class TemplateSaveRmiAction
  extends AbstractAction {
  

    public TemplateSaveRmiAction() {
        }
    
    public void actionPerformed(ActionEvent event) {    	
      Logger log = Log.getLogger(this);
      log.log(Level.FINER,"ENTRY");

      // The cast assumes that the selected frame is a ReportTemplateDialog; when no frame is
      // selected, the action disables itself and returns without saving.
      ReportTemplateDialog frame = (ReportTemplateDialog)ReportApplet.getInstance().getSelectedFrame();
      if(frame==null){
        setEnabled(false);
        return;
      }

      Report report = frame.getReport();
      MetaModelManager manager;
      try {
        manager = ReportApplet.getInstance().getClientManagerFactory()
            .getManager(null);

        ReportValue rv = ReportValue.getReport(report.getReportId(), manager);
        XmlValue xmlValue = rv.getXmlValue();

        if (xmlValue == null) {
          // no stored XML yet: create it and link it to the report
          Object id = manager.create(new XmlValue(rv.getName(), ClobType.Report,
                                                report.getReportXml()));
          // The XML record is created first so that the report value is linked to the id returned
          // by the manager before the report value itself is updated.
          rv.setXmlId(id);
          manager.update(rv);
        }
        else {
          xmlValue.setXmlData(report.getReportXml());
          manager.update(xmlValue);
        }
        // This is reached only when every manager call has succeeded, so any exception leaves the
        // undo manager's saved state as it was.
        report.getModel().getUndoManager().saved();
      }
      catch (Exception e) {
        // Failures are only shown in the exception dialog and not rethrown; the report stays
        // unsaved.
        ReportApplet.getInstance().getExDialog().work(e);
      }
      log.log(Level.FINER,"RETURN");
  }
}
