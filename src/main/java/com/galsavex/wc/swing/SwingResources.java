/*
 * Provides the base-locale strings for the Swing package as a ListResourceBundle table of key and
 * text pairs. It covers buttons, clipboard menu items, the procedure runner, the error dialog,
 * window arrangement commands, login, password change, about, exit confirmation, wizard navigation
 * and input validation. Keys carry a short prefix per dialog or component, such as proc., exdlg.
 * or ld., so related texts stay grouped. Some texts are MessageFormat patterns, where {0} and {1}
 * are filled by the caller and a doubled apostrophe prints as a single one. Several descriptions
 * hold \n separators for multi-line messages, and mg.tooltip uses an HTML wrapper so Swing renders
 * its line break.
 */
package com.galsavex.wc.swing;

import java.util.ListResourceBundle;

/**
 * This class is used to incapsulate swing package localization resources
 */
public class SwingResources extends ListResourceBundle {

  /**
   * ListResourceBundle calls this when it first needs a key and builds its lookup table from the
   * returned array. Every pair must therefore have a String key and a non-null value, or loading
   * fails with an exception. The same static array is returned on every call.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row is a two-element array holding the key first and then its text. SwingResources_en
   * supplies an empty table, so English lookups fall through to this base bundle as its parent. A
   * key added here with no entry in a locale variant still resolves from this table.
   */
  static final Object[][] contents = {
    // Buttons
    {"button.ok", "OK"},
    {"button.cancel", "Cancel"},
    {"button.yes", "Yes"},
    {"button.no", "No"},
    {"button.reset", "Reset"},
    {"button.select", "Choose"},
    {"button.help", "Help"},
    {"button.copyclipboard", "Copy"},
    {"button.save", "Save"},
    {"button.saveLog", "Save log"},
    {"button.stop","Stop"},

    {"cpcm.copy", "Copy"},
    {"cpcm.cut", "Cut"},
    {"cpcm.paste", "Paste"},

    {"proc.open", "Open"},
    {"proc.open.tooltip", "Open file"},
    {"proc.title", "Procedure executing"},
    {"proc.executing", "Executing..."},
    {"proc.finish", "Finished"},
    {"proc.warning", "Warning"},
    {"proc.warningSaveMessage", "File already exists. Overwrite?"},
    {"proc.completion", "Aborting. Please wait."},
    {"proc.stopConfirm","Is stop procedure?"},
    {"proc.confirm","Confirm"},

    // Exception dialog
    {"exdlg.maximize", "Maximize"},
    {"exdlg.continue", "Continue"},
    {"exdlg.timeout.cap", "Remote connection error"},
    {"exdlg.timeout.dsc",
			 "\"There is some error in data exchange with server.\nProbably server close connection.\nPlease try to reconnect."},
    {"exdlg.remotework.cap", "Remote connection error"},
    {"exdlg.remotework.dsc",
			 "There is some error in data exchange with server.\nIt can be problems with network or server itself.\nWe strongly recommend you to try to reconnect."},
    {"exdlg.title", "Error"},
    {"exdlg.ejb.cap", "Remote session error"},
    {"exdlg.ejb.dsc",
			 ("Your session was closed.\nIt can be unhandled error, session timeout or forced disconnection.\nPlease, try to reconnect, "+
				"and in case of failure contact system administrator.")},
    {"exdlg.data.cap", "Error in data"},
    {"exdlg.error.cap", "Error"},
    {"exdlg.error.dsc", ("An error has occured.")},
    {"exdlg.omit", "Omit"},
    {"exdlg.details", "Details..."},

    {"cc.title","Choose color"},
    {"cc.nocolor","No color"},

    // WorkspaceMenuBar
    {"wmb.cascade","Arrange cascade"},
    {"wmb.tile","Arrange tile"},
    {"wmb.leftright","Arrange left to right"},
    {"wmb.updown","Arrange up to down"},
    {"wmb.next","Next"},
    {"wmb.prev","Previous"},
    {"wmb.close","Close"},
    {"wmb.closeall","Close all"},
    {"wmb.closenonactive","Close all but active"},
    {"wmb.icon","Icon all"},
    {"wmb.deicon","Restore all"},

    // look'n'feel dialog
    {"laf.title", "Look'n'Feel"},
    {"laf.themes", "Available themes"},
    
    // login dialog
    {"ld.title", "Establishing remote connection"},
    {"ld.name", "Login:"},
    {"ld.password", "Password:"},
    {"ld.host", "Server:"},
    {"ld.error.cap", "Error"},
    {"ld.error.url", "Malformed server name."},
    {"ld.error.login", "Error while constructing of private data."},
    {"ld.error.connect",
			 "Error while establishing connection.\nProbably name of server is incorrect or server is down."},
    {"ld.error.test", "Error while connection testing.\nProbably login or password is incorrect."},
    {"ld.error.cert", "Can't get server certificates"},

    // select metamodel connect dialog
    {"ld.mm.title", "Select metamodel"},
    {"ld.mm.text", "Select metamodel to connect"},

    // change password dialog
    {"cpd.title", "Change password"},
    {"cpd.prevpass", "Current password:"},
    {"cpd.newpass1", "New password:"},
    {"cpd.newpass2", "Retype password:"},
    {"cpd.error", "Error"},
    {"cpd.notequal", "Typed passwords are not equal."},
    {"cpd.changed", "Password will be changed after logout."},

    // About dialog
    {"ad.title", "About..."},
    {"ad.tab.about", "About"},
    {"ad.tab.info", "Information"},
    {"ad.tab.versions", "Versions"},
    {"ad.tab.support", "Support"},

    {"ad.software", "Mapworks Enterprise Edition - {0}"},
    {"ad.copyright", "Example Corp. - All rights reserved"},
    {"ad.col.param", "Parameter"},
    {"ad.col.value", "Value"},
    {"ad.serverUrl", "Server address"},
    {"ad.user", "User"},
    {"ad.connectionTime", "Time the connection was established"},
    {"ad.javaVersion", "Java version"},
    {"ad.jaiVersion", "JAI version"},
    {"ad.versionUnknown", "unknown ({0})"},
    {"ad.version", "Version"},
    {"ad.buildingDate", "Build date"},
    {"ad.totalMemory", "Total memory"},
    {"ad.freeMemory", "Free memory"},
    {"ad.maxMemory", "Max memory"},
    {"ad.memory", "{0} Mb"},
    {"ad.cmdline", "Command line"},
    {"ad.locale", "Locale"},
    {"ad.userdir", "Current directory"},
    {"ad.package", "Package"},
    {"ad.ver.client", "Client version"},
    {"ad.ver.server", "Server version"},
    {"ad.support",
			 "<DIV style=\"text-align: center\"><P>Technical support:<P>Example Corp.<P>" +
      "Country, 000000, Sample City, Example st., 1<BR>phone: (000) 555-01-00, " +
      "555-01-01, 555-01-02<P>E-mail: support@company.example<P>Internet: http://www.company.example</DIV>"},

    // Exit
    {"exit.cap",      "Warning"},
    {"exit.text", "Are you sure you want to quit application?"},

    // WizardDialoq
    {"wd.next",      "Next >>"},
    {"wd.back",      "<< Back"},
    {"wd.finish",    "Finish"},

    // InputUserDialog
    {"iupd.title", "Input data"},
    {"iupd.rightval","Set correct value for parameter ''{0}''"},
    {"iupd.rightval.mask","Set correct value for parameter ''{0}'', by input mask ''{1}''"},

    // CustomSpinner
    {"spinner.from", "from {0}"},
    
    // MemoryGraphic
    {"mg.tooltip", ("<HTML>Used / Allocated / Maximum<BR>Mouse click for</HTML>")},
    
    // CheckPanel
    {"check.forAll", "For all"},

  };

}
