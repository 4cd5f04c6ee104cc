package com.galsavex.wc.util.log;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Поток с периодическим выводов текущего времени
 * Используйте по следующему примеру
 * System.setOut(new PrintStream(new LogTimeOutputStream(System.out)));
 * System.setErr(new PrintStream(new LogTimeOutputStream(System.err)));
 *
 * Формат вывода времени задается либо в конструкторе либо используется формат по умолчанию "[HH:mm:ss] "
 */
public class LogTimeOutputStream extends OutputStream {
    private OutputStream out;
    private DateFormat df;
    private boolean newLine;

    public LogTimeOutputStream(OutputStream out, DateFormat df) {
        this.out = out;
        this.df = df;
        newLine = true;
    }

    public LogTimeOutputStream(OutputStream out, String format) {
        this(out, new SimpleDateFormat(format));
    }

    public LogTimeOutputStream(OutputStream out) {
        this(out, "[HH:mm:ss] ");
    }

    /**
     * Only this method is overridden, and OutputStream's array writes call it once per byte, so
     * every write passes the line check. getBytes uses the platform default charset.
     */
    @Override
    public void write(int b) throws IOException {
        // The stamp is written lazily before the first non-newline byte of a line. A trailing
        // newline leaves no dangling stamp, and blank lines and CR LF pairs get none.
        if (newLine) {
            if (b != '\r' && b != '\n') {
                out.write(df.format(new Date()).getBytes());
                newLine = false;
            }
        }
        out.write(b);
        if (b == '\r' || b == '\n') {
            newLine = true;
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }
}
