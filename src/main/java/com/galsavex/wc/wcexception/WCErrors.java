/*
 * Supplies the default English texts for WCException error codes as a fixed table of key and text
 * pairs, which ListResourceBundle serves by key. WCException turns its int code into the decimal
 * key, loads this bundle for the requested locale, and falls back to the "undefined" row when no
 * row matches. A {n} place is filled only when the exception carries parameters, and it takes
 * element n of the array. For example, code 1300 with {"Date", "T"} yields "Table T already has a
 * field of logical type Date", and getMessage prefixes "1300: ". Without parameters the braces are
 * shown as they stand.
 */
package com.galsavex.wc.wcexception;

import java.util.ListResourceBundle;

/**
 * Base bundle of user-facing texts for error codes, loaded by WCException.getErrorCodeMessage
 * under the name com.galsavex.wc.wcexception.WCErrors. Locale bundles such as WCErrors_en have this
 * class as their parent, so any key they lack is looked up here. Renaming or moving the class
 * breaks that lookup string.
 */
public class WCErrors extends ListResourceBundle {

	/**
	 * ListResourceBundle calls this to build its lookup table. The array returned is the shared
	 * static one, not a copy.
	 */
	public Object[][] getContents() {
		// The texts are stored unformatted, with their braces and apostrophes as written.
		// WCException doubles the apostrophes and applies MessageFormat only after the lookup.
		// Every key and every text must be non-null, because ListResourceBundle rejects a null
		// entry when it builds its table from this array.
		return contents;
	}

	/**
	 * Each row is {String key, String text}. The key is the decimal string of the int error code,
	 * the same string WCException builds with Integer.toString(errorCode). For example, code 5
	 * gives key "5" and the text "Invalid parameter value". Texts must be Strings because the
	 * lookup uses getString. The "undefined" row is the fallback for every code without a row.
	 * Removing it makes getMessage, getMessageStack and toString throw MissingResourceException
	 * for such codes. A code without a row, such as ERROR_SQL_PREPARE_PARAM (34), shows "Error
	 * code was not translated". Keys must be unique, because the bundle holds only one text per
	 * key. Row order does not affect lookup, which is why 113 can sit before 112. Codes from 101
	 * upward have no constants in CommonErrors, so the literal number here must equal the int
	 * passed to the WCException constructor. The literal entries are grouped by number range. A
	 * new code belongs in the range of its area and must not reuse a number already present.
	 */
	static final Object[][] contents =
		{
			{ "undefined", "Error code was not translated" },
			{ Integer.toString(CommonErrors.ERROR_CODE_NOT_DEFINED), "Error code not defined" },
			{ Integer.toString(CommonErrors.NO_ENOUGH_RIGHTS), "No enough rights" },
			{ Integer.toString(CommonErrors.META_MODEL_OBJECT_NOT_FOUND), "Metamodel object not found" },
			{ Integer.toString(CommonErrors.SYSTEM_AGREEMENTS), "System agreements violation" },
			{ Integer.toString(CommonErrors.REMOTE_ERROR), "Remote error" },
			{ Integer.toString(CommonErrors.INVALID_PARAMETER_VALUE), "Invalid parameter value" },
			{ Integer.toString(CommonErrors.UNKNOWN_DATA_BASE_ERROR), "Unknown data base error" },
			{ Integer.toString(CommonErrors.UNHANDLED_EXCEPTION), "Unhandled exception" },
			{ Integer.toString(CommonErrors.UNSUPPORTED_OPERATION), "Unsupported operation" },
			{ Integer.toString(CommonErrors.NOT_LOGINED), "Not logined" },
			{ Integer.toString(CommonErrors.CANT_GET_METASOURCE), "Can't get access to metamodel" },
			{ Integer.toString(CommonErrors.CANT_CLOSE_METASOURCE), "Can't close access to metamodel" },
			{ Integer.toString(CommonErrors.CANT_GET_FACTSOURCE), "Can't get access to fact source" },
			{ Integer.toString(CommonErrors.CANT_CLOSE_FACTSOURCE), "Can't close access to fact source" },
			{ Integer.toString(CommonErrors.CANT_GET_GRAPHICSOURCE), "Can't get access to graphic source" },
			{ Integer.toString(CommonErrors.CANT_CLOSE_GRAPHICSOURCE), "Can't close access to graphic source" },
			{ Integer.toString(CommonErrors.CANT_GET_DATAACCESS), "Can't get access to data source" },
			{ Integer.toString(CommonErrors.CANT_CLOSE_DATAACESS), "Can't close access to data source" },
			{ Integer.toString(CommonErrors.CANT_GET_STATISTIC), "Can't get access to statistic" },
			{ Integer.toString(CommonErrors.CANT_CLOSE_STATISTIC), "Can't close access to statistic" },
			{ Integer.toString(CommonErrors.CANT_GET_REPORTSOURCE), "Can't get access to reports" },
			{ Integer.toString(CommonErrors.CANT_CLOSE_REPORTSOURCE), "Can't close access to reports" },
			{ Integer.toString(CommonErrors.CANT_GET_SESSIONINSTANCE), "Can't get session" },
			{ Integer.toString(CommonErrors.CANT_CLOSE_SESSIONINSTANCE), "Can't close session" },
			{ Integer.toString(CommonErrors.CANT_GET_BANKPARAMS), "Can't get bank parameters" },
			{ Integer.toString(CommonErrors.ERROR_SQL_GENERATE), "Error while generating query." },
			{ Integer.toString(CommonErrors.ERROR_SQL_PREPARE), "Error while preparing query." },
			{ Integer.toString(CommonErrors.ERROR_SQL_EXECUTE), "Error while executing query." },
			{ Integer.toString(CommonErrors.DRIVER_DB_ERROR), "Error in database driver." },
			{ Integer.toString(CommonErrors.WRONG_OLD_PASSWORD), "Wrong old password" },
			{ Integer.toString(CommonErrors.ERROR_XML_PARSE), "Error while parsing XML" },
			{ Integer.toString(CommonErrors.PERMISSION_DENIED), "Attempt to execute denied code." },

			{ Integer.toString(101), "Fact source was not initialized" },
			{ Integer.toString(102), "Error reading facts" },
			{ Integer.toString(103), "Alternative field not found" },
			{ Integer.toString(104), "PK field not found" },
			{ Integer.toString(113), "Annul field not found" },
			{ Integer.toString(112), "PK field is empty" },
			{ Integer.toString(105), "Error changing fact" },
			{ Integer.toString(106), "Error creating fact" },
			{ Integer.toString(111), "Trying to create empty fact" },
			{ Integer.toString(107), "Error deleting fact" },
			{ Integer.toString(108), "Error reading next facts" },
			{ Integer.toString(110), "Can't annul specified facts" },
			{ Integer.toString(109), "Can't find fact descriptor by PK" },
			{ Integer.toString(114), "Different values in annul field" },
			{ Integer.toString(115), "Can't initialize annul procedure. Can't find some objects" },
			{ Integer.toString(116), "Specified graphic object not found" },
			{ Integer.toString(117), "Can't repair fact" },
			{ Integer.toString(118), "Broken graphic" },

			{ Integer.toString(1001), "Error while executing SQL query" },
			{ Integer.toString(1002), "Unique constraint violated" },
			{ Integer.toString(1100), "Can't get user ID" },
			{ Integer.toString(1101), "Can't find metaobject by ID" },
			{ Integer.toString(1102), "Can't find IDs of metaobjects" },
			{ Integer.toString(1103), "Unknown object type" },
			{ Integer.toString(1104), "Can't check rights" },
			{ Integer.toString(1110), "Can't reset source" },

			{ Integer.toString(1150), "Can't get access to meta-DB" },
			{ Integer.toString(1151), "Can't create structures" },

			{ Integer.toString(3002), "Can't get Security Admin Interface" },
			{ Integer.toString(3100), "You can't grant rights" },
			{ Integer.toString(3101), "User not found" },
			{ Integer.toString(3102), "Role not found" },
			{Integer.toString(3501), "Can't delete current logined user (security administrator)" },
			{ Integer.toString(3502), "This is the last role which grants you right to grant rights"},
			{ Integer.toString(3510), "Can't set property"},

			{ Integer.toString(4000), "Can't init interpreter" },
			{ Integer.toString(4001), "Procedure execution error"},
			{ Integer.toString(4002), "Error in procedure" },
			{ Integer.toString(4003), "Error while releasing resources"},
			{ Integer.toString(4004), "Procedure execution error"},
			{ Integer.toString(4005), "Can't generate XML"},
			{ Integer.toString(4006), "Can't parse XML"},
			{ Integer.toString(4007), "Procedure was aborted"},
			{ Integer.toString(4008), "Interpreter was not initialized"},
			{ Integer.toString(4010), "Command or procedure not found"},
			{ Integer.toString(4011), "Procedure execution was stopped."},
			{ Integer.toString(4012), "An error occured while execution of procedure. It should be showed to user before aborting of execution"},


			{ Integer.toString(5008), "Can't create report sub-source" },
			{ Integer.toString(5009), "Can't close sub-sources" },
			{ Integer.toString(5010), "Can't read data" },
			{ Integer.toString(5011), "File name does'n specified" },
			{ Integer.toString(5031), "Report generation cancelled" },
			{ Integer.toString(5032), "No data for report" },
			{ Integer.toString(5033), "Source mode not supported" },
			{ Integer.toString(5034), "Incorrect source mode" },
			{ Integer.toString(5040), "Report not found" },
			{ Integer.toString(5050), "Can't get table while prepare filter for report" },
			{ Integer.toString(5051), "Can't get table alias from query" },
			{ Integer.toString(5061), "Can't determine one of report property" },
			{ Integer.toString(5066), "Can't get FK table field" },
			{ Integer.toString(5071), "Can't invoke method" },
			{ Integer.toString(5075), "Functions was not initialized" },
			{ Integer.toString(5091), "Can't get graphic object" },
			{ Integer.toString(5092), "Can't get user's property" },
			{ Integer.toString(5093), "Can't set user's property" },
			{ Integer.toString(5100), "Can't init source" },
			{ Integer.toString(5102), "Unknown type of login" },
			{ Integer.toString(5103), "Home interface of ReportSourceBean not found" },
			{ Integer.toString(5104), "Can't create ReportSourceBean" },
			{ Integer.toString(5105), "Can't create local report source" },
			{ Integer.toString(5300), "Can't generate sub-report" },
			{ Integer.toString(5400), "Can't parse XML" },
			{ Integer.toString(5401), "This is not valid report document" },
			{ Integer.toString(5402), "Invalid tag" },
			{ Integer.toString(5403), "Can't read file" },
			{ Integer.toString(5404), "Can't write file" },
			{ Integer.toString(5410), "Can't create XML" },
			{ Integer.toString(5412), "Can't save report to specified file, data was saved to temporary file" },
			{ Integer.toString(5411), "NULL in DOM tree" },
			{ Integer.toString(5500), "Can't get resources" },
			{ Integer.toString(6110), "Image file path not specified" },
			{ Integer.toString(6111), "Image file not found in specified path" },

			{ Integer.toString(6500), "Can't initialize GraphicDAO" },
			{ Integer.toString(6501), "Can't close GraphicDAO" },
			{ Integer.toString(6510), "Can't obtain lock" },
			{ Integer.toString(6520), "Can't begin transaction" },
			{ Integer.toString(6521), "Can't commit transaction" },
			{ Integer.toString(6522), "Can't rollback transaction" },
			{ Integer.toString(6600), "Can't get graphIds" },
			{ Integer.toString(6610), "Can't prepare read cycle" },
			{ Integer.toString(6620), "Can't read object(s)" },
			{ Integer.toString(6630), "Can't finish read cycle" },
			{ Integer.toString(6635), "Can't read bound of object(s)" },
			{ Integer.toString(6640), "Can't get CRS of object(s)" },
			{ Integer.toString(6641), "Can't get method for coordinate conversion" },
			{ Integer.toString(6700), "Can't create graphic object" },
			{ Integer.toString(6701), "Graphic object already exists" },
			{ Integer.toString(6800), "Can't change graphic object" },
			{ Integer.toString(6840), "Can't set CRS for object(s)" },
			{ Integer.toString(6801), "Object does't exists" },
			{ Integer.toString(6900), "Couldn't delete graphic object" },

			{ Integer.toString(11001), "Can't init report graphic panel." },
			{ Integer.toString(11002), "Can't init frame border." },
			{ Integer.toString(11003), "Can't read object(s)." },
			{ Integer.toString(11004), "Can't read decors." },
			{ Integer.toString(11005), "Can't calculate scale." },
			{ Integer.toString(11006), "Can't prepare points." },
			{ Integer.toString(11007), "Can't prepare lines." },
			{ Integer.toString(11008), "Can't draw decors." },
			{ Integer.toString(11009), "Can't draw objects." },
			{ Integer.toString(11010), "Can't draw scripts." },
			{ Integer.toString(110011), "Can't recalculate points coords." },
			{ Integer.toString(11012), "Can't draw points names." },
			{ Integer.toString(11013), "Can't draw lines." },
			{ Integer.toString(11014), "Can't draw points selection." },
			{ Integer.toString(11015), "Can't draw references." },
			{ Integer.toString(11016), "Can't draw creating feature." },
			{ Integer.toString(11017), "Can't draw border." },
			{ Integer.toString(11043), "THIS_SHOULD_NEVER_HAPPEN." },
			{ Integer.toString(11044), "FEW_COORDS_TO_MAKE_GPIMAGE." },
			{ Integer.toString(11045), "INCORRECT_SUBMODE_OPERATION." },
			{ Integer.toString(11046), "ATTEMPT_DEL_OBJ_WHICH_IS_NOT_IN_CACHE." },

			// тонкий клиент
			{ Integer.toString(7303), "Demo-version limit. You can't insert more than 100 records in table." },
			{ Integer.toString(7304), "Can't get DATASOURCE." },
			{ Integer.toString(7400), "SELECT query was not executed." },
			{ Integer.toString(7401), "Query wasn't executed." },
			{ Integer.toString(7410), "Previous transaction was not finished." },
			{ Integer.toString(7411), "Transaction was not created." },
			{ Integer.toString(7412), "Can't commit changes." },
			{ Integer.toString(7413), "Can't rollback changes." },
			{ Integer.toString(7420), "INSERT without specifing alternative type." },
			{ Integer.toString(7421), "Unknown SQL query typ." },
			{ Integer.toString(7602), "SQL query was not setted." },
			{ Integer.toString(7603), "User didn't enter parameters." },
			{ Integer.toString(7604), "Can't set SQL query params." },
			{ Integer.toString(7800), "Path to table not found." },
			{ Integer.toString(7831), "Error while working with statistics." },

			// и все, завязанное на Jboss
			{ Integer.toString(9002), "Can't get beans from Jboss server" },
			{ Integer.toString(9001), "Can't get specified name from jndi" },
			{ Integer.toString(9003), "Can't get Jboss manager" },
			
			// коды ошибок для подписанных апплетов
			{ Integer.toString(9000), "Can't obtain certificate from store - store is empty" },

			{ Integer.toString(10009), "Can't init Logger, probably unsigned applet" },

			{ Integer.toString(10010), "Can't create login source for report source" },
			{ Integer.toString(10011), "Can't get filter" },
			{ Integer.toString(10012), "Can't create report template" },
			{ Integer.toString(10013), "Only part of report are obtained, but can show it" },

			{ Integer.toString(10015), "Can't save report template" },

			{ Integer.toString(10016), "Can't setup page" },
			{ Integer.toString(10020), "Can't init report application" },
			{ Integer.toString(65), "The server is closed for maintenance until {0}: {1}" },
			{ Integer.toString(66), "The model is closed for maintenance until {0}: {1}" },
			{ Integer.toString(72), "Value {0} of type {1} does not fit the field type {2}: {3}" },
			{ Integer.toString(1261), "Table {0} is not in the metamodel" },
			{ Integer.toString(1262), "No table for the unique key {0}" },
			{ Integer.toString(1300), "Table {1} already has a field of logical type {0}" },
			{ Integer.toString(1301), "Table {0} already has a primary key" },
			{ Integer.toString(1303), "Field {0} is already used" },
			{ Integer.toString(1304), "{0} {1} is still referenced" },
			{ Integer.toString(3503), "User {0} is connected and cannot be renamed" },
			{ Integer.toString(3511), "Rights cannot be copied from role {0} to role {1}" },
			{ Integer.toString(4017), "Procedure {0} not found" },
			{ Integer.toString(6002), "Incorrect graphic object: {0}" },
			{ Integer.toString(6643), "No coordinate transformation from {0} to {1}" },
			{ Integer.toString(6802), "Record {1} of table {0} not found" },
			{ Integer.toString(6803), "Record {0} refers to graphic object {1} that has no coordinate system" },
			{ Integer.toString(6804), "Graphic object {0} differs from {1} of record {2}" },
			{ Integer.toString(6805), "Record {0} of table {1}: graphic object {2} has no coordinate system" },
			{ Integer.toString(6806), "Table {0} has no name field" },
			{ Integer.toString(7422), "Record {0} not found" },
			{ Integer.toString(7424), "Cannot write {0}" },
			{ Integer.toString(7425), "Fields of {0} cannot be resolved" },
			{ Integer.toString(7426), "Field {0} is filled by the server and cannot be set" },
			{ Integer.toString(7605), "No column {0} in the result" },
			{ Integer.toString(13002), "Metadata settings {0} not found" },
			{ Integer.toString(13003), "Cannot read {0}" }
		};

}
