/*
 * Holds one shared resource bundle and locale, loaded when the class initializes and reloadable
 * through initialize; every getter reads that shared state.
 */
package com.galsavex.wc.semantic.resources;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.semantic.desktop.Kernel;

import java.util.Locale;
import java.util.ResourceBundle;

public class LocaleResource {
  private static ResourceBundle resourceBundle;
  private static Locale locale;

  static {
    // Loading runs once, from the current session, when the class is first used.
    initialize();
  }

  private LocaleResource() {
  }

  public static String getString(String key) {
    return resourceBundle.getString(key);
  }

  public static Object getObject(String key) {
    return resourceBundle.getObject(key);
  }

  public static int getInt(String key) {
    Object obj = resourceBundle.getObject(key);
    return ((Number)obj).intValue();
  }

  public static Locale getLocale() {
    return locale;
  }

  public static void initialize() {
    try {
      SessionInstanceInterface session = Kernel.getInstance().getSessionInstance();
      String sysParam = session.getUserProperty("useSystemParams", "true");
      // Any value other than a case-insensitive "true" selects the language property, which
      // defaults to "en".
      if (Boolean.valueOf(sysParam)) {
        locale = Locale.getDefault();
      } else {
        String language = session.getUserProperty("language", "en");
        locale = new Locale(language);
      }
      resourceBundle = ResourceBundle.getBundle("com.galsavex.wc.semantic.resources.Constants", locale);
    } catch (Exception e) {
      // After a failure the fields keep their previous values, so a failed first load leaves them
      // null and the getters then throw NullPointerException.
      Kernel.getInstance().showError(e);
    }
  }
}
