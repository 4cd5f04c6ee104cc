package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.coordinate.Vector;
import com.galsavex.wc.graphicmodel.math.exceptions.MathErrors;
import com.galsavex.wc.graphicmodel.math.exceptions.MathException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Матрица (Класс может использоваться для математических преобразоваий, но
 * предназначен для отображения матрицы проекции и обратной матрицы проекции,
 * поэтому создание в общем случае матрицы более, чем 2x2 - нелогично)
 * 
 */
public abstract class Matrix implements Cloneable {

    /**
     * Перестановка строк
     * @param row1
     * @param row2
     */
    public abstract void swapRows(int row1, int row2);

    /**
     * Получить элемент
     * @param row номер строки
     * @param col номер столбца
     */
    public abstract double get(int row, int col)
        throws IndexOutOfBoundsException;
    
    /**
     * Установить элемент
     * 
     * @param row номер строки
     * @param col номер столбца
     */
    public abstract void set(int row, int col, double val)
        throws IndexOutOfBoundsException;

    /**
     * Количество строк
     */
    public abstract int rows();
    
    /**
     * Количество столбцов
     */
    public abstract int cols();

    /**
     * Вычисление значения определителя
     */
    public abstract double det() throws MathException;

    /**
     * Умножение вектора на матрицу слева
     * 
     * @param v   исходный массив
     * @param res результирующий массив (in/out)
     * @throws MathException 
     */
    public @NotNull Vector mult(@NotNull Vector v, @Nullable Vector res)
        throws MathException {
        if (cols() != v.size()) {
            throw new MathException(MathErrors.INCORRECT_SIZE_OPERAND, "matrix["+cols()+","+rows()+"], " + 
                "v["+v.size()+"]");
        }

        // A given res has its first rows() entries overwritten and is itself returned; its size is
        // not checked.
        if (res == null) {
            res = CoordinateFactory.newVector(rows());
        }

        double s;
        for (int i = 0; i < rows(); i++) {
            s = 0;
            for (int j = 0; j < cols(); j++) {
                // res[i] is the sum over j of get(j, i)*v[j], so v multiplies the matrix from the
                // left as a row vector. Example: [[3,4],[5,6]] with v=(1,2) gives res=(3+10,
                // 4+12)=(13,16).
                s += get(j, i)*v.get(j);
            }
            res.set(i, s);
        }
        return res;
    }

    public Object clone() {
        try {
            // The class is Cloneable, so super.clone() does not throw here; the copy is field for
            // field.
            return super.clone();
        }
        catch (CloneNotSupportedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Создание матрицы "наилучшей" размерности (используется Matrix2)
     * @param rows строки 
     * @param cols столбцы
     */
    public static final Matrix newInstance(int rows, int cols) {
        Matrix m;
        // Only exactly 2x2 gets the field-based Matrix2; every other size, 1x1 included, uses the
        // array-backed MatrixN.
        if (rows==2 && cols==2) {
            m = new Matrix2();
        }
        else {
            m = new MatrixN(rows, cols);
        }
        return m;
    }

}
