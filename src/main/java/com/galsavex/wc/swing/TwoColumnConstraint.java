/*
 * Constraints that TwoColumnLayout reads to place each component as a label, a field or a full
 * row.
 */
package com.galsavex.wc.swing;

/**
 * Where TwoColumnLayout puts a component: LEFT starts a row in the label column, RIGHT fills the
 * field column of the row, LINE takes a whole row, SCALABLE takes a whole row and all the spare
 * height.
 */
public enum TwoColumnConstraint {
    LEFT, RIGHT, LINE, SCALABLE
}
