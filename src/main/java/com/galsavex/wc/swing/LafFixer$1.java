/*
 * Empty package-private class with no fields, methods or constructors of its own.
 */
package com.galsavex.wc.swing;

class LafFixer$1 {
}
