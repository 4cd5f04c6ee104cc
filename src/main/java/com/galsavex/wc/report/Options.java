/*
 * Splits the report window options across three stores. The constructor reads the user's language
 * through the report source to choose the locale and resource bundle, then load fills the public
 * window fields from the Preferences node. Named settings pass through changedOptions: setOption
 * only records a value, getOption checks pending values first, and save pushes them to the report
 * source before writing the window fields back. Layer paint settings are serialized to one file
 * per report and template by saveLayerAttributes, and applied back by layer name by
 * loadLayerAttributes.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.report.element.OptionsInterface;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.prefs.Preferences;

/**
 * Options of the report window. The user's named settings (getOption/setOption, written by save)
 * and the language are user properties kept on the server through the report source; the window settings (grid,
 * scale, directories, printing) are kept on this machine in the user preferences, and the layer
 * attributes of graphic panes in files under the user's home directory.
 */
public class Options implements OptionsInterface {
    /** Resolutions offered for copying and printing to a file. */
    public static final Integer[] DPI_LIST = {72, 96, 150, 200, 300, 600};

    /**
     * Preferences node under the user root; load and save read and write only this node.
     */
    private static final String PROP_NODE = "/com/galsavex/wc/report";

    private final ReportSourceInterface rs;
    private final ReportMode mode;
    /** User settings set since the last save (null value: to be cleared). */
    private final Map<String, String> changedOptions = new HashMap<String, String>();

    public Locale locale;
    public ResourceBundle resources;

    /** Grid step, mm. */
    public double gridW = 5;
    public double gridH = 5;
    public boolean gridVisible = true;
    public boolean gridSnap = false;
    public boolean showBorders = true;
    /** View scale of report pages. */
    public double scale = 1.0;
    public int maxUndo = 50;
    /** Auto save period in minutes, 0 - off. */
    public int autoSave = 0;
    public boolean noFakePrint = false;
    /** Index of the fake printer dialog type: raster, vector, auto. */
    public int fakeType = 2;
    public boolean useLocalGraphParams = false;
    /**
     * Default 150 is one of the DPI_LIST values, but load takes whatever integer is stored.
     */
    public int dpi = 150;
    public File templateDir;
    public File lastOpenedDir;

    public Options(ReportSourceInterface rs, ReportMode mode) throws ReportException {
        this.rs = rs;
        this.mode = mode;
        // With no report source the language is null and the JVM default locale is used. A
        // ReportException from the server propagates out of the constructor.
        String language = rs == null ? null : rs.getUserProperty("language", null);
        locale = language == null ? Locale.getDefault() : new Locale(language);
        resources = ResourceBundle.getBundle("com.galsavex.wc.report.resources.ReportResources", locale);
        // Runs after the fields are initialised. Each getter passes the current field value as its
        // default, so keys never saved keep the declared defaults.
        load();
    }

    private Preferences node() {
        return Preferences.userRoot().node(PROP_NODE);
    }

    private void load() {
        Preferences p = node();
        gridW = p.getDouble("gridW", gridW);
        gridH = p.getDouble("gridH", gridH);
        gridVisible = p.getBoolean("gridVisible", gridVisible);
        gridSnap = p.getBoolean("gridSnap", gridSnap);
        showBorders = p.getBoolean("showBorders", showBorders);
        scale = p.getDouble("scale", scale);
        maxUndo = p.getInt("maxUndo", maxUndo);
        autoSave = p.getInt("autoSave", autoSave);
        noFakePrint = p.getBoolean("noFakePrint", noFakePrint);
        fakeType = p.getInt("fakeType", fakeType);
        useLocalGraphParams = p.getBoolean("useLocalGraphParams", useLocalGraphParams);
        dpi = p.getInt("dpi", dpi);
        // Directories are stored as path strings. An absent key leaves the field null rather than
        // choosing some directory.
        String dir = p.get("templateDir", null);
        templateDir = dir == null ? null : new File(dir);
        dir = p.get("lastOpenedDir", null);
        lastOpenedDir = dir == null ? null : new File(dir);
    }

    /**
     * Stores the window settings in the user preferences and writes the user's settings changed by
     * setOption to the server. A setting the server refuses stays pending.
     */
    public void save() {
        if (rs != null) {
            // Iterates over a copy because accepted entries are removed from changedOptions inside
            // the loop; removing from the map being iterated would throw
            // ConcurrentModificationException.
            for (Map.Entry<String, String> e : new HashMap<String, String>(changedOptions).entrySet()) {
                try {
                    rs.setUserProperty(e.getKey(), e.getValue());
                    // Removed only after the server accepted it, so a failed entry stays pending:
                    // getOption keeps returning it, and the next save tries again.
                    changedOptions.remove(e.getKey());
                } catch (ReportException ex) {
                    Log.getLogger().log(Level.WARNING, ex.getMessage(), ex);
                }
            }
        }
        // Window settings are written even when there is no report source or some server writes
        // failed.
        Preferences p = node();
        p.putDouble("gridW", gridW);
        p.putDouble("gridH", gridH);
        p.putBoolean("gridVisible", gridVisible);
        p.putBoolean("gridSnap", gridSnap);
        p.putBoolean("showBorders", showBorders);
        p.putDouble("scale", scale);
        p.putInt("maxUndo", maxUndo);
        p.putInt("autoSave", autoSave);
        p.putBoolean("noFakePrint", noFakePrint);
        p.putInt("fakeType", fakeType);
        p.putBoolean("useLocalGraphParams", useLocalGraphParams);
        p.putInt("dpi", dpi);
        // A null directory removes the key, so the next load leaves the field null instead of
        // reading back an old path.
        if (templateDir == null)
            p.remove("templateDir");
        else
            p.put("templateDir", templateDir.getPath());
        if (lastOpenedDir == null)
            p.remove("lastOpenedDir");
        else
            p.put("lastOpenedDir", lastOpenedDir.getPath());
    }

    public ReportMode getMode() {
        return mode;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The user's setting: a value set since the last save, else the server's user property, else
     * defValue (also when the server can't be asked).
     */
    public String getOption(String key, String defValue) {
        // containsKey is used rather than a null check from get, so a key set to null (a pending
        // clear) returns defValue without asking the server, which still holds the old value.
        if (changedOptions.containsKey(key)) {
            String value = changedOptions.get(key);
            return value == null ? defValue : value;
        }
        try {
            return rs == null ? defValue : rs.getUserProperty(key, defValue);
        } catch (ReportException e) {
            Log.getLogger().log(Level.WARNING, e.getMessage(), e);
            return defValue;
        }
    }

    /**
     * Sets the user's setting; it is written to the server by save(). null clears it.
     */
    public void setOption(String key, String value) {
        changedOptions.put(key, value);
    }

    /**
     * File holding the layer attributes of a report (and of its user template, when given).
     */
    private File layerAttributesFile(int reportId, String template) {
        // Files live under the home directory in .wcreport/layers.
        File dir = new File(System.getProperty("user.home"), ".wcreport" + File.separator + "layers");
        // Characters other than letters, digits, underscore, dot and hyphen in the template become
        // underscores. For example, report 12 with template "A4 plan/v2" gives
        // "12_A4_plan_v2.ser", and without a template the name is "12.ser".
        String name = reportId + (template == null ? "" : "_" + template.replaceAll("[^\\w.-]", "_")) + ".ser";
        return new File(dir, name);
    }

    /**
     * Saves the paint settings of every layer of the pane's parameters, by layer name, for the
     * report and template.
     */
    public void saveLayerAttributes(int reportId, String template, RGPParams params) throws ReportException {
        HashMap<String, PaintSettings> attrs = new HashMap<String, PaintSettings>();
        try {
            for (RGPParams.GOSet set : params.sets) {
                PaintSettings ps = set.getSettings(false);
                // Layers with no name or no settings are left out, because the saved map is keyed
                // by layer name.
                if (set.layerName != null && ps != null) {
                    // A detached copy: the owner (the live layer) is not written.
                    PaintSettings copy = (PaintSettings) ps.clone();
                    copy.setOwner(null);
                    attrs.put(set.layerName, copy);
                }
            }
            File file = layerAttributesFile(reportId, template);
            // Creates the directory on first use. Its result is not checked, so a failure shows up
            // as an IOException from FileOutputStream.
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                // The whole map is written as one object, replacing the file: layers not present
                // in params this time are no longer in it.
                out.writeObject(attrs);
            } finally {
                out.close();
            }
        } catch (CloneNotSupportedException e) {
            throw new ReportException(ReportErrors.CANT_READ_FILE, e);
        } catch (IOException e) {
            throw new ReportException(ReportErrors.CANT_READ_FILE, e);
        }
    }

    /**
     * Puts the saved paint settings back on the layers of the same names. Nothing is changed when
     * no attributes were saved for the report and template, or they can't be read.
     */
    @SuppressWarnings("unchecked")
    public void loadLayerAttributes(int reportId, String template, RGPParams params) {
        File file = layerAttributesFile(reportId, template);
        // No file means nothing was saved for this report and template pair.
        if (!file.isFile())
            return;
        Map<String, PaintSettings> attrs;
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                attrs = (Map<String, PaintSettings>) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return;
        }
        for (RGPParams.GOSet set : params.sets) {
            // Unnamed layers, and layers missing from the file, keep their current settings.
            PaintSettings ps = set.layerName == null ? null : attrs.get(set.layerName);
            if (ps != null)
                set.setSettings(ps);
        }
    }
}
