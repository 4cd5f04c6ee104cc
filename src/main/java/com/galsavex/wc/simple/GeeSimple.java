/*
 * Remote interface taking one request string and returning a response string.
 */
package com.galsavex.wc.simple;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface GeeSimple extends Remote {

	String invoke(String request) throws RemoteException;
}
