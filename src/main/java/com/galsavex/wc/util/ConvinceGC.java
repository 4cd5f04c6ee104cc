/*
 * Runnable that requests garbage collection a given number of times, sleeping one second after
 * each request and stopping early if its thread is interrupted.
 */
package com.galsavex.wc.util;

import java.io.PrintStream;

/**
 * Вызывает сборщик мусора заданное число раз с паузой в одну секунду.
 */
public class ConvinceGC implements Runnable {
    private PrintStream out = null;
    private Runtime rt = Runtime.getRuntime();
    private int count;

    public ConvinceGC(int despiriate) {
        count = despiriate;
    }

    public ConvinceGC setLogging(PrintStream out) {
        this.out = out;
        return this;
    }

    public void run() {
        // Post-decrement means a count of 3 gives three gc calls, and zero or a negative count
        // gives none; the count is used up, so a second run does nothing.
        while (count-- > 0) {
            rt.gc();
            if (Thread.interrupted()) break;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
