/*
 * Describes a progress indicator whose value is set or increased and which is closed when the work
 * ends. Because it is AutoCloseable, it can be used in try-with-resources.
 */
package com.galsavex.wc.jms.messages;

public interface Progress extends AutoCloseable {
    void setValue(int value) throws MessageException;

    void setInc(int value) throws MessageException;

    /**
     * One step more.
     */
    default void addValue() throws MessageException {
        // For example, three calls to addValue send setInc(1) three times.
        setInc(1);
    }

    void close() throws MessageException;

    ProgressId getId() throws MessageException;
}
