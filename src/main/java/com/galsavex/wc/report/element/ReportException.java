package com.galsavex.wc.report.element;

import com.galsavex.wc.wcexception.WCException;

/**
 * Report exception carrying an integer error code, normally one of ReportErrors. Every constructor
 * passes its arguments straight to WCException without adding anything.
 */
public class ReportException extends WCException {

        /**
         * Creates an exception.
         * @param errorCode Code of the exception.
         * @param detailMessage A detail message of the exception.
         * @param detailThrowable A detail throwable of the exception.
         */
        public ReportException(int errorCode, String detailMessage, Throwable detailThrowable) {
		super(errorCode, detailMessage, detailThrowable);
        }

        /**
         * Creates an exception.
         * @param errorCode Code of the exception.
         * @param detailMessage A detail message of the exception.
         */
        public ReportException(int errorCode, String detailMessage) {
		super(errorCode, detailMessage);
        }

        /**
         * Creates an exception.
         * @param errorCode Code of the exception.
         * @param detailThrowable A detail throwable of the exception.
         */
        public ReportException(int errorCode, Throwable detailThrowable) {
		super(errorCode, detailThrowable);
        }

        /**
         * Creates an exception.
         * @param errorCode Code of the exception.
         */
        public ReportException(int errorCode) {
		super(errorCode);
        }
}
