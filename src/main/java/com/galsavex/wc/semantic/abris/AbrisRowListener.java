/*
 * Opens or refreshes the abris editor for the graphic object linked to the selected fact row,
 * through an AbrisWorker that showAbris creates lazily. stateChanged reloads only while that
 * worker reports it is working, and dispose drops the worker. processAbris returns without acting
 * when there is no facade, no graph or key attribute, or no selection.
 */
package com.galsavex.wc.semantic.abris;

import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactModel;

public class AbrisRowListener {
  private AbrisWorker abris;

  public void showAbris() {
    if (abris == null) {
      abris = new AbrisWorker();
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

    // A null graph attribute is passed on as object id 0.
    Object o = model.getFact(n).getFactAttrValue(graphFdaId);
    int graphId = 0;
    if (o != null) {
      graphId = ( (Number) o).intValue();
    }

    // Editing is allowed in edit mode, or otherwise when the fact description's table has the
    // Annul logical type; with no table at all, nothing is opened.
    boolean canEdit =
        fif.isEditMode();
    if (!canEdit) {
      TableValue t = fif.getFactDscr().getTable();
      if (t == null) {
        return;
      }
      canEdit = t.getLogicalType() ==
          TableLogicalType.Annul;
    }

    // The selected row's primary key value is passed along with the graphic object id and the edit
    // flag.
    abris.work(fif.getModelId(), fif.getBankId(), fif.getFactDscr(), graphId,
               model.getFact(n).getFactAttrValue(tableFdaId), canEdit);
  }

}
