/*
 * Provides a Progress that does nothing, as a single shared instance. setValue, setInc and close
 * ignore their input, while getId throws an unchecked UnsupportedOperationException because the
 * instance has no id.
 */
package com.galsavex.wc.jms.messages;

public class ProgressStopgap implements Progress {
    public static final ProgressStopgap STOPGAP = new ProgressStopgap();

    private ProgressStopgap() {

    }

    public void setValue(int value) throws MessageException {

    }

    public void setInc(int value) throws MessageException {

    }

    public void close() throws MessageException {

    }

    public ProgressId getId() throws MessageException {
        throw new UnsupportedOperationException("getId() not implement for ProgressStopgap");
    }

    /**
     * Заглушка равна только самой себе.
     * @param o object
     * @return результаит сравнения с STOPGAP.
     */
    @Override
    public boolean equals(Object o) {
        // True only for the shared instance itself, which is the same result as an identity check.
        return o == STOPGAP;
    }
}
