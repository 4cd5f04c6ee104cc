/*
 * Formats a logging record as "LEVEL: Source.method : message", followed by the platform line
 * separator and, when a throwable is attached, its full stack trace.
 */
package com.galsavex.wc.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {

    private String ls = System.getProperty("line.separator");

    public synchronized String format(LogRecord record) {
        StringBuilder text = new StringBuilder();

        text.append(record.getLevel().getLocalizedName());
        text.append(": ");

        if (record.getSourceClassName() != null) {
            String s = record.getSourceClassName();
            // Keeps only the simple class name, so "a.b.Foo" gives "Foo"; a name without a dot
            // gives lastIndexOf -1 and is kept whole.
            text.append(s.substring(s.lastIndexOf('.') + 1, s.length()));
        } else {
            // Falls back to the logger name when no source class was recorded.
            text.append(record.getLoggerName());
        }

        if (record.getSourceMethodName() != null) {
            text.append('.');
            text.append(record.getSourceMethodName());
        }

        // formatMessage applies the record's localization and parameter substitution.
        String message = formatMessage(record);
        text.append(" : ").append(message);
        text.append(ls);

        if (record.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);

                record.getThrown().printStackTrace(pw);
                pw.close();
                text.append(sw.toString());
            } catch (Exception ee) {
                // ignore
            }
        }

        return text.toString();
    }
}
