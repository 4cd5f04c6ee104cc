package com.galsavex.wc.report.actions.opensave;

import java.io.File;

public interface TemplateSelectForPrint {
  
  /**
   * Select template from persistence (SA, RMI).
   * @param rep Object
   * @return boolean OK pressed
   */
  public boolean selectTemplate(Object rep);
  
  /**
   * Returns the file from the last accepted selectTemplate call. It may be null.
   */
  public File getTemplate();
  
}
