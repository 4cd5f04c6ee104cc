/*
 * Numeric codes for procedure failures in the 4000 range, added to the shared codes from
 * CommonErrors. Any class implementing this interface, such as ProcedureException, can use them
 * unqualified.
 */
package com.galsavex.wc.procedure;

import com.galsavex.wc.wcexception.CommonErrors;

public interface ProcedureErrors extends CommonErrors {
    int CANT_INIT_INTERPRETER = 4000;
    int EVAL_ERROR = 4001;
    int PROCEDURE_ERROR = 4002;
    int CLEANUP_ERROR = 4003;
    int DEFAULT_PROC_ERROR = 4004;
    int CANT_GENERATE_XML = 4005;
    int CANT_PARSE_XML = 4006;
    int ABORT = 4007;
    int INTERPRETER_NOT_INITED = 4008;

    /**
     * Numbering in this interface skips 4009 and resumes here.
     */
    int COMMAND_NOT_FOUND = 4010;
    int STOP_PROCEDURE = 4011;
    int ERROR_MESSAGE = 4012;
    int UNSUPPORT_PARAM_LIST = 4013;
    int UNSUPPORT_CONTEXT_FIELD = 4014;
    int CAST_VALUE_TO_TYPE = 4015;

}
