/*
 * Supplies no keys, so English-locale lookups fall through to parent bundles.
 */
package com.galsavex.wc.semantic.resources;

import java.util.ListResourceBundle;

public class Constants_en extends ListResourceBundle {
  public Object[][] getContents() {
    return contents;
  }

  static final Object[][] contents = {
  };
}
