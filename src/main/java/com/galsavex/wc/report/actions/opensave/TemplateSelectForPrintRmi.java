/*
 * Remote variant that reports OK for any report without showing a dialog and always returns a null
 * template file.
 */
package com.galsavex.wc.report.actions.opensave;

import java.io.File;

public class TemplateSelectForPrintRmi
  implements TemplateSelectForPrint {
  
  public boolean selectTemplate(Object rep) {
	return true;
  }

  public File getTemplate() {
    return null;
  }
}
