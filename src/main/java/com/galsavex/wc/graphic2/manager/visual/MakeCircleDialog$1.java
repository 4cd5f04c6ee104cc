/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.galsavex.wc.graphic2.manager.visual;

class MakeCircleDialog$1 {}
