/*
 * Holds one archive dialog, created on first use from the kernel's main form, session and
 * factories and reused for later calls, with the layer id taken from the fact description. It
 * counts as working while the dialog is visible, and dispose drops the dialog so the next work
 * builds a fresh one.
 */
package com.galsavex.wc.semantic.abris;

import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.semantic.desktop.Kernel;

class AbrisArchiveWorker {
  private AbrisArchiveDialog dialog;

  public boolean isWorking() {
    return dialog != null && dialog.isVisible();
  }

  public void work(int modelId, Object bankId, FactDscrValue pfdv, int[] graphId) {
    if (dialog == null) {
      dialog = new AbrisArchiveDialog(Kernel.getInstance().getMainForm(),
                                      Kernel.getInstance().getSessionInstance(),
                                      Kernel.getInstance().getClientManagerFactory(),
                                      Kernel.getInstance().getCacheGraphicSourceFactory());
    }
    dialog.work(modelId, bankId, pfdv.getLayerId(), graphId);
  }

  public void close() {
    if (dialog != null) {
      dialog.setVisible(false);
    }
  }

  public void dispose() {
    if (dialog != null) {
      dialog.dispose();
    }
    dialog = null;
  }
}
