/*
 * Computes outlier and normality checks over lists of prices. Every check works on a sorted copy,
 * so the caller's list is never changed. Grubbs critical values come in closed form from the
 * Student t distribution. Tietjen-Moore and range-to-deviation bounds come from seeded simulations
 * of standard normal samples, so they repeat exactly for the same sizes. Private helpers supply
 * the means, the sums of squared deviations and the empirical quantiles.
 */
package com.galsavex.wc.util.cadval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.distribution.TDistribution;
import org.jetbrains.annotations.NotNull;

/**
 * Статистические проверки выборки цен: выбросы (критерии Смирнова-Граббса и Титьена-Мура),
 * вариация и близость к нормальному распределению (среднее абсолютное отклонение, асимметрия и
 * эксцесс, размах к стандартному отклонению).
 */
public final class StatUtil {
	/** Уровни значимости критических значений Смирнова-Граббса */
	private static final double[] ALPHAS = {0.1, 0.05, 0.025};
	/** Число моделируемых выборок для критических значений, которые нельзя выразить формулой */
	private static final int SIMULATIONS = 4000;
	/** Наибольший размер выборки в моделировании Титьена-Мура */
	private static final int TITEN_MAX_N = 50;
	/** Наибольшее проверяемое число выбросов Титьена-Мура */
	private static final int TITEN_MAX_K = 10;

	private StatUtil() { }

	/**
	 * Проверка крайних значений по критерию Смирнова-Граббса, отдельно с каждой стороны
	 * упорядоченной выборки. В res.get(0) по порядку попадают проверки наименьших значений, в
	 * res.get(1) - наибольших: значение, признанное выбросом, исключается, и проверяется
	 * следующее; последняя запись каждого списка - первое значение, не являющееся выбросом (если
	 * проверка дошла до выборки из трех значений, такой записи нет).
	 *
	 * @param values     выборка (порядок не важен; список не меняется)
	 * @param res        два списка для результатов
	 * @param alphaIndex уровень значимости для решения: 0 - 0,1, 1 - 0,05, 2 - 0,025
	 */
	public static void checkSmirnovGrabs(@NotNull List<Double> values, @NotNull List<List<SampleStatData>> res, int alphaIndex) {
		// Both sides restart from this sorted copy, so removals on the low side never affect the
		// high side.
		List<Double> sorted = new ArrayList<Double>(values);
		Collections.sort(sorted);
		for (int side = 0; side < 2; side++) {
			List<Double> sample = new ArrayList<Double>(sorted);
			// Samples of three or fewer values are not tested; if removals reach that size, the
			// list ends without a non-outlier record.
			while (sample.size() > 3) {
				int n = sample.size();
				double x = side == 0 ? sample.get(0) : sample.get(n - 1);
				double mean = mean(sample);
				double ss = sumSquares(sample, mean);
				SampleStatData data = new SampleStatData();
				// An ss of 0 means all values are equal: T becomes 0, which is never above the
				// positive critical value, so the loop stops.
				double t = ss == 0 ? 0 : Math.abs(x - mean) / Math.sqrt(ss / (n - 1));
				// A view without the tested value; it is copied below before it replaces the
				// sample.
				List<Double> rest = side == 0 ? sample.subList(1, n) : sample.subList(0, n - 1);
				data.gs_stat = t;
				// G is 1 when there is no spread, matching T = 0.
				data.g_stat = ss == 0 ? 1 : sumSquares(rest, mean(rest)) / ss;
				double[] crit = new double[ALPHAS.length];
				// Critical values depend on n, so they are recomputed after every removal.
				for (int i = 0; i < ALPHAS.length; i++)
					crit[i] = grubbsCritical(n, ALPHAS[i]);
				data.gs_k01 = crit[0];
				data.gs_k005 = crit[1];
				data.gs_k0025 = crit[2];
				data.g_k01 = ratioCritical(n, crit[0]);
				data.g_k005 = ratioCritical(n, crit[1]);
				data.g_k0025 = ratioCritical(n, crit[2]);
				res.get(side).add(data);
				// Example, high side, alphaIndex 1: {1, 2, 3, 4, 100} has n = 5, mean 22 and s ≈
				// 43.6, so T ≈ 1.79 > 1.672 and 100 is dropped; {1, 2, 3, 4} then gives T ≈ 1.16 ≤
				// 1.463 and the loop stops with two records. An alphaIndex outside 0..2 throws
				// ArrayIndexOutOfBoundsException.
				if (t <= crit[alphaIndex])
					break;
				// The view is copied so the next pass does not work through a view of the old
				// list.
				sample = new ArrayList<Double>(rest);
			}
		}
	}

	/**
	 * Критическое значение статистики Смирнова-Граббса для одного крайнего значения выборки
	 * размера n (n &gt; 2) при уровне значимости alpha.
	 */
	static double grubbsCritical(int n, double alpha) {
		// Uses the one-sided level alpha / n with n - 2 degrees of freedom; n of 2 or less gives
		// no positive degrees of freedom, which TDistribution rejects.
		double t = new TDistribution(n - 2).inverseCumulativeProbability(1 - alpha / n);
		// Example: n = 5 and alpha = 0.05 give t ≈ 4.541 with 3 degrees of freedom, so the
		// critical T is 4 / √5 · √(20.62 / 23.62) ≈ 1.672.
		return (n - 1) / Math.sqrt(n) * Math.sqrt(t * t / (n - 2 + t * t));
	}

	/** Критическое отношение сумм квадратов, соответствующее критическому T */
	private static double ratioCritical(int n, double tCrit) {
		// Uses the identity G = 1 − n·T² / (n − 1)², so G below this value is the same as T above
		// tCrit; n = 5 with tCrit 1.672 gives about 0.127.
		return 1 - n * tCrit * tCrit / ((double) (n - 1) * (n - 1));
	}

	/**
	 * Критерий Титьена-Мура для k = 1, 2, ... выбросов (k не больше 10 и меньше половины
	 * выборки). Строка k-1: L для k наименьших значений, L для k наибольших, критическое значение
	 * при уровне значимости 0,05. L - отношение суммы квадратов отклонений без k крайних значений к
	 * сумме по всей выборке; L меньше критического указывает на k выбросов. Критические значения
	 * получены моделированием нормальных выборок размера n, но не более 50.
	 */
	@NotNull
	public static double[][] checkTitenMur(@NotNull List<Double> values) {
		double[] x = sortedArray(values);
		int n = x.length;
		// Integer division keeps k below half the sample: n = 7 allows k up to 3, n = 25 is capped
		// at 10, and n below 3 returns an empty array.
		int maxK = Math.min(TITEN_MAX_K, (n - 1) / 2);
		if (maxK < 1)
			return new double[0][];
		// Samples larger than 50 reuse the critical values simulated for 50.
		double[] crit = titenMurCritical(Math.min(n, TITEN_MAX_N), maxK);
		double[][] res = new double[maxK][];
		for (int k = 1; k <= maxK; k++)
			res[k - 1] = new double[]{titenMurL(x, k, true), titenMurL(x, k, false), crit[k - 1]};
		return res;
	}

	/** L для k наименьших (lower) или наибольших значений упорядоченной выборки */
	private static double titenMurL(double[] sorted, int k, boolean lower) {
		int n = sorted.length;
		// The array must already be sorted, since the k dropped values are taken from one end.
		double[] rest = lower ? Arrays.copyOfRange(sorted, k, n) : Arrays.copyOfRange(sorted, 0, n - k);
		double ss = sumSquares(sorted, mean(sorted));
		// No spread gives L = 1; L can never exceed 1, so this is never below a critical value.
		return ss == 0 ? 1 : sumSquares(rest, mean(rest)) / ss;
	}

	/** 5%-квантили L для k = 1..maxK по нормальным выборкам размера n (одинаковы для обеих сторон) */
	private static double[] titenMurCritical(int n, int maxK) {
		// The seed is fixed by n and maxK, so repeated calls return the same critical values.
		Random random = new Random(n * 31L + maxK);
		double[][] sims = new double[maxK][SIMULATIONS];
		double[] x = new double[n];
		for (int s = 0; s < SIMULATIONS; s++) {
			for (int i = 0; i < n; i++)
				x[i] = random.nextGaussian();
			// Sorted because titenMurL takes its k extremes from the ends of the array.
			Arrays.sort(x);
			for (int k = 1; k <= maxK; k++)
				sims[k - 1][s] = titenMurL(x, k, false);
		}
		double[] crit = new double[maxK];
		for (int k = 0; k < maxK; k++)
			crit[k] = quantile(sims[k], 0.05);
		return crit;
	}

	/** Коэффициент вариации, %: s / среднее * 100 */
	public static double variationKoef(@NotNull List<Double> values) {
		double[] x = sortedArray(values);
		double mean = mean(x);
		// Example: {90, 100, 110} gives s = 10 and 10%; a single value gives NaN, and a zero mean
		// gives an infinite or NaN result.
		return Math.sqrt(sumSquares(x, mean) / (x.length - 1)) / mean * 100;
	}

	/**
	 * Отличие отношения среднего абсолютного отклонения к стандартному от его значения для
	 * нормального распределения (sqrt(2/pi)): |САО / s - 0,7979|. Для нормальной выборки оно
	 * меньше 0,4 / sqrt(n).
	 */
	public static double meanAbsDeviation(@NotNull List<Double> values) {
		double[] x = sortedArray(values);
		double mean = mean(x);
		double sad = 0;
		for (double v : x)
			sad += Math.abs(v - mean);
		double s = Math.sqrt(sumSquares(x, mean) / (x.length - 1));
		// Example: {1, 2, 3} has mean absolute deviation 2/3 and s = 1, so the result is |0.667 −
		// 0.798| ≈ 0.131.
		return Math.abs(sad / x.length / s - Math.sqrt(2 / Math.PI));
	}

	/**
	 * Асимметрия и эксцесс с их допустимыми для нормальной выборки границами:
	 * {|A|, 3 * sA, |E|, 5 * sE}, где sA и sE - их стандартные отклонения для выборки размера n.
	 */
	@NotNull
	public static double[] assimExcess(@NotNull List<Double> values) {
		double[] x = sortedArray(values);
		int n = x.length;
		double mean = mean(x);
		double m2 = 0, m3 = 0, m4 = 0;
		for (double v : x) {
			double d = v - mean;
			m2 += d * d;
			m3 += d * d * d;
			m4 += d * d * d * d;
		}
		// The moments are divided by n, not n − 1.
		m2 /= n;
		m3 /= n;
		m4 /= n;
		double a = m3 / Math.pow(m2, 1.5);
		// Subtracting 3 makes the excess zero for a normal distribution.
		double e = m4 / (m2 * m2) - 3;
		// Example: n = 10 gives sA = √(54 / 143) ≈ 0.614, so the bound for |A| is about 1.84.
		double sa = Math.sqrt(6.0 * (n - 1) / ((n + 1.0) * (n + 3)));
		double se = Math.sqrt(24.0 * n * (n - 2) * (n - 3) / ((n + 1.0) * (n + 1) * (n + 3) * (n + 5)));
		return new double[]{Math.abs(a), 3 * sa, Math.abs(e), 5 * se};
	}

	/** Размах к стандартному отклонению: (max - min) / s */
	public static double getRSCrit(@NotNull List<Double> values) {
		double[] x = sortedArray(values);
		// Example: {1, 2, 3} has range 2 and s = 1, giving 2; one value gives NaN and an empty
		// list throws.
		return (x[x.length - 1] - x[0]) / Math.sqrt(sumSquares(x, mean(x)) / (x.length - 1));
	}

	/**
	 * Границы отношения размаха к стандартному отклонению для нормальной выборки размера n при
	 * уровне значимости 0,05: {2,5%-квантиль, 97,5%-квантиль}, полученные моделированием.
	 */
	@NotNull
	public static double[] getRS(int n) {
		// Seeded with n, so each size always yields the same bounds; n of 0 throws when reading
		// x[n - 1].
		Random random = new Random(n);
		double[] rs = new double[SIMULATIONS];
		double[] x = new double[n];
		for (int s = 0; s < SIMULATIONS; s++) {
			for (int i = 0; i < n; i++)
				x[i] = random.nextGaussian();
			Arrays.sort(x);
			rs[s] = (x[n - 1] - x[0]) / Math.sqrt(sumSquares(x, mean(x)) / (n - 1));
		}
		// With 4000 simulations these are the values at sorted indices 99 and 3899.
		return new double[]{quantile(rs, 0.025), quantile(rs, 0.975)};
	}

	private static double[] sortedArray(List<Double> values) {
		double[] x = new double[values.size()];
		for (int i = 0; i < x.length; i++)
			x[i] = values.get(i);
		Arrays.sort(x);
		return x;
	}

	private static double mean(double[] x) {
		double sum = 0;
		for (double v : x)
			sum += v;
		// An empty array gives NaN, from 0 / 0.
		return sum / x.length;
	}

	private static double mean(List<Double> x) {
		double sum = 0;
		for (double v : x)
			sum += v;
		return sum / x.size();
	}

	private static double sumSquares(double[] x, double mean) {
		double ss = 0;
		for (double v : x)
			ss += (v - mean) * (v - mean);
		return ss;
	}

	private static double sumSquares(List<Double> x, double mean) {
		double ss = 0;
		for (double v : x)
			ss += (v - mean) * (v - mean);
		return ss;
	}

	/** Выборочный квантиль уровня p (значения упорядочиваются) */
	private static double quantile(double[] x, double p) {
		// Sorts a clone so the caller's array keeps its order.
		double[] s = x.clone();
		Arrays.sort(s);
		// There is no interpolation: the index is floor(p · (length − 1)), so p = 0.05 over 4000
		// values picks index 199.
		int i = (int) Math.floor(p * (s.length - 1));
		return s[i];
	}
}
