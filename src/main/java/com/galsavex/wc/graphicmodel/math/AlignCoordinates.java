/*
 * Fits, by Gauss-Newton least squares, a six-parameter mapping that carries each point of one list
 * onto the point at the same index in another. Each (x, y) maps to (dx + kx·x·cos alpha − ky·y·sin
 * betta, dy + kx·x·sin alpha + ky·y·cos betta). align estimates the parameters and reports why it
 * stopped, and getAlignError and calculate apply a result to measure residuals or map points. The
 * private matrix helpers work on flat row-major arrays.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Выравнивание 2х рядов координат по принципу наименьших квадратов
 */
public class AlignCoordinates {
	/**
	 * Number of fitted parameters, in the order dx, dy, kx, ky, alpha, betta, which is also the
	 * column order of the Jacobian.
	 */
	private static final int KN = 6;
	private static final int ITER_LIMIT = 100;

	/**
	 * Parameters of the mapping, with angles in radians as Math.cos and Math.sin take them, plus
	 * the passes made and the stop reason.
	 */
	public static class Coefficients {
		public enum Result {
			/**
			 * SMALL_ERROR means the worst residual fell under 1e-6, and SMALL_REFINEMENT means it
			 * changed by under 1e-10 between passes. NON_SOLVABLE means the normal system failed,
			 * and MANY_ITERATIONS means ITER_LIMIT passes ran.
			 */
			SMALL_ERROR, SMALL_REFINEMENT, NON_SOLVABLE, MANY_ITERATIONS
		}

		public double dx;
		public double dy;
		public double kx;
		public double ky;
		public double alpha;
		public double betta;
		public int iterations;
		public Result result;
	}

	/**
	 * Выравнивание 2х списков координат по МНК
	 *
	 * @param coords1 координаты, которые будут преобразованы для выравнивания
	 * @param coords2 эталонные координаты, по которым будет происходить выравнивание
	 * @return коэффициенты выравнивания
	 */
	public static Coefficients align(List<Coordinate> coords1, List<Coordinate> coords2) {
		// Three pairs give six equations for the six unknowns.
		if ((coords1.size() != coords2.size()) || (coords1.size() < 3)) {
			throw new IllegalArgumentException("Invalid size");
		}
		Coefficients result = new Coefficients();
		// gradF is the 2N×6 Jacobian and FF holds the 2N residuals, target minus mapped. The rest
		// hold the transpose, the 6×6 normal matrix, its right side and the step.
		double[] gradF = new double[coords1.size() * 2 * KN];
		double[] FF = new double[coords1.size() * 2];
		double[] gradFT = new double[coords1.size() * 2 * KN];
		double[] gradFTgradF = new double[KN * KN];
		double[] gradFTFF = new double[KN];
		double[] deltaF = new double[KN];
		double dxc, dyc, kxc, kyc, alphac, bettac, xc, yc;
		double dxNext, dyNext, kxNext, kyNext, alphaNext, bettaNext;
		double sn = 0, maxDelta = 0;

		// длины сторон
		double firstSide1 = Math.hypot(coords2.get(0).getX() - coords2.get(1).getX(), coords2.get(0).getY() - coords2.get(1).getY());
		// The start scale, used for both axes, is the ratio of the distances between the first two
		// points of each list, with 1 when coords1's first two points coincide. For example,
		// distances 10 and 5 give kx = ky = 2.
		double secondSide1 = Math.hypot(coords1.get(0).getX() - coords1.get(1).getX(), coords1.get(0).getY() - coords1.get(1).getY());

		// начальные значения
		if (secondSide1 == 0) {
			kxNext = 1;
			kyNext = 1;
		} else {
			kxNext = firstSide1 / secondSide1;
			kyNext = kxNext;
		}

		// Chosen so that the first point maps exactly with no rotation. For example, coords1[0] =
		// (1, 1) and coords2[0] = (3, 4) with scale 2 give dx = 1 and dy = 2.
		dxNext = coords2.get(0).getX() - coords1.get(0).getX() * kxNext;
		dyNext = coords2.get(0).getY() - coords1.get(0).getY() * kyNext;
		alphaNext = bettaNext = 0;

		//  основной цикл
		for (result.iterations = 0; result.iterations < ITER_LIMIT; result.iterations++) {
			dxc = dxNext;
			dyc = dyNext;
			kxc = kxNext;
			kyc = kyNext;
			alphac = alphaNext;
			bettac = bettaNext;
			maxDelta = 0;

			// Both stop tests use the largest point distance, not a sum of squares.
			for (int i = 0; i < coords1.size(); i++) {
				xc = dxc + coords1.get(i).getX() * kxc * Math.cos(alphac) - coords1.get(i).getY() * kyc * Math.sin(bettac);
				yc = dyc + coords1.get(i).getX() * kxc * Math.sin(alphac) + coords1.get(i).getY() * kyc * Math.cos(bettac);
				maxDelta = Math.max(maxDelta, Math.hypot(xc - coords2.get(i).getX(), yc - coords2.get(i).getY()));
			}

			if (maxDelta < 0.000001) {
				result.result = Coefficients.Result.SMALL_ERROR;
				break;
			}

			// sn holds the previous pass's worst distance and starts at 0, so a stalled worst
			// distance ends the loop even when the fit is poor.
			if (Math.abs(maxDelta - sn) < 0.0000000001) {
				result.result = Coefficients.Result.SMALL_REFINEMENT;
				break;
			}

			sn = maxDelta;
			for (int i = 0; i < coords1.size(); i++) {
				// Each point gives an x row, then a y row. Each row holds the partial derivatives
				// of the mapped coordinate by dx, dy, kx, ky, alpha and betta.
				int row = i * 2;
				double xi = coords1.get(i).getX();
				double yi = coords1.get(i).getY();
				double x = dxc + coords1.get(i).getX() * kxc * Math.cos(alphac) - coords1.get(i).getY() * kyc * Math.sin(bettac);
				double y = dyc + coords1.get(i).getX() * kxc * Math.sin(alphac) + coords1.get(i).getY() * kyc * Math.cos(bettac);

				// здесь составляем gradF и FF
				gradF[row * KN + 0] = 1;
				gradF[row * KN + 1] = 0;
				gradF[row * KN + 2] = xi * Math.cos(alphac);
				gradF[row * KN + 3] = -yi * Math.sin(bettac);
				gradF[row * KN + 4] = -xi * kxc * Math.sin(alphac);
				gradF[row * KN + 5] = -yi * kyc * Math.cos(bettac);
				FF[row] = -(x - coords2.get(i).getX());
				row++;
				gradF[row * KN + 0] = 0;
				gradF[row * KN + 1] = 1;
				gradF[row * KN + 2] = xi * Math.sin(alphac);
				gradF[row * KN + 3] = yi * Math.cos(bettac);
				gradF[row * KN + 4] = xi * kxc * Math.cos(alphac);
				gradF[row * KN + 5] = -yi * kyc * Math.sin(bettac);
				FF[row] = -(y - coords2.get(i).getY());
			}
			// Builds the Gauss-Newton normal equations JᵀJ·step = Jᵀ·FF.
			MTTrans(gradFT, gradF, coords1.size() * 2, KN);
			MTMul(gradFTgradF, gradFT, gradF, KN, coords1.size() * 2, KN);
			MTMul(gradFTFF, gradFT, FF, KN, coords1.size() * 2, 1);

			// The solver overwrites both inputs, which are rebuilt on the next pass. On failure
			// the break comes before the update, so the last pass's values are returned.
			if (!MTCalculateGauss(deltaF, gradFTgradF, gradFTFF, KN)) {
				result.result = Coefficients.Result.NON_SOLVABLE;
				break;
			}

			// уточнение коэффициентов
			dxNext += deltaF[0];
			dyNext += deltaF[1];
			kxNext += deltaF[2];
			kyNext += deltaF[3];
			alphaNext += deltaF[4];
			bettaNext += deltaF[5];
		}

		if (result.iterations == ITER_LIMIT) {
			result.result = Coefficients.Result.MANY_ITERATIONS;
		}

		result.dx = dxNext;
		result.dy = dyNext;
		result.kx = kxNext;
		result.ky = kyNext;
		result.alpha = alphaNext;
		result.betta = bettaNext;

		return result;
	}

	/**
	 * Определение расчетной ошибки выравнивания в заданной координате
	 *
	 * @param coord1 пересчитываемая координата
	 * @param coord2 эталонная координата
	 * @param coeff  расчетные коэффициенты
	 * @return расчетная невязка выравнивания между coord1 и coord2
	 */
	public static double getAlignError(Coordinate coord1, Coordinate coord2, Coefficients coeff) {
		// Maps coord1 with the same formula as align and returns its Euclidean distance from
		// coord2.
		return Math.hypot(coord2.getX() - (coeff.dx + coeff.kx * coord1.getX() * Math.cos(coeff.alpha) -
				coeff.ky * coord1.getY() * Math.sin(coeff.betta)), coord2.getY() -
				(coeff.dy + coeff.kx * coord1.getX() * Math.sin(coeff.alpha) +
						coeff.ky * coord1.getY() * Math.cos(coeff.betta)));
	}

	/**
	 * Определение расчетной ошибки выравнивания в заданных координатах
	 *
	 * @param coords1 пересчитываемые координаты
	 * @param coords2 эталонные координаты
	 * @param coeff   расчетные коэффициенты
	 * @return расчетные невязки выравнивания между coords1 и coords2 по порядку
	 */
	public static double[] getAlignError(List<Coordinate> coords1, List<Coordinate> coords2, Coefficients coeff) {
		// Unlike align, any matching count, including zero, is accepted.
		if (coords1.size() != coords2.size()) throw new IllegalArgumentException("Invalid size");
		double[] result = new double[coords1.size()];
		for (int i = 0; i < coords1.size(); i++) {
			result[i] = getAlignError(coords1.get(i), coords2.get(i), coeff);
		}
		return result;
	}

	/**
	 * Вычисление выровненных координат
	 *
	 * @param coords1 пересчитываемые координаты
	 * @param coeff   расчетные коэффициенты
	 * @return пересчитанные координаты
	 */
	public static List<Coordinate> calculate(List<Coordinate> coords1, Coefficients coeff) {
		List<Coordinate> result = new ArrayList<Coordinate>(coords1.size());
		for (int i = 0; i < coords1.size(); i++) {
			Coordinate coord = coords1.get(i);
			result.add(CoordinateFactory.newAdvancedCoordinate(
					coeff.dx + coeff.kx * coord.getX() * Math.cos(coeff.alpha) - coeff.ky * coord.getY() * Math.sin(coeff.betta),
					coeff.dy + coeff.kx * coord.getX() * Math.sin(coeff.alpha) + coeff.ky * coord.getY() * Math.cos(coeff.betta)));
		}
		return result;
	}

	/////////////////////////////////////////////////////////
	// ниже вспомогательные методы
	// умножение матриц nm на mk
	private static void MTMul(double[] matr, double[] matr1, double[] matr2, int n, int m, int k) {
		// matr1 is n×m and matr2 is m×k, so matr gets the n×k product.
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < k; j++) {
				double sn = 0;
				for (int l = 0; l < m; l++) {
					sn += matr1[i * m + l] * matr2[l * k + j];
					matr[i * k + j] = sn;
				}
			}
		}
	}

	// транспонирование матриц
	private static void MTTrans(double[] matrT, double[] matr, int n, int m) {
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < m; j++) {
				matrT[j * n + i] = matr[i * m + j];
			}
		}
	}

	// вычисление системы методом Гаусса
	private static boolean MTCalculateGauss(double[] x, double[] a, double[] b, int totalSize) {
		// исключение переменных по Гауссу
		int[] INDEX = new int[totalSize];
		// INDEX permutes rows and RESULTVAR permutes columns, so pivoting swaps indices rather
		// than data. a and b are changed in place, and x receives the solution in the original
		// variable order.
		int[] RESULTVAR = new int[totalSize];
		for (int i = 0; i < totalSize; i++) {
			INDEX[i] = i;
			RESULTVAR[i] = i;
		}

		for (int i = 0; i < totalSize; i++) {
			// Full pivoting picks the largest entry of the remaining submatrix. m stays -1 only
			// when all of those entries are zero.
			double mx = 0;
			int m = -1;
			int n = -1;
			for (int j = i; j < totalSize; j++) {
				for (int u = i; u < totalSize; u++) {
					double nx = Math.abs(a[INDEX[j] * totalSize + RESULTVAR[u]]);
					if (nx > mx) {
						m = j;
						n = u;
						mx = nx;
					}
				}
			}

			if (m < 0) return false;

			// переставим переменные так, чтобы нулевыми оказались переменные из
			// нижнего левого угла
			if (m != i) {
				int i0 = INDEX[i];
				INDEX[i] = INDEX[m];
				INDEX[m] = i0;
			}

			if (n != i) {
				int i0 = RESULTVAR[i];
				RESULTVAR[i] = RESULTVAR[n];
				RESULTVAR[n] = i0;
			}

			// исключение переменной
			for (int j = i + 1; j < totalSize; j++) {
				int i0 = INDEX[i];
				int i1 = INDEX[j];
				int i2 = RESULTVAR[i];
				double k = (-a[i1 * totalSize + i2]) / a[i0 * totalSize + i2];
				for (int l = 0; l < totalSize; l++) {
					int rIndex = RESULTVAR[l];
					a[i1 * totalSize + rIndex] += k * a[i0 * totalSize + rIndex];
				}
				b[i1] += k * b[i0];
			}
		}

		// калькуляция коэффициентов
		for (int i = totalSize - 1; i >= 0; i--) {
			// Back substitution runs from the last pivot upward, using the unknowns already
			// solved.
			int i0 = INDEX[i];
			int i2 = RESULTVAR[i];
			double s = b[i0];
			for (int j = i + 1; j < totalSize; j++) {
				int j2 = RESULTVAR[j];
				s = s - x[j2] * a[i0 * totalSize + j2];
			}
			if (a[i0 * totalSize + i2] == 0) {
				if (s == 0) {
					return false;
				} else {
					x[i2] = 0;
				}
			} else {
				x[i2] = s / a[i0 * totalSize + i2];
			}
		}
		return true;
	}
}
