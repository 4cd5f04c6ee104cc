/*
 * Declares no members, so implementing it adds no methods to a class.
 */
package com.galsavex.wc.graphic2.manager.actions;

public interface Dependable {

}
