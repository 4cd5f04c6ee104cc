/*
 * Declares an empty package-private class with no members.
 */
package com.galsavex.wc.constructor2.view.security;

class AbrisRestrictionDialog$1 {}
