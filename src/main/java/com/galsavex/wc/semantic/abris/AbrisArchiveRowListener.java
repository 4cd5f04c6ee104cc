/*
 * Opens or refreshes the archive abris for the fact row selected in the current fact view.
 * processAbris reads the selected row's primary key and queries the fact source for every row with
 * that key. From those rows it collects the distinct non-zero graphic object ids and passes them
 * to an AbrisArchiveWorker that showAbris creates lazily. stateChanged repeats this only while the
 * window is shown, and dispose drops the worker so the next showAbris builds a new one.
 */
package com.galsavex.wc.semantic.abris;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactModel;
import com.galsavex.wc.util.collections.DataIterator;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

public class AbrisArchiveRowListener {
  private AbrisArchiveWorker abris;

  public void showAbris() {
    if (abris == null) {
      abris = new AbrisArchiveWorker();
    }
    processAbris();
  }

  public boolean isWorking() {
    return abris != null && abris.isWorking();
  }

  public void dispose() {
    if (abris != null) {
      abris.dispose();
    }
    abris = null;
  }

  public void stateChanged() {
    if (isWorking()) {
      processAbris();
    }
  }

  public void close() {
    if (isWorking()) {
      abris.close();
    }
  }

  /**
   * Returns silently when there is no current facade, no graph or key attribute, or no selected
   * row.
   */
  private void processAbris() {
    FactInternalFacade fif = Kernel.getInstance().getCurrentInternalFacade();
    if(fif == null) {
      return;
    }

    FactModel model = fif.getFactModel();
    Object graphFdaId = fif.getGraphFdaId();
    Object tableFdaId = model.getPkFactDscrAttrId();

    if(graphFdaId == null || tableFdaId == null) {
      return;
    }

    int n = fif.getFactMediator().getFactTable().getSelectedRow();
    if (n == -1) {
      return;
    }

    Object bankId = fif.getBankId();
    int modelId = fif.getModelId();
    // The key value of the selected row is used to find all rows that share it, which may link
    // several graphic objects.
    Object id = model.getFact(n).getFactAttrValue(tableFdaId);

    // идентификаторы графических объектов выбранной записи
    Set<Object> objs = new LinkedHashSet<Object> ();
    FactSourceInterface fs;
    try {
      fs = Kernel.getInstance().getSessionInstance().getFactSourceRemote(bankId, fif.getFactDscr().
            getId());
    } catch (CreateException ex1) {
      Kernel.getInstance().showError(ex1);
      return;
    }

    // The query reads only the graph attribute, filtered by the key being equal to the selected
    // row's value; the key attribute id must be an Integer.
    AddSqlValue asv = new AddSqlValue();
    asv.addFactDscrAttrId(graphFdaId);
    asv.addWherePartAnd(new WherePartCondition(
        (Integer) tableFdaId, WherePartTypes.EQUAL, id));

    try {
      fs.readFacts(asv, CalcRecordsCount.None, true);
      for (Iterator iter = new DataIterator(fs); iter.hasNext(); ){
        Fact fact = (Fact) iter.next();
        objs.add(fact.getFactAttrValue(graphFdaId));
      }
      fs.closeRead();
    } catch (FactException ex) {
      Kernel.getInstance().showError(ex);
      return;
    } finally {
      // The fact source is closed whether reading succeeded or failed.
      try {
        Kernel.getInstance().getSessionInstance().closeFactSource(fs);
      } catch (RemoveException ex2) {
        ex2.printStackTrace();
      }
    }

    // Null and zero ids are dropped because count only advances for kept values: {5, null, 0, 7}
    // writes 5, then 0 into slot 1, which 7 overwrites, leaving count 2 and the trimmed array {5,
    // 7}.
    int[] archIds = new int[objs.size()];
    int count = 0;
    for (Object o : objs) {
      if (o == null) {
        continue;
      }
      archIds[count] = (Integer) o;
      if (archIds[count] == 0) {
        continue;
      }
      count++;
    }
    if (count < archIds.length) {
      int[] tmp = new int[count];
      System.arraycopy(archIds, 0, tmp, 0, count);
      archIds = tmp;
    }

    // An empty array makes the dialog hide itself and return false.
    abris.work(modelId, bankId, fif.getFactDscr(), archIds);
  }

}
