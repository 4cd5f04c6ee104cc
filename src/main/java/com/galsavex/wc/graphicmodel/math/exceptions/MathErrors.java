/*
 * Integer error codes for math failures, numbered from 8900: a general code, size mismatches for
 * vectors, matrices and operands, DETERMINANT_NOT_SUPPORT and SLAU_NOT_RESULT.
 */
package com.galsavex.wc.graphicmodel.math.exceptions;

/**
 * Коды ошибок в математических вычислениях
 *
 */
public interface MathErrors {
	public static final int MATH_ERROR = 8900;
	public static final int INCORRECT_SIZE_VECTOR = 8901;
	public static final int INCORRECT_SIZE_MATRIX = 8902;
	public static final int INCORRECT_SIZE_OPERAND = 8903;
	public static final int DETERMINANT_NOT_SUPPORT = 8904;
	public static final int SLAU_NOT_RESULT = 8905;
}
