/*
 * Declares a single getter for the ProcessId that identifies a server-side process.
 */
package com.galsavex.wc.procedure.context;

import com.galsavex.wc.util.id.ProcessId;

/**
 * Контекст процесса на сервере: идентификатор процесса, по которому идут его сообщения.
 */
public interface ProcessContext {
    ProcessId getProcessId();
}
