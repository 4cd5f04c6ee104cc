package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.bankparams.CoordinateOperationFactory;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.CD_Datum.CD_GeodeticDatum;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_CartesianCS;
import com.galsavex.wc.spatial_referencing.CS_CoordinateSystem.CS_EllipsoidalCS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_DerivedCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Conversions between the coordinate systems of a bank, checked against values computed
 * independently with proj (Krassovsky / WGS 84, GOST R 51794-2008 shift).
 */
class ConversionTest
{
	private static int ids = 1;

	private static SC_CRS geographic(String name, Map<String, String> anchors)
	{
		return new SC_GeographicCRS(new SC_CrsId(ids++), name, null, null, null, new CS_EllipsoidalCS(null, name, null, null, null),
				new CD_GeodeticDatum(null, name, null, null, anchors, null, null, null, null, null), null, true, true);
	}

	private static SC_CRS plane(String name, Map<String, String> anchors)
	{
		return new SC_DerivedCRS(new SC_CrsId(ids++), name, null, null, null, new CS_CartesianCS(null, name, null, null, null),
				new CD_GeodeticDatum(null, name, null, null, anchors, null, null, null, null, null), null, null, true, true);
	}

	private static Map<String, String> anchors(String... kv)
	{
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private static Coordinate at(double x, double y)
	{
		return CoordinateFactory.newAdvancedCoordinate(x, y);
	}

	@Test
	void wgs84ToCk42ShiftsByTheDatumParameters()
	{
		SC_CRS wgs = geographic("WGS84", null);
		SC_CRS ck42 = geographic("СК-42", null);
		CC_CoordinateOperation op = CC_Conv_WGS84toCK42.getInstance(wgs, ck42);
		assertNotNull(op);
		Coordinate c = op.executeToNew(at(55.75, 37.62));
		assertEquals(55.74995735185557, c.getX(), 1e-9);
		assertEquals(37.62187412235938, c.getY(), 1e-9);

		Coordinate back = CC_Conv_CK42toWGS84.getInstance(ck42, wgs).executeToNew(c);
		assertEquals(55.75, back.getX(), 1e-7);
		assertEquals(37.62, back.getY(), 1e-7);
	}

	@Test
	void planesProjectWithTheirDatumParametersOrGaussKrugerZones()
	{
		SC_CRS ck42 = geographic("CK42", null);
		SC_CRS ck63 = plane("CK63 C2", anchors("lon0", "44.55", "lat0", "0.1", "x0", "-11057.63", "y0", "1300000"));
		Coordinate p = CC_Conv_CK42toCK63.getInstance(ck42, ck63).executeToNew(at(45.0, 46.0));
		assertEquals(4963940.107828717, p.getX(), 1e-3);
		assertEquals(1414329.8386705036, p.getY(), 1e-3);
		Coordinate g = CC_Conv_CK63toCK42.getInstance(ck63, ck42).executeToNew(p);
		assertEquals(45.0, g.getX(), 1e-9);
		assertEquals(46.0, g.getY(), 1e-9);

		// without lon0: six degree zones, the zone number in front of the easting
		SC_CRS ck95 = geographic("CK95", null);
		SC_CRS ck95p = plane("CK95P", null);
		Coordinate z = CC_Conv_CK95toCK95P.getInstance(ck95, ck95p).executeToNew(at(55.75, 37.62));
		assertEquals(6181699.0886, z.getX(), 1e-3);
		assertEquals(7413344.6199, z.getY(), 1e-3);
		Coordinate zb = CC_Conv_CK95PtoCK95.getInstance(ck95p, ck95).executeToNew(z);
		assertEquals(37.62, zb.getY(), 1e-9);
	}

	@Test
	void mercatorAndChainsOfOperations()
	{
		SC_CRS wgs = geographic("WGS 84", null);
		SC_CRS merc = plane("Mercator", null);
		Coordinate m = CC_Conv_WGS84toMercator.getInstance(wgs, merc).executeToNew(at(55.75, 37.62));
		assertEquals(7473460.434527134, m.getX(), 1e-3);
		assertEquals(4187839.243642952, m.getY(), 1e-3);

		SC_CRS ck42 = geographic("CK42", null);
		SC_CRS ck63 = plane("CK63", anchors("lon0", "39", "y0", "250000"));
		CC_CoordinateOperation a = CC_Conv_WGS84toCK42.getInstance(wgs, ck42);
		CC_CoordinateOperation b = CC_Conv_CK42toCK63.getInstance(ck42, ck63);
		// the bank's operation from WGS 84 to CK63, as BankParamsBean converts objects: no direct
		// conversion exists, so the factory chains WGS 84 -> CK42 -> CK63
		List<SC_CRS> bank = Arrays.asList(wgs, merc, ck42, ck63);
		BankParamsInterface bankParams = (BankParamsInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {BankParamsInterface.class}, (p, method, args) ->
						method.getName().equals("getCrsListAll") ? bank
								: bank.stream().filter(c -> c.getId().equals(args[0])).findFirst().orElse(null));
		CC_CoordinateOperation chain = CoordinateOperationFactory.getInstance("conversion-test", 1)
				.getCoordinateOperation(bankParams, wgs.getId(), ck63.getId());
		Coordinate direct = b.executeToNew(a.executeToNew(at(55.75, 37.62)));
		Coordinate viaChain = chain.executeToNew(at(55.75, 37.62));
		assertEquals(direct.getX(), viaChain.getX(), 1e-6);
		assertEquals(direct.getY(), viaChain.getY(), 1e-6);
		// the chain is as good as its worst part
		assertEquals(Math.min(a.getCoordinateOperationAccuracy(), b.getCoordinateOperationAccuracy()),
				chain.getCoordinateOperationAccuracy());
		// one second of latitude near Moscow is about 31 m on the plane
		assertEquals(30.9, b.execute(1.0 / 3600, at(55.75, 37.62)), 0.1);
	}

	@Test
	void operationsOfferOnlyTheirOwnSystems()
	{
		SC_CRS wgs = geographic("WGS84", null);
		SC_CRS ck95 = geographic("CK95", null);
		SC_CRS ck42plane = plane("CK42", null);
		SC_CRS mckp = plane("МСК-54", null);
		SC_CRS local = plane("MCKP 1", anchors("CK63.dx", "1000", "CK63.rotation", "90"));
		SC_CRS ck63 = plane("CK63", null);

		// CK95 is not CK42, and a plane named CK42 is no geographic CK42
		assertNull(CC_Conv_CK42toWGS84.getInstance(ck95, wgs));
		assertFalse(CC_Conv_CK42toWGS84.isFrom(ck42plane));
		assertFalse(Systems.is(mckp, Systems.MCKP));
		List<SC_CRS> all = Arrays.asList(wgs, ck95, ck42plane, local, ck63);
		assertEquals(Arrays.asList(local), CC_Conv_CK63toMCKP.getTo(all));

		// local plane: rotation by 90 degrees then shift, given for the base it lies on
		Coordinate c = CC_Conv_CK63toMCKP.getInstance(ck63, local).executeToNew(at(10, 0));
		assertEquals(1000, c.getX(), 1e-9);
		assertEquals(10, c.getY(), 1e-9);
		assertTrue(CC_Conv_MCKPtoCK63.isFrom(local));
		Coordinate back = CC_Conv_MCKPtoCK63.getInstance(local, ck63).executeToNew(c);
		assertEquals(10, back.getX(), 1e-9);
		assertEquals(0, back.getY(), 1e-9);
	}
}
