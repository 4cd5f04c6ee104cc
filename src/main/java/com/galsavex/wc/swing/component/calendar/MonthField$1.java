/*
 * Holds only a package declaration and a lone semicolon, defining no types.
 */
package com.galsavex.wc.swing.component.calendar;

;
