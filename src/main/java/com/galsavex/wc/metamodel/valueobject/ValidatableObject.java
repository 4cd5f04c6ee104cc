/*
 * Contract for objects that report whether their current state is valid.
 */
package com.galsavex.wc.metamodel.valueobject;

public interface ValidatableObject
{
	boolean isValid();
}
