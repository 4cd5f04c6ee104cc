/*
 * Mutable holder with public boxed fields; StatUtil.checkSmirnovGrabs fills one for each extreme
 * value it tests.
 */
package com.galsavex.wc.util.cadval;

/**
 * Проверка одного крайнего значения выборки на выброс (см. {@link StatUtil#checkSmirnovGrabs}):
 * статистика Смирнова-Граббса T с критическими значениями для уровней значимости 0,1, 0,05 и
 * 0,025 и отношение сумм квадратов отклонений G (без значения и со всеми) с критическими
 * значениями для тех же уровней.
 */
public class SampleStatData {
	/** T = |x - среднее| / s */
	public Double gs_stat;
	/**
	 * The tested value counts as an outlier when gs_stat is above the one of these chosen by
	 * alphaIndex.
	 */
	public Double gs_k01;
	public Double gs_k005;
	public Double gs_k0025;
	/** G = SS(без x) / SS */
	public Double g_stat;
	public Double g_k01;
	public Double g_k005;
	public Double g_k0025;
}
