/*
 * Holds a 2x2 matrix in four fields, where m11 is row 0, column 0 and m21 is row 1, column 0, so
 * Matrix.newInstance(2, 2) returns an instance with no arrays. get and set map an index pair onto
 * one field, and det uses the closed form m11·m22 − m12·m21.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

/**
 * Матрица 2х2 
 *
 */
public class Matrix2 extends Matrix {
    
    private double m11;
    private double m12;
    private double m21;
    private double m22;

    public Matrix2() {
    }

    /**
     * Swaps the first and second rows whatever row1 and row2 are, since those are the only two
     * rows.
     */
    public void swapRows(int row1, int row2) {
        double temp1 = m11;
        m11 = m21;
        m21 = temp1;
        double temp2 = m12;
        m12 = m22;
        m22 = temp2;
    }

    public double get(int row, int col) throws IndexOutOfBoundsException {
        double ret;
        // Only 0 is tested for each index, so any other row or column value selects the second one
        // and no index is rejected.
        if (row == 0) {
            if (col == 0) {
                ret = m11;
            } else { // col == 1
                ret = m12;
            }
        } else { // row == 1
            if (col == 0) {
                ret = m21;
            } else { // col == 1
                ret = m22;
            }
        }
        return ret;
    }

    public void set(int row, int col, double val) throws IndexOutOfBoundsException {
        // Uses the same mapping as get, so a write to (1, 0) lands in m21.
        if (row == 0) {
            if (col == 0) {
                m11 = val;
            } else { // col == 1
                m12 = val;
            }
        } else { // row == 1
            if (col == 0) {
                m21 = val;
            } else { // col == 1
                m22 = val;
            }
        }

    }

    public int rows() {
        return 2;
    }

    public int cols() {
        return 2;
    }

    public double det() throws MathException {
        return m11 * m22 - m12 * m21;
    }

}
