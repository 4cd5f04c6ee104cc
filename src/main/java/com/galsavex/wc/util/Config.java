/*
 * Holds application-wide settings loaded from a properties file into a static map, plus cached
 * facts about the running JVM. The static initializer loads the file and parses the Java version
 * once, when the class is first used. Keys are trimmed and lower-cased both on load and on lookup,
 * so names match regardless of case or surrounding spaces. A successful initProperties(String)
 * rewrites the file and reloads the map, dropping values that were set only through setParameter.
 * The remaining methods query the JRE: its version, optional extension libraries and the line
 * separator.
 */
package com.galsavex.wc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;


/**
 * Глобальные параметры приложения. По-идее от него кому-нибудь никуда надо деваться
 */
public final class Config {
    private Config() { }

    /**
     * Declared before the static block, so the map already exists when initProperties runs during
     * class initialization.
     */
    private final static Map<String, String> params = new HashMap<String, String>();
    private static String lineSeparator = null;

    private static int[] javaVersion;

    /**
     * The path comes from the system property configfile, defaulting to geoas.properties relative
     * to the working directory. Returns null when the file does not exist, which callers treat as
     * having no configuration.
     */
    private static File getPropertiesFile() {
        File file = new File(System.getProperty("configfile", "geoas.properties"));
        if (file.exists())
            return file;
        else {
            return null;
        }
    }

    private static void initProperties() {
        // The map is cleared first, so a reload keeps only what the file now holds, and a missing
        // file leaves the map empty.
        Config.params.clear();
        File file = getPropertiesFile();
        if (file != null) {
            try {
                Properties p = new Properties();
                FileInputStream in = new FileInputStream(file);
                p.load(in);
                in.close();

                for (Map.Entry<Object, Object> entry : p.entrySet()) {
                    // Keys are normalised the same way as in getParameter, so " Language " is
                    // stored as "language".
                    String key = ((String) entry.getKey()).trim().toLowerCase();
                    String value = ((String) entry.getValue()).trim();
                    Config.params.put(key, value);
                }
            } catch (Exception ex) {
                // A read failure is only logged at CONFIG level, and the map keeps whatever was
                // added before the failure.
                Logger logger = Log.getLogger();
                logger.log(Level.CONFIG, "Can't init configuration", ex);
            }
        }
    }

    /**
     * Overwrites the existing file with the given text and reloads it. Nothing is written if the
     * file does not exist. On a write failure the error is printed and the map is not reloaded.
     */
    public static void initProperties(String properties) {
        File file = getPropertiesFile();
        if (file != null) {
            FileWriter writer;
            try {
                writer = new FileWriter(file);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                writer.write(properties);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is also reached when no file exists, and then the reload empties the map.
        initProperties();
    }

    /**
     * Returns the raw file text, read in 512-character chunks, or null if the file is missing or
     * cannot be read.
     */
    public static String getProperties() {
        File file = getPropertiesFile();
        if (file == null)
            return null;

        FileReader reader;
        try {
            reader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder sb = new StringBuilder();
        char ch[] = new char[512];
        try {
            int count;
            while (((count = reader.read(ch)) != -1))
                sb.append(ch, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    static {
        // Settings are loaded first, then the version array that getJavaVersion and
        // compareJavaVersions read.
        initProperties();
        initJavaVersion();
    }

    /**
     * Returns defValue only when the key is absent. A key stored with a null value through
     * setParameter returns null.
     */
    public static String getParameter(@NotNull String name, String defValue) {
        String key = name.trim().toLowerCase();
        if (params.containsKey(key)) {
            return params.get(key);
        } else {
            return defValue;
        }
    }

    public static void setParameter(@NotNull String name, String value) {
        String key = name.trim().toLowerCase();
        params.put(key, value);
    }

    /**
     * Определяет версию JRE.
     */
    private static void initJavaVersion() {
        // Parses up to four integer runs, skipping one character between runs. In any locale
        // "1.8.0_292" gives {1, 8, 0, 292} and "17" gives {17, 0, 0, 0}.
        String javaVersionStr = System.getProperty("java.version");
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        // Grouping is turned off so that a locale whose grouping separator is '.' or ',' cannot
        // join version parts into one number.
        numberFormat.setGroupingUsed(false);
        ParsePosition pos = new ParsePosition(0);
        javaVersion = new int[4];
        int k = 0;
        do {
            Number number = numberFormat.parse(javaVersionStr, pos);
            if (number != null) {
                javaVersion[k] = number.intValue();
                k++;
            }

            // When parse fails the position is left unchanged, so this step also skips a non-digit
            // one character at a time. Slots that are never filled stay 0.
            pos.setIndex(pos.getIndex() + 1);
        } while (pos.getIndex() < javaVersionStr.length() && k < 4);
    }

    /**
     * Массив точечно разделенных номеров версий в виде  <code>{до 4} 3, 3, 6, 15</code>.
     */
    public static int[] getJavaVersion() {
        return javaVersion;
    }

    /**
     * Сравнивает версию
     *
     * @param version версия в виде массива точечно разделенных номеров версий до 4
     * @return 0, если равны, иначе разница первого установленного разряда
     */
    public static int compareJavaVersions(int[] version) {
        // Compares only as many parts as the shorter array has, so {1, 8} equals a running
        // 1.8.0_292. The sign is the given version minus the running one: against 1.8.0_292, {1,
        // 7} gives -1 and {11} gives 10.
        int minLen = Math.min(javaVersion.length, version.length);
        int result = 0;
        for (int i = 0; i<minLen; i++) {
            int t = version[i]-javaVersion[i];
            if (t != 0) {
                result = t;
                break;
            }
        }
        return result;
    }

    /**
     * Доступ к расширению Java Advanced Imaging.
     *
     * @return установлен ли пакет расширения JAI
     */
    public static boolean isJaiInstalled() {
        try {
            // Class.forName throws ClassNotFoundException when the library is not on the
            // classpath, which is turned into false.
            Class.forName("javax.media.jai.Warp");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Доступ к расширению Java 3D.
     *
     * @return установлена ли Java 3D
     */
    public static boolean isJ3DInstalled() {
        try {
            Class.forName("com.sun.j3d.utils.geometry.Box");
            return true;
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    @SuppressWarnings("AccessControlX")
    @NotNull
    public static String getLineSeparator() {
        // The property is read once inside a privileged action, so the lookup works under a
        // security manager, and the result is cached for later calls.
        if (lineSeparator == null) {
            PrivilegedAction<String> gpa = () -> System.getProperty("line.separator");
            lineSeparator = AccessController.doPrivileged(gpa);
        }
        return lineSeparator;
    }
}
