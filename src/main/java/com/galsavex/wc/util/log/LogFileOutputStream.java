/*
 * Opens a log file for appending, after doing daily rollover and cleanup in the constructor. If
 * the existing file was last modified on a different calendar day, it is renamed with a
 * "-yyyy-MM-dd" stamp of that day. Then, when the retention count is positive, matching old files
 * in the same directory are deleted. Writes, flush and close go straight to the wrapped
 * FileOutputStream, so rollover happens only when a new instance is created.
 */
package com.galsavex.wc.util.log;

import com.galsavex.wc.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * Поток для записи в лог файл с ежедневной ротацией
 * При переключении логов на новый день старый файл переименовывается
 * Если имя лог файла test.log
 * то в логах за предыдущий день файл переименовывается в имя test-yyyy-MM-dd.log
 *
 * Кроме того в настройках передается количество дней, которые должны хранится лог файлы
 * файлы, которые хранятся большее количество дней удаляются!
 *
 */
public class LogFileOutputStream extends OutputStream {
    public static final String LOG_NODE = "com/galsavex/wc/log";
    public static final String DAYS_KEY = "days";
    private static final String EXT = ".log";

    private OutputStream fos;

    public LogFileOutputStream(String name) throws FileNotFoundException {
        // Retention days come from the user Preferences node LOG_NODE under DAYS_KEY, and default
        // to 30 when the key is absent.
        this(name, Preferences.userRoot().node(LOG_NODE).getInt(DAYS_KEY, 30));
    }

    public LogFileOutputStream(String name, int saveDays) throws FileNotFoundException {
        String base = FileUtil.removeExtension(name);
        String ext = FileUtil.extractFileExtension(name);
        if (ext == null || ext.length() == 0) ext = EXT;

        File file = new File(base + '.' + ext);
        if (file.exists()) {
            Date lastDate = new Date(file.lastModified());

            Calendar c = Calendar.getInstance();
            c.setTime(lastDate);
            int year1 = c.get(Calendar.YEAR);
            int day1 = c.get(Calendar.DAY_OF_YEAR);


            c.setTime(new Date());
            int year2 = c.get(Calendar.YEAR);
            int day2 = c.get(Calendar.DAY_OF_YEAR);
            // Compares calendar year and day-of-year in the default time zone, so a file written
            // at 23:59 is rolled over a minute later.
            if (year1 != year2 || day1 != day2) {
                String postfix = new SimpleDateFormat("-yyyy-MM-dd", Locale.ENGLISH).format(lastDate);
                // The stamp is the file's last-modified day, not today, so each archive is named
                // for the day its entries were written.
                file.renameTo(new File(base + postfix + '.' + ext));
            }
        }

        // Cleanup runs after the rename, so a just-archived file is also eligible; zero or less
        // keeps every file.
        if (saveDays > 0) {
            File[] fList = file.getAbsoluteFile().getParentFile().listFiles(new DateFileFilter(saveDays, base, ext));
            for(File aFList : fList) {
                aFList.delete();
            }
        }

        // Append mode keeps entries from earlier runs on the same day in one file.
        fos = new FileOutputStream(file, true);
    }

    public void write(int b) throws IOException {
        fos.write(b);
    }

    public void write(byte[] b) throws IOException {
        fos.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        fos.write(b, off, len);
    }

    public void flush() throws IOException {
        fos.flush();
    }

    public void close() throws IOException {
        fos.close();
    }

    /**
     * Accepts regular files whose names start with the base name and end with the extension and
     * whose last modification is before a cutoff fixed at construction as now minus saveDays. With
     * saveDays 30, a file last touched 31 days ago is deleted and one touched 29 days ago is kept.
     */
    private static class DateFileFilter implements FilenameFilter {
        private String prefix;
        private String suffix;
        private Calendar calBase;

        private DateFileFilter(int saveDays, String name, String suffix) {
            prefix = new File(name).getName();
            this.suffix = suffix;
            calBase = Calendar.getInstance();
            calBase.setTime(new Date());
            calBase.add(Calendar.DAY_OF_MONTH, -saveDays);
        }

        public boolean accept(File dir, String name) {
            if (name.startsWith(prefix) && name.endsWith(suffix)) {
                File f = new File(dir, name);
                if (!f.isFile()) return false;

                long lastModified = f.lastModified();
                Calendar calForFile = Calendar.getInstance();
                calForFile.setTimeInMillis(lastModified);
                return calForFile.before(calBase);
            }
            return false;
        }
    }
}
