/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galsavex.wc.swing.component;

class NumberField$1 {}
