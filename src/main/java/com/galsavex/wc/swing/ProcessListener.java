package com.galsavex.wc.swing;

/**
 * Progress and message calls carry processNum so one listener can track several processes.
 */
public interface ProcessListener {
    public void setProgressMaximum(int progressMaximum, int processNum);

    public void setCurrentProgress(int prog, int processNum);

    public void setMessage(int processNum, String message);

    /**
     * Устанавливает видимость статуса процесса
     *
     * @param visible видимость статуса процесса
     */
    public void visibleProgress(boolean visible);

    /**
     * Завершает процесс
     *
     * @param processNum номер процесса
     */
    public void endProcess(int processNum);
}
