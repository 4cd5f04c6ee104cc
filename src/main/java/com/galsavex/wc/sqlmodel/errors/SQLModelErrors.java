package com.galsavex.wc.sqlmodel.errors;

import com.galsavex.wc.wcexception.CommonErrors;

/**
 * Extends CommonErrors, so implementing classes see both code sets without qualification. Codes
 * are told apart only by number, so each value must stay unique.
 */
public interface SQLModelErrors extends CommonErrors {

    /**
     * Неизвестная ошибка при синтаксическом разборе SQL-запроса.
     */
    int SQL_PARSE_UNKNOWN_EXCEPTION = 8000;

    /**
     * Ошибка при синтаксическом разборе SQL-запроса.
     */
    int SQL_PARSE_EXCEPTION = 8001;

    /**
     * Unexpected reserved word.
     */
    int UNEXPECTED_RESERVED_WORD = 8003;

    /**
     * Field in SQL-changes was expected.
     */
    int EXPECTED_FIELD = 8005;

    /**
     * Table in SQL-changes was expected.
     */
    int EXPECTED_TABLE = 8006;

    /**
     * Operator in SQL-changes was expected.
     */
    int EXPECTED_OPERATOR = 8008;

    /**
     * Unitary operator in SQL-changes was expected.
     */
    int EXPECTED_UNITARY_OPERATOR = 8009;

    /**
     * Reserved word in SQL-changes was expected.
     */

    int EXPECTED_RESERVED_WORD = 8010;

    /**
     * Element of FROM was expected.
     */
    int EXPECTED_FROM_ELEMENT = 8011;

    /**
     * System programmer did not foresee bypass steck on working with list.
     */
    int WORK_IN_STECK_CLASS_EXCEPTION = 8013;

    /**
     * System programmer did not foresee a form of list steck parameters.
     */
    int WORK_IN_STECK_PARAMS_EXCEPTION = 8014;

    /**
     * System programmer relying that as this type of list can not
     * Be in first part.
     */
    int NOT_BODY_EXCEPTION = 8015;

    /**
     * Unused numbers in the 8000 range, such as 8002 and 8004, are simply not assigned here.
     */
    int STRUCT_EXCEPTION = 8017;

    int UN_EXPECTED_ALIAS_TABLE = 8019;

    int CONST_CLASS_TYPE = 8020;

    int STRUCT_DATE_EXCEPTION = 8021;

    int NOT_ACCORDANCE_SYSTEM_AGREEMENT = 8022;

    int PARSE_ELEMENT_EXCEPTION = 8023;

    int EXPECTED_CLOSE_BRACKET = 8024;

    int CLOSE_BRACKET_EXCEPTION = 8025;

    int END_OF_STRING = 8027;

    int CUT_INTO_STRINGS = 8028;

    /**
     * STWException, ExtraFuncException, AccessRightsException and SQLMatcherException use these
     * four codes (8032 to 8035) as their default levels.
     */
    int STW_EXCEPTION = 8032;
    int EXTRA_FUNC_EXCEPTION = 8033;
    int ACCESS_RIGHTS_EXCEPTION = 8034;
    int SQL_MATCHER_EXCEPTION = 8035;
    int CAN_NOT_MODIFY_TREE = 8036;
    int NOT_ACCORDANCE_INTERFACE_AGREEMENT = 8037;
    int NOT_FIND_PATTERN_ELEMENT = 8038;
    int AMBIGUITY_FIELD_TABLE = 8039;
    int NOT_FIND_TABLE_NAME_FOR_FIELD = 8040;
    int STW_STATUS_ERROR = 8041;
    int DOUBLE_TABLE_NAME_FOR_FROM = 8042;
    int TABLE_NOT_FOUND_IN_FORM = 8043;
    /**
     * SemanticAnalyzerException uses this code as its default level.
     */
    int SEMANTIC_ANALYZER = 8044;
    int UNCORRECT_PARAMETRS_SEMANTIC_ANALYZER = 8045;
    /**
     * AccessRightsJoinException always uses this code.
     */
    int ACCESS_RIGHTS_JOIN_EXCEPTION = 8046;
    int ACCESS_RIGHTS_NOT_FIELD = 8047;
    int TABLE_NOT_FIND = 8048;

   //parametrs linked items
   int INNER_PARAM_TYPE = 8049;
   int INNER_PARAM_DEFAULT = 8050;
   int INNER_PARAM_MASK = 8051;
   int RESERVED_PARAM_DEFAULT = 8052;
   int RESERVED_PARAM_MASK = 8053;
   int NOT_TYPE_PARAM_DEFINED = 8054;
   int EXPECTED_PARAM_MASK = 8055;
   int SYNTAX_PARAM = 8056;
   int SYNTAX_FIELD = 8057;
   int SYNTAX_TABLE = 8058;
   int SYNTAX_ALIAS = 8059;
   
    /**
     * XML parsing codes occupy the range from 8101 upward.
     */
    int XML_PARSE_EXCEPTION = 8101;

    int EXPECTED_COUNT_ATTRIBS = 8102;

    int EXPECTED_COUNT_NODE = 8103;

    int EXPECTED_NODE = 8104;

    int EXPECTED_ATTRIB = 8105;

    int UN_EXPECTED_NAME_OF_NODE = 8106;

    /**
     * Generation codes occupy the range from 8300 upward.
     */
    int GENERATE_ERROR = 8300;

	int PARAMETER_NOT_FOUND = 8301;

	// LIST NOT PARAM
	int NOT_LIST_OF_PARAMS = 8302;

	// CAN NOT GENERATE JOIN
	int CAN_NOT_GENERATE_JOIN = 8303;
	
	// CAN NOT CLONE TREE
	int CAN_NOT_CLONE_TREE = 8304;

}
