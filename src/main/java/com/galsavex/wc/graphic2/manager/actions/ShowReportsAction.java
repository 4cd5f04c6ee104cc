/*
 * Shows the reports for the map's active layer in a selection form and runs the one chosen. The
 * list puts the common reports before the layer's own reports. The first selected entry runs
 * against the active layer, with the form's for-all flag.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.swing.dialog.SelectForAllForm;
import com.galsavex.wc.swing.procedure.ReportList;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class ShowReportsAction extends AbstractReportAction {

  public void action(ActionEvent p) {
	  MMap map = Graph.it().getCPane().getMMap();
	  // The list is looked up by the absolute layer id, so an id and its negation give the same
	  // list.
	  ReportList reportsList = map.getReportList(Math.abs(map.getActiveLayer().getId()));

      List rep = new ArrayList(reportsList.getCommonReports());
      rep.addAll(reportsList.getReports());

      SelectForAllForm reportsForm = Graph.it().getReportsForm();

      MetaObject[] reports = reportsForm.work(rep,
	                                          "Список отчетов",
			                                   0, false);
      if(reports != null) { //null значит, на форме выбора была нажата кнопка отмены
    	  // Only the first selected report is run, even if the form returns several.
    	  execReport((ReportValue) reports[0], reportsForm.getForAll(), map.getActiveLayer());
      }
  }
  
  /**
   * Only passes its arguments on to the parent implementation.
   */
  @Override
  protected void execReport(ReportValue report, boolean forAll,
		  ClientLayerValue layer) {
	  super.execReport(report, forAll, layer);
  }
}
