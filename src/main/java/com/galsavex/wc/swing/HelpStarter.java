package com.galsavex.wc.swing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JButton;
import javax.swing.JFrame;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts the JavaHelp system.
 */
public class HelpStarter {
    /**
     * Utility class with only static methods; it is never instantiated.
     */
    private HelpStarter(){}

    /**
     * Shows a content page of JavaHelp system.
     *
     * @param srcComponent a component from which the JavaHelp system is called.
     * @param jarFileName a JAR file where a help set is stored. You can specify <code>null</code> to use
     *                    the namespace. If {@param jarFileName} is <code>null</code> and a help set is not in namespace
     *                    the method returns <code>false</code> immediately.
     * @param helpSetFileName a path to a resource that contains the help set. The path is relative to the root of the
     *                        JAR file. You can specify full path to the namespace, i.e. "/com.galsavex/APP/helpsets/APP_Content.hs".
     * @return <code>true</code> if JavaHelp system is invoked successfully; otherwise, if JavaHelp system can not be
     *         invoked, the method returns <code>false</code>.
     */
    public static boolean showHelp(Object srcComponent, String jarFileName, String helpSetFileName) {
        try {
            // A null broker means the help set could not be located, and showHelp then reports
            // false.
            final HelpBroker helpBroker = createBroker(jarFileName, helpSetFileName);
            if (helpBroker == null)
                return false;

            ActionListener al = new CSH.DisplayHelpFromSource(helpBroker);
            // Check size of help window
            Dimension dh = helpBroker.getSize();
            Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
            // The size is clamped to the screen so the centering offsets below are never negative.
            if (dh.height > ds.height) dh.height = ds.height;
            if (dh.width > ds.width) dh.width = ds.width;
            // Centers the window. For example, a 1280x800 screen and a 1400x600 help window give
            // width 1280 and location (0, 100).
            helpBroker.setLocation(new Point((ds.width - dh.width) / 2, (ds.height - dh.height) / 2));

            boolean mustCreateDummyButton = false;
            if (srcComponent == null) {
                // CSH.DisplayHelpFromSource needs an event source, so an unattached JButton is
                // used when the caller gives none.
                srcComponent = new JButton();
                mustCreateDummyButton = true;
            }

            al.actionPerformed(new ActionEvent(srcComponent, 0, null));

            // Without a caller component the help window acts as the application's main frame, and
            // closing it exits the JVM. This applies only to a DefaultHelpBroker whose window is a
            // JFrame.
            if (mustCreateDummyButton && helpBroker instanceof DefaultHelpBroker) {
                Window helpWindow = ((DefaultHelpBroker)helpBroker).getWindowPresentation().getHelpWindow();
                if (helpWindow instanceof JFrame) {
                    ((JFrame)helpWindow).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure, including runtime exceptions from JavaHelp, is printed and reported as
            // false instead of being thrown.
            e.printStackTrace();
            return false;
        }
    }

    @Nullable
    public static HelpBroker createBroker(@Nullable String jarFileName, @NotNull String helpSetFileName) throws HelpSetException {
        // Lookup order: first a class path resource, resolved against this class's package unless
        // the name starts with '/'. Only if that fails and jarFileName is given is a JAR file
        // tried.
        URL hsURL = HelpStarter.class.getResource(helpSetFileName);
        if (hsURL == null) {
            if (jarFileName == null)
                return null;

            // The URL of this class file shows whether the application runs from a JAR, e.g.
            // "jar:file:/app/lib/wc.jar!/com/galsavex/...".
            String jarFilesUrl = HelpStarter.class.getResource("HelpStarter.class").toString();
            int idx = jarFilesUrl.indexOf(".jar!");
            if (idx < 0) {
                // run the application not from a JAR file
                try {
                    // Builds "jar:file:<jarFileName>!<helpSetFileName>", so helpSetFileName should
                    // start with '/'.
                    hsURL = new URL("jar:file:" + jarFileName + '!' + helpSetFileName);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    // Opening the content makes a missing JAR or entry fail here, returning null,
                    // instead of later inside HelpSet.
                    hsURL.getContent();
                } catch (IOException e) {
                    // Something wrong with help set file
                    e.printStackTrace();
                    return null;
                }
            } else {
                // run the application from a JAR file
                int startIdx = jarFilesUrl.lastIndexOf('/', idx) + 1;

                // probe a help set beside JAR files
                URL url;
                // startIdx is one past the last '/' before ".jar!". For example,
                // "jar:file:/app/lib/wc.jar!/..." keeps the prefix "jar:file:/app/lib/", and the
                // JAR name is swapped for jarFileName.
                String urlStr = jarFilesUrl.substring(0, startIdx) + jarFileName + '!' + helpSetFileName;
                try {
                    url = new URL(urlStr);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    url.getContent();
                } catch (IOException e) {
                    // A help set file is not found
                }

                // use a help set in 'help' directory
                urlStr = jarFilesUrl.substring(0, startIdx) + "help/" + jarFileName + '!' + helpSetFileName;
                try {
                    // The help set finally used lies in the "help" subdirectory beside the
                    // application JAR, e.g.
                    // "jar:file:/app/lib/help/<jarFileName>!<helpSetFileName>".
                    hsURL = new URL(urlStr);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }
                try {
                    hsURL.getContent();
                } catch (IOException e) {
                    // Something wrong with help set file
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // Create HelpBroker
        HelpSet hs = new HelpSet(HelpStarter.class.getClassLoader(), hsURL);
        return hs.createHelpBroker();
    }
}
