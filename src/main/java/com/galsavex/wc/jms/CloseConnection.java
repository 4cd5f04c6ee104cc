/*
 * Declares a single close operation that may throw any exception.
 */
package com.galsavex.wc.jms;

public interface CloseConnection {
    void close() throws Exception;
}
