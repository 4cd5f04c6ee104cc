/*
 * English resource bundle backed by a static contents table that holds no entries.
 */
package com.galsavex.wc.graphic2.manager.main;

import java.util.ListResourceBundle;

public class Resources_en extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }
  static final Object[][] contents = {

    //
    // LOCALIZED STRINGS
    //



  };



}
