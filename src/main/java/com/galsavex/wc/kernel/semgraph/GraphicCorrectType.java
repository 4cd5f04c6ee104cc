/*
 * Enumerates correction modes, each a fixed triple of flags read through its accessors; the one
 * mode enables checking, normalizing and refusing objects that still have errors.
 */
package com.galsavex.wc.kernel.semgraph;

/**
 * How a graphic object is checked and corrected before it is written.
 */
public enum GraphicCorrectType {
    /**
     * Check, correct what can be corrected and refuse an object with errors left.
     */
    NormalizeDenyIncorrect(true, true, true);

    /**
     * Fixed per constant; a new mode needs only a new constant with its own triple.
     */
    private final boolean check;
    private final boolean normalize;
    private final boolean denyIncorrect;

    GraphicCorrectType(boolean check, boolean normalize, boolean denyIncorrect) {
        this.check = check;
        this.normalize = normalize;
        this.denyIncorrect = denyIncorrect;
    }

    public boolean doCheck() {
        return check;
    }

    public boolean doNormalize() {
        return normalize;
    }

    public boolean isDenyIncorrect() {
        return denyIncorrect;
    }
}
