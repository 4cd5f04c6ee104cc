/*
 * A variant of the Windows look and feel that reports itself as "Galsavex" and answers true to
 * both the native and the supported checks. It swaps in its own classes for toolbars, menu bars,
 * menus and scroll bars and lists icon resources for file choosers, option panes and trees.
 */
package com.galsavex.wc.swing.wclookfeel;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import javax.swing.UIDefaults;

public class WCLookAndFeel extends WindowsLookAndFeel  {
    public String getID() {
        return "Galsavex";
    }

    public String getName() {
        return "Galsavex";
    }

    public String getDescription()  {
        return "Galsavex";
    }

    public boolean isNativeLookAndFeel()  {
        return true;
    }

    /**
     * Returns true on any platform, so UIManager.setLookAndFeel does not reject it with
     * UnsupportedLookAndFeelException on systems other than Windows.
     */
    public boolean isSupportedLookAndFeel()  {
        return true;
    }

    protected void initDefaultsIcons(UIDefaults d) {
       // Icon paths resolve against WindowsLookAndFeel's package, not this one; makeIcon returns a
       // lazy value, so a path is only loaded when the icon is first looked up.
       Class c = WindowsLookAndFeel.class;
        
       d.put("FileChooser.newFolderIcon", makeIcon(c, "icons/NewFolder.gif"));
       d.put("FileChooser.upFolderIcon", makeIcon(c, "icons/UpFolder.gif"));
       d.put("FileChooser.homeFolderIcon", makeIcon(c, "icons/HomeFolder.gif"));
       d.put("FileChooser.detailsViewIcon", makeIcon(c, "icons/DetailsView.gif"));
       d.put("FileChooser.listViewIcon", makeIcon(c, "icons/ListView.gif"));
       d.put("FileChooser.directoryIcon", makeIcon(c, "icons/Directory.gif"));
       d.put("FileChooser.fileIcon", makeIcon(c, "icons/File.gif"));
       d.put("FileChooser.computerIcon", makeIcon(c, "icons/Computer.gif"));
       d.put("FileChooser.hardDriveIcon", makeIcon(c, "icons/HardDrive.gif"));
       d.put("FileChooser.floppyDriveIcon", makeIcon(c, "icons/FloppyDrive.gif"));
       d.put("InternalFrame.icon", makeIcon(c, "icons/JavaCup.gif"));
        
       d.put("OptionPane.errorIcon", makeIcon(c, "icons/Error.gif"));
       d.put("OptionPane.informationIcon", makeIcon(c, "icons/Inform.gif"));
       d.put("OptionPane.warningIcon", makeIcon(c, "icons/Warn.gif"));
       d.put("OptionPane.questionIcon", makeIcon(c, "icons/Question.gif"));

       d.put("Tree.openIcon", makeIcon(c, "icons/TreeOpen.gif"));
       d.put("Tree.closedIcon", makeIcon(c, "icons/TreeClosed.gif"));
       d.put("Tree.leafIcon", makeIcon(c, "icons/TreeLeaf.gif"));

       d.put("FileView.directoryIcon", makeIcon(c, "icons/Directory.gif"));
       d.put("FileView.fileIcon", makeIcon(c, "icons/File.gif"));
       d.put("FileView.computerIcon", makeIcon(c, "icons/Computer.gif"));
       d.put("FileView.hardDriveIcon", makeIcon(c, "icons/HardDrive.gif"));
       d.put("FileView.floppyDriveIcon", makeIcon(c, "icons/FloppyDrive.gif"));
     }

    @Override
    protected void initClassDefaults(UIDefaults d) {
        // The superclass fills the defaults first so the four entries below replace its values for
        // those keys; UIManager later loads each UI class by this name.
        super.initClassDefaults(d);
        d.put("ToolBarUI", "com.galsavex.wc.swing.wclookfeel.WCToolBarUI");
        d.put("MenuBarUI", "com.galsavex.wc.swing.wclookfeel.WCMenuBarUI");
        d.put("MenuUI", "com.galsavex.wc.swing.wclookfeel.WCMenuUI");
        d.put("ScrollBarUI", "com.galsavex.wc.swing.wclookfeel.WCScrollBarUI");
    }
}
