package com.galsavex.wc.graphicmodel.math.exceptions;

/**
 * Исключение выбрасывается, если нет решений СЛАУ с данной матрицей и свободными членами
 *
 */
public class SlauNotResultException extends MathException {

    /**
     * default constructor
     */
    public SlauNotResultException() {
        // Always carries SLAU_NOT_RESULT, with no details or cause attached.
        super(MathErrors.SLAU_NOT_RESULT);
    }

}
