/*
 * Numeric error codes for report failures, added to the common codes inherited from CommonErrors
 * and passed to ReportException constructors. The codes are grouped by range: sub-sources and data
 * reading near 5000, printing and source mode in the 5030s, sources, login and beans in the 5100s,
 * subreports at 5300, XML reading and writing in the 5400s, and application setup in the 10000s.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.wcexception.CommonErrors;

public interface ReportErrors extends CommonErrors {
	public static final int CANT_CREATE_SUBSOURCE =  5008;
	public static final int CANT_CLOSE_SUBSOURCES =  5009;

	public static final int CANT_READ_DATA =  5010;
	public static final int FILE_NAME_NOT_SPECIFIED =  5011;

	/**
	 * PRINT_ABORT is raised by ReportModel.cloneForPrint when the OnFormat script ends with a
	 * procedure exception whose code is ABORT.
	 */
	public static final int PRINT_ABORT = 5031;
	public static final int NO_DATA = 5032;
	public static final int UNSUPPORTED_SOURCE_MODE = 5033;
	public static final int INCORRECT_SOURCE_MODE = 5034;

	public static final int REPORT_NOT_FOUND = 5040;

	public static final int CANT_GET_TABLE_FOR_FILTER = 5050;
	public static final int CANT_GET_TABLE_ALIAS_FROM_QUERY = 5051;

	public static final int CANT_DETERMINE_REPORT_PROPERTY = 5061;
	public static final int CANT_GET_FK_FIELD = 5066;

	/**
	 * METHOD_CANT_INVOKE wraps any script evaluation error from ReportModel.evalReportSource.
	 */
	public static final int METHOD_CANT_INVOKE = 5071;
	public static final int FUNCTIONS_WAS_NOT_INITED = 5075;

	public static final int CANT_GET_GRAPHIC = 5091;
	public static final int CANT_GET_PROPERTY = 5092;
	public static final int CANT_SET_PROPERTY = 5093;

	public static final int CANT_INIT_SOURCE = 5100;
        public static final int UNKNOWN_TYPE_OF_LOGIN = 5102;
        public static final int HOME_NOT_FOUND = 5103;
        public static final int CANT_CREATE_BEAN = 5104;
        public static final int CANT_CREATE_LOCAL = 5105;

	public static final int CANT_RESOLVE_SUBREPORT = 5300;

	public static final int CANT_PARSE_XML = 5400;
	public static final int NOT_REPORT_DOCUMENT = 5401;
	public static final int INVALID_TAG = 5402;
	public static final int CANT_READ_FILE = 5403;
	public static final int CANT_WRITE_FILE = 5404;
	public static final int CANT_CREATE_XML = 5410;
	public static final int NULL_IN_DOM_TREE = 5411;
	public static final int CANT_CREATE_XML_FINAL = 5412;

	public static final int RESOURCE_BOUNLDE_NOT_FOUND = 5500;

        /**
         * This block lies outside the 5000 range; a new constant must take a value not already
         * used in this interface.
         */
        public static final int CANT_CREATE_LOGGER = 10009;
        public static final int CANT_CREATE_LOGIN = 10010;
        public static final int CANT_GET_FILTER = 10011;
        public static final int CANT_CREATE_TEMPLATE = 10012;
        public static final int PARTIALLY_OBTAINED = 10013;
        public static final int CANT_SAVE_TEMPLATE = 10015;
        public static final int CANT_SETUP_PAGE = 10016;
        public static final int CANT_INIT_APP = 10020;
}
