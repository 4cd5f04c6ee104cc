/*
 * Handles one request string and returns its response, or throws WCException.
 */
package com.galsavex.wc.simple;

import com.galsavex.wc.wcexception.WCException;

public interface GeeSimpleInvoker {

	String invoke(String request) throws WCException;
}
