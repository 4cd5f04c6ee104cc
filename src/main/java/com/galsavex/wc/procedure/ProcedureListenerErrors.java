/*
 * Error codes in the 9100 range for procedure listener failures, extending the shared CommonErrors
 * codes.
 */
package com.galsavex.wc.procedure;

import com.galsavex.wc.wcexception.CommonErrors;

public interface ProcedureListenerErrors extends CommonErrors {

    int POST_PROCESS = 9100;
    int CONNECTION_FACTORY = 9101;
    int INIT_QUEUES = 9102;
    int GET_MESSAGE_OBJECT = 9103;
    int SEND_MESSAGE = 9104;
    int GET_QUEUE_NAMES = 9105;
}
