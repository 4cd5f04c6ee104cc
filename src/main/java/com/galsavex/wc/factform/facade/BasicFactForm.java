/*
 * Gives procedures access to the FactFacade of a form showing one fact description's records.
 */
package com.galsavex.wc.factform.facade;

import com.galsavex.wc.semantic.internal.FactFacade;

/**
 * A form showing the records of one fact description; procedures reach the window's data
 * through its facade.
 */
public interface BasicFactForm {

    FactFacade getFacade();
}
