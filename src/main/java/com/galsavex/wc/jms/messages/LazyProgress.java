/*
 * Wraps another Progress so that setValue and setInc only change a local counter, and the wrapped
 * progress receives the counter only when sendActualValue runs. The owning LazyProgressController
 * calls sendActualValue on its timer, and close calls it one last time. A value equal to the last
 * one sent is not sent again.
 */
package com.galsavex.wc.jms.messages;

import com.galsavex.wc.util.Log;

import java.util.logging.Level;

public class LazyProgress implements Progress {
    /** Контроллер, из которого прогресс удаляется при закрытии */
    private LazyProgressController lpc;
    /** обработчик - обертка */
    private Progress progress;
    /** текущее значение */
    private int value;
    /** ранее отосланное значение */
    private Integer lastValue = null;

    public LazyProgress(LazyProgressController lpc, Progress progress) {
        this.lpc = lpc;
        this.progress = progress;
    }

    /**
     * Only records the value. It reaches the wrapped progress at the next sendActualValue.
     */
    public synchronized void setValue(int value) throws MessageException {
        this.value = value;
    }

    /**
     * Adds to the unsent counter, for example value 5 followed by setInc(3) gives 8, which is not
     * sent until the next flush.
     */
    public synchronized void setInc(int inc) throws MessageException {
        this.value += inc;
    }

    /**
     * A failed final flush is only logged, so removal from the controller and closing of the
     * wrapped progress still happen.
     */
    public void close() throws MessageException {
        try {
            sendActualValue();
        } catch (MessageException e) {
            Log.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        lpc.removeId(getId());
        progress.close();
    }

    /**
     * lastValue is set in finally, so a send that throws still counts as sent: if sending 7 fails,
     * 7 is not tried again until the value changes. The method is synchronized with the setters,
     * so it reads a consistent counter.
     */
    synchronized void sendActualValue() throws MessageException {
        if (lastValue == null || value != lastValue) {
            try {
                progress.setValue(value);
            } finally {
                lastValue = value;
            }
        }
    }

    public ProgressId getId() throws MessageException {
        return progress.getId();
    }
}
