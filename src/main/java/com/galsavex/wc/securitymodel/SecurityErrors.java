package com.galsavex.wc.securitymodel;

import com.galsavex.wc.wcexception.CommonErrors;

/**
 * Коды ошибок подсистемы.
 *
 */
public interface SecurityErrors extends CommonErrors {
	/* 3002 */
	int CANT_GET_SAI = 3002;
	
	/* 3100 */
	int CANT_GRANT_RIGHTS = 3100;
	
	/* 3101 */
	int USER_NOT_FOUND = 3101;

	/* 3102 */
	int ROLE_NOT_FOUND = 3102;
	
	/*** ОШИБКИ АДМИНИСТРИРОВАНИЯ ПРИВ ***/
	/* 3501 */
	int CANT_DELETE_CURRENT_USER = 3501;
	
	/* 3502 */
	int LAST_ROLE_CAN_GRANT_RIGHTS = 3502;

	/* 3510 */
	int CANT_SET_PROPERTY = 3510;
}
