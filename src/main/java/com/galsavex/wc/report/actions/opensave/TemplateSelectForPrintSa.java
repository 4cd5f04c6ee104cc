/*
 * Shows a template dialog that is created lazily and cached softly, and keeps the file of the
 * chosen template for getTemplate.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.ReportApplet;

import java.io.File;
import java.lang.ref.SoftReference;

public class TemplateSelectForPrintSa
  implements TemplateSelectForPrint {

  private File file;
  /**
   * The soft reference lets the dialog be garbage-collected when memory is low; it is rebuilt on
   * the next call.
   */
  private SoftReference<TemplateSaDialog> tosd;
  
  public boolean selectTemplate(Object rep) {
    TemplateSaDialog toD = null;
    if(tosd!=null){
      toD = tosd.get();
    }
    if (toD == null) {
      toD = new TemplateSaDialog(ReportApplet.getInstance().getFrame());
      tosd = new SoftReference<TemplateSaDialog>(toD);
    }
    boolean ok = toD.showOpen(rep, true, true);
    // On cancel, the previously chosen file is kept.
    if (!ok){
      return false;
    }

    String name = toD.getUserReport();
    // When OK is pressed but no user report is chosen, file is cleared, so getTemplate returns
    // null.
    if(name != null){
      file = TemplateSaCommons.getFileName(rep, name);
    } else {
      file = null;
    }
    return true;
  }

  public File getTemplate() {
    return file;
  }
}
