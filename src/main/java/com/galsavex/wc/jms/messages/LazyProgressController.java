package com.galsavex.wc.jms.messages;

import com.galsavex.wc.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Обычный котроллер, но с задержками
 */
public class LazyProgressController implements ProgressController {
    /**
     * Milliseconds, used both as the first delay and as the period of the timer.
     */
    public static final long DEFAULT_TIMEOUT = 1000;
    @NotNull
    private ProgressController progressController;
    /** Таймаут (он же период вызова) */
    private long timeout;
    /** Мапа для хранения всех прогрессов по их идентификаторам */
    private Map<ProgressId, LazyProgress> progressMap = Collections.synchronizedMap(new HashMap<ProgressId, LazyProgress>());
    /** Лог для мессаджей */
    private Logger logger = null;
    /** Таймер, который вызывается раз в таймаут, что бы отослать все значения */
    private Timer timer = null;

    /**
     * @param progressController контроллер, который будет использоваться во всех остальных методах в качестве базового
     * @param timeout            Таймаут
     */
    public LazyProgressController(@NotNull ProgressController progressController, long timeout) {
        this.progressController = progressController;
        this.timeout = timeout;
    }

    /**
     * Использует таймаут по умолчанию
     * @param progressController контроллер, который будет использоваться во всех остальных методах в качестве базового
     */
    public LazyProgressController(@NotNull ProgressController progressController) {
        this(progressController, DEFAULT_TIMEOUT);
    }

    public Progress newProgress(@NotNull String description) throws MessageException {
        // The timer starts with the first progress; new Timer() runs a non-daemon thread, so
        // close() is needed to let it end.
        initTimer();
        // The wrapped progress must support getId(); ProgressStopgap throws
        // UnsupportedOperationException there, so it cannot be wrapped.
        LazyProgress lazyProgress = new LazyProgress(this, progressController.newProgress(description));
        progressMap.put(lazyProgress.getId(), lazyProgress);
        return lazyProgress;
    }

    public Progress newProgress(@NotNull String description, int max) throws MessageException {
        initTimer();
        LazyProgress lazyProgress = new LazyProgress(this, progressController.newProgress(description, max));
        progressMap.put(lazyProgress.getId(), lazyProgress);
        return lazyProgress;
    }

    public void close(ProgressId id) throws MessageException {
        getProgress(id).close();
    }

    public synchronized void close() {
        if (timer != null) {
            timer.cancel();
        }
    }

    @NotNull
    public LazyProgress getProgress(ProgressId id) throws MessageException {
        LazyProgress lazyProgress = progressMap.get(id);
        if (lazyProgress == null) {
            throw new MessageException(MessageErrors.NOT_VALID_PROGRESS_ID, String.valueOf(id));
        }
        return lazyProgress;
    }

    public Set<ProgressId> getIDs() throws MessageException {
        return progressController.getIDs();
    }

    void removeId(ProgressId id) {
        progressMap.remove(id);
    }

    private Logger getLogger() {
        if (logger == null) {
            logger = Log.getLogger(this);
        }
        return logger;
    }

    /**
     * Creates the timer once; later calls return early while the field is non-null.
     */
    private synchronized void initTimer() {
        if (timer != null) {
            return;
        }
        timer = new Timer();
        ProgressTimerTask task = new ProgressTimerTask();
        timer.schedule(task, timeout, timeout);
    }

    /**
     * Таск, вызываемый таймером для пересылки сообщений о прогрессе всех существующих Прогрессов
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            Set<ProgressId> ids;
            try {
                ids = getIDs();
            } catch (MessageException e) {
                getLogger().log(Level.WARNING, e.getMessage(), e);
                return;
            }
            // Ids come from the wrapped controller, so an id with no wrapper here is skipped.
            for (ProgressId curId : ids) {
                LazyProgress progress = progressMap.get(curId);
                if (progress == null) {
                    // мало ли - уже убили, а в набор еще просочилось
                    continue;
                }
                // Each failure is logged on its own, so one failing progress does not stop the
                // others from being sent.
                try {
                    progress.sendActualValue();
                } catch (MessageException e) {
                    getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

}
