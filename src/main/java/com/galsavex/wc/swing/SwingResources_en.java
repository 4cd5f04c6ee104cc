package com.galsavex.wc.swing;

import java.util.ListResourceBundle;

/**
 * This class is used to incapsulate swing package localization resources
 */
public class SwingResources_en extends ListResourceBundle {

  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Empty, so every key falls back to the base SwingResources bundle.
   */
  static final Object[][] contents = {
  };

}
