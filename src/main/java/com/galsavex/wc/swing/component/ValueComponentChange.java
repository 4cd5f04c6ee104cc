/*
 * Declares untyped value access, getValue and setValue on Object, for editors.
 */
package com.galsavex.wc.swing.component;

/**
 * Reads and writes the value of an editor that has no value of its own kind.
 */
public interface ValueComponentChange {

    Object getValue();

    void setValue(Object value);
}
