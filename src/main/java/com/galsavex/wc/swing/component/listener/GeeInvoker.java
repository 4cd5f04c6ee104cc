/*
 * invoke may throw any exception; handling it is left to the caller.
 */
package com.galsavex.wc.swing.component.listener;

/**
 * A deferred piece of work, run once its time comes (e.g. when a tab is first shown).
 */
public interface GeeInvoker {

    void invoke() throws Exception;
}
