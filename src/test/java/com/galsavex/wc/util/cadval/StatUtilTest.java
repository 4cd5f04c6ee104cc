/*
 * Runs checkSmirnovGrabs on ten prices, one of them far above the rest, collecting low-side and
 * high-side records into two lists. It also runs checkTitenMur on the same prices.
 */
package com.galsavex.wc.util.cadval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StatUtilTest {
	private final List<Double> prices = Arrays.asList(10.0, 10.2, 9.9, 10.1, 10.0, 9.8, 10.3, 10.1, 9.9, 15.0);

	@Test
	void smirnovGrubbsFindsOnlyTheHighOutlier() {
		List<List<SampleStatData>> res = new ArrayList<List<SampleStatData>>();
		// The low-side list goes at index 0 and the high-side list at index 1; both must exist
		// before the call fills them.
		res.add(new ArrayList<SampleStatData>());
		res.add(new ArrayList<SampleStatData>());
		StatUtil.checkSmirnovGrabs(prices, res, 2);
		// one record each past the outliers: 0 low and 1 high outlier
		assertEquals(1, res.get(0).size());
		assertEquals(2, res.get(1).size());
		// The first high-side record covers the full sample of ten, in which 15.0 stands far above
		// the others.
		SampleStatData first = res.get(1).get(0);
		// tabulated one-sided critical value for n = 10, alpha 0.05
		assertEquals(2.176, first.gs_k005, 0.001);
		// The statistic exceeds even the stricter 0.025 critical value.
		assertTrue(first.gs_stat > first.gs_k0025);
		// the sample shrank by one for the second check
		assertEquals(2.110, res.get(1).get(1).gs_k005, 0.001);
	}

	@Test
	void titenMoorePointsAtTheLargestValues() {
		double[][] rows = StatUtil.checkTitenMur(prices);
		assertEquals(4, rows.length);
		assertTrue(rows[0][1] < rows[0][2]);
		assertTrue(rows[0][0] > rows[0][2]);
	}
}
