/*
 * Callback contract for Rule drags: positions in ruler pixels plus the ruler's orientation.
 */
package com.galsavex.wc.swing;

public interface RuleInterface {

    void dragSelection(Object rule, int start, int finish, int orientation);

    void stopSelection(Object rule, int start, int finish, int orientation);

}
