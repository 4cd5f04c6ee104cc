/*
 * Stores an n×m matrix as one row-major double array plus a table of row start offsets, and every
 * element access goes through that table. Swapping rows only exchanges two offsets, so the data
 * never moves. equals, toString and clone read through the offsets and see the logical row order.
 * det accepts square sizes 1 to 3.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.math.exceptions.MathErrors;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

/**
 * Матрица nxm
 * 
 */
public final class MatrixN extends Matrix {

    private double[] m;
    /** row[i] - индекс в массиве m[], с которого начинается строка i. */
    private int[] row;

    private int rows;
    private int cols;
 
    /** Конструктор для метода clone() */
    MatrixN() {
        // These are placeholders only: clone() sets every field right after, and row stays null
        // until it does.
        rows = -1;
        cols = -1;
        m = null;
    }

    public MatrixN(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;

        row = new int[rows];
        // Offsets start as i*cols, so a 3x4 matrix gets {0, 4, 8}.
        for (int i = row.length-1; i >= 0; --i) {
            row[i] = i*cols;
        }

        m = new double[rows*cols];
    }

    /**
     * No data moves: for a 2x3 matrix with row = {0, 3}, swapRows(0, 1) gives row = {3, 0}, and
     * get(0, 1) then reads m[4].
     */
    public void swapRows(int row1, int row2) {
        int temp = row[row2];
        row[row2] = row[row1];
        row[row1] = temp;
    }

    public double get(int row, int col) {
        return m[this.row[row] + col];
    }

    public void set(int row, int col, double val) {
        m[this.row[row] + col] = val;
    }

    public int rows() {
        return rows;
    }

    public int cols() {
        return cols;
    }

    public double det() throws MathException {
        if (rows != cols) {
            throw new MathException(MathErrors.MATH_ERROR, "rows="+rows+ " cols=" + cols);
        }

        final double d;
        switch (rows) {
            case 1: {
                d = get(0, 0);
            } break;
            case 2: {
                d = get(0, 0) * get(1, 1) - get(1, 0) * get(0, 1);
            } break;
            // Cofactor expansion along row 0: a00(a11a22 − a12a21) − a01(a10a22 − a12a20) +
            // a02(a10a21 − a11a20).
            case 3: {
                d = get(0, 0) * get(1, 1) * get(2, 2) -
                    get(0, 0) * get(1, 2) * get(2, 1) +
                    (get(0, 1) * get(1, 2) * get(2, 0) -
                    get(0, 1) * get(1, 0) * get(2, 2)) +
                    (get(0, 2) * get(1, 0) * get(2, 1) -
                    get(0, 2) * get(1, 1) * get(2, 0));
            } break;
            // Sizes 0 and above 3 end here with an unchecked exception, not MathException.
            default: {
                throw new UnsupportedOperationException("Определитель "+
                    "не вычисляется для матриц с размерностью выше 3 "+
                    "или ниже 1: size = "+rows);
            }
        }
        return d;
    }

    /** Глубокая копия матрицы (массивы элементов и индексов строк копируются). */
    @Override
    public Object clone() {
        // Builds a new instance with its own element and offset arrays, so a later set or swapRows
        // on either matrix leaves the other alone. A swapped row order carries over to the copy.
        MatrixN o = new MatrixN();
        o.rows = this.rows;
        o.cols = this.cols;
        o.m = new double[this.m.length];
        o.row = new int[this.rows];
        System.arraycopy(m, 0, o.m, 0, m.length);
        System.arraycopy(row, 0, o.row, 0, row.length);
        return o;
    }

    /**
     * Проверка на равенство: совпадают размеры и значения всех элементов
     * 
     * @param x проверяемый объект
     *   
     * @return true, если матрицы равны
     */
    public boolean equals(Object x) {
        if (this == x) {
            return true;
        }
        if (x == null || getClass() != x.getClass()) {
            return false;
        }

        MatrixN o = (MatrixN)x;
        if (this.cols != o.cols) {
            return false;
        }
        if (this.rows != o.rows) {
            return false;
        }
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.cols; j++) {
                // Reads through each side's own offsets, so equal logical contents match whatever
                // the physical layout. Because it compares doubles with !=, NaN never matches.
                if (o.m[o.row[i] + j] != this.m[this.row[i] + j]) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Хэш код
     * 
     * @return код 
     */
    public int hashCode() {
        // Uses only the dimensions, which equal matrices share; a 2x3 matrix gives 61.
        return 29*rows + cols;
    }

    /**
     * Строка
     * 
     * @return строку - {a,b;c,d}
     */
    public String toString() {
        StringBuilder s = new StringBuilder("{");
        String comma = "";
        String semic = "";
        double val;
        // The separators start empty, so a 2x2 matrix with rows 1,2 and 3,4 prints
        // {1.0,2.0;3.0,4.0}.
        for (int i = 0; i<rows; i++) {
            s.append(semic);
            comma="";
            for (int j = 0; j<cols; j++) {
                val = m[this.row[i]+j];
                s.append(comma);
                s.append(val);
                comma=",";
            }
            semic=";";
        }
        s.append('}');
        return s.toString();
    }

}
