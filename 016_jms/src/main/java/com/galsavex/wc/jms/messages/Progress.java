package com.galsavex.wc.jms.messages;

/**
 * setValue sets the absolute value and setInc adds to it, as the message implementation marks with
 * VALUE and INC.
 */
public interface Progress extends AutoCloseable {
    void setValue(int value) throws MessageException;

    void setInc(int value) throws MessageException;

    void close() throws MessageException;

    ProgressId getId() throws MessageException;
}
