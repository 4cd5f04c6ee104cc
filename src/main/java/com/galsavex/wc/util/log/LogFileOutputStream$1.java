/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.galsavex.wc.util.log;

class LogFileOutputStream$1 {}
