/*
 * Declares a class with no fields or methods.
 */
package com.galsavex.wc.procedure.cadval.ui;

public class RegressionData {
	
}
