/*
 * Finds and caches coordinate operations between two coordinate reference systems given by id,
 * with one factory per pair of ptName and planeId kept in a static map. A lookup checks the
 * per-factory cache first; equal ids give an identity conversion. Two single CRSs that both carry
 * Proj4j parameters get a direct Proj4j conversion. Any other pair gets a shortest path through a
 * graph built from the registered conversion classes, and the operations along that path are
 * chained into one concatenated operation. Results stay cached until resetThis, and reset discards
 * every factory.
 */
package com.galsavex.wc.kernel.bankparams;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_ConcatenatedOperation;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK42toCK63;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK42toWGS84;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK63toCK42;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK63toEkat;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK63toMCKP;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK95PtoCK95;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK95PtoMCKP;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK95toCK95P;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_CK95toWGS84;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_EkattoCK63;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_HBPtoCK42;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_MCKPtoCK63;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_MCKPtoCK95P;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_MSKNSOtoNSK;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_MercatortoWGS84;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_NSKtoMSKNSO;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_Null;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_WGS84toCK42;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_WGS84toCK95;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_WGS84toMercator;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl.CC_Conv_With_Proj4j;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.graph.DirectionHeuristicSearch;
import com.galsavex.wc.util.graph.GraphData;
import com.galsavex.wc.util.graph.PathSearch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoordinateOperationFactory {
  /**
   * Keyed first by ptName, then by planeId; guarded by the class lock through the static
   * synchronized methods.
   */
  private static final Map<String, Map<Object, CoordinateOperationFactory>> instances = new HashMap<String, Map<Object, CoordinateOperationFactory>>();

  private final List<Class<? extends CC_CoordinateOperation>> convList;
  private PathSearch<SC_CRS> search;
  private CoordinateOperationGraph graph;
  /**
   * Per-factory result cache keyed by the ordered id pair; it can hold null for pairs with no
   * path.
   */
  private final Map<CrsPair, CC_CoordinateOperation> cos = new HashMap<CrsPair, CC_CoordinateOperation>();

  private CoordinateOperationFactory() {
    List<Class<? extends CC_CoordinateOperation>> convList = new ArrayList<Class<? extends CC_CoordinateOperation>>();
    convList.add(CC_Conv_WGS84toCK42.class);
    convList.add(CC_Conv_CK42toWGS84.class);

    convList.add(CC_Conv_CK42toCK63.class);
    convList.add(CC_Conv_CK63toCK42.class);
    convList.add(CC_Conv_MCKPtoCK63.class);
    convList.add(CC_Conv_CK63toMCKP.class);
    convList.add(CC_Conv_HBPtoCK42.class);

    convList.add(CC_Conv_MercatortoWGS84.class);
    convList.add(CC_Conv_WGS84toMercator.class);

    convList.add(CC_Conv_CK63toEkat.class);
    convList.add(CC_Conv_EkattoCK63.class);

    convList.add(CC_Conv_WGS84toCK95.class);
    convList.add(CC_Conv_CK95toWGS84.class);

    convList.add(CC_Conv_CK95toCK95P.class);
    convList.add(CC_Conv_CK95PtoCK95.class);

    convList.add(CC_Conv_CK95PtoMCKP.class);
    convList.add(CC_Conv_MCKPtoCK95P.class);

    // The two extra conversions are registered only if nsk.txt exists in the JVM's working
    // directory when the factory is created.
    if (new File("nsk.txt").exists()) {
      convList.add(CC_Conv_NSKtoMSKNSO.class);
      convList.add(CC_Conv_MSKNSOtoNSK.class);
    }

    // Each conversion is registered in both directions, so the graph can be walked either way.
    this.convList = Collections.unmodifiableList(convList);
  }

  /**
   * Creates the inner map and the factory on first request; later calls with the same ptName and
   * planeId return that same factory.
   */
  public static synchronized CoordinateOperationFactory getInstance(String ptName, Object planeId) {
    Map<Object, CoordinateOperationFactory> map = instances.get(ptName);
    if (map == null) {
      map = new HashMap<Object, CoordinateOperationFactory>();
      instances.put(ptName, map);
    }
    CoordinateOperationFactory factory = map.get(planeId);
    if (factory == null) {
      factory = new CoordinateOperationFactory();
      map.put(planeId, factory);
    }
    return factory;
  }

  @Nullable
  private CC_CoordinateOperation getCoordinateOperation(BankParamsInterface bankParams, @NotNull SC_CRS crs1, @NotNull SC_CRS crs2) {
    // The Proj4j check comes before the graph, so such pairs never need a path and do not trigger
    // building the graph.
    if (crs1 instanceof SC_SingleCRS && crs2 instanceof SC_SingleCRS && ((SC_SingleCRS) crs1).getCoordinateSystem().getParamForProj4j() != null
    && ((SC_SingleCRS) crs2).getCoordinateSystem().getParamForProj4j() != null) {
      return new CC_Conv_With_Proj4j((SC_SingleCRS) crs1, (SC_SingleCRS) crs2);
    }
    // The graph is built once per factory from the bankParams of the first call that needs it and
    // is reused by later calls until resetThis.
    if (search == null) {
      for (Class<? extends CC_CoordinateOperation> clazz : convList) {
        Log.getLogger(this).log(Level.FINEST, "CS: createGraph: " + clazz.getName());
      }
      graph = new CoordinateOperationGraph(bankParams, convList);
      search = new DirectionHeuristicSearch<SC_CRS>(graph);
    }
    List<SC_CRS> path = search.getPath(crs1, crs2);
    // No path means no conversion; the caller caches this null.
    if (path == null) {
      return null;
    }
    assert path.size() >= 2 : "Вернулся некорректный путь";
    if (path.size() <= 1) {
      return getCoordinateOperation(bankParams, crs1, crs1); // the same spatial operation <==>graph has turn path
    }
    SC_CRS crsFrom = path.get(0);
    Log.getLogger(this).log(Level.FINEST, "CS: crs2:" + crsFrom);
    // A path of n systems has n-1 edges, one operation per edge.
    CC_CoordinateOperation[] ar = new CC_CoordinateOperation[path.size() - 1];

    int newAccuracy = Integer.MAX_VALUE;
    StringBuilder sb = new StringBuilder((path.size() - 1) * 10);
    // Example: path [A,B,C] builds the name "A," + name of A→B + "," + name of B→C, so only the
    // first system's name appears in it.
    sb.append(crsFrom);
    for (int i = 1; i < path.size(); i++) {
      sb.append(',');
      SC_CRS crsPrev = crsFrom;
      crsFrom = path.get(i);
      Log.getLogger(this).log(Level.FINEST, "CS: next crs:" + crsFrom);

      // Each consecutive pair on the path is an edge of the graph, and its mark holds the
      // operation for that step.
      CoordinateOperationGraph.MarkRib mr = graph.getMarkRib(crsPrev, crsFrom);

      CC_CoordinateOperation operationName = mr.getOperation();
      ar[i - 1] = operationName;
      newAccuracy = Math.min(newAccuracy, operationName.getCoordinateOperationAccuracy());
      sb.append(operationName.getName());
      Log.getLogger(this).log(Level.FINEST, "CS: operName:" + operationName.getName());
    }
    // The chain is labelled with the requested crs1 and crs2, not with the path's ends read from
    // the graph.
    return new CC_ConcatenatedOperation(null, sb.toString(), null, null, crs1, crs2, -1, null, null, ar);
  }

  @Nullable
  public CC_CoordinateOperation getCoordinateOperation(BankParamsInterface bankParams, @NotNull SC_CrsId crsId1, @NotNull SC_CrsId crsId2) {
    CrsPair key = new CrsPair(crsId1, crsId2);
    // Lookup, graph building and caching all run under the factory's lock, so concurrent callers
    // on one factory are serialized.
    synchronized (this) {
      // containsKey rather than a null check, so a cached null result is returned without
      // searching again.
      if (cos.containsKey(key)) {
        Log.getLogger(this).log(Level.FINEST, "CS: find op by key [crsfrom:" + crsId1 + " crsTo:" + crsId2 + "] op=" + cos.get(key));
        return cos.get(key);
      }
      try {
        SC_CRS crs1 = bankParams.getCrsById(crsId1);
        CC_CoordinateOperation co;
        if (crsId1.equals(crsId2)) { //операция тождественная
          Log.getLogger(this).log(Level.FINEST, "CS: equal op " + crs1);
          co = new CC_Conv_Null(crs1);
        } else {
          SC_CRS crs2 = bankParams.getCrsById(crsId2);
          if (crs1 == null || crs2 == null) {
            // Unknown ids return null without caching, so a later call after the CRS becomes known
            // can succeed.
            return null;
          }
          Log.getLogger(this).log(Level.FINEST, "CS: getCoordOp");
          co = getCoordinateOperation(bankParams, crs1, crs2);
        }
        cos.put(key, co);
        return co;
      } catch (Throwable t) {
        t.printStackTrace();
        return null;
      }
    }
  }

  /**
   * Drops every factory from the static map; factories already held by callers keep their own
   * caches.
   */
  static synchronized void reset() {
    instances.clear();
  }

  /**
   * After this, the next path lookup rebuilds the graph from the bankParams it is given.
   */
  synchronized void resetThis() {
    cos.clear();
    graph = null;
    search = null;
  }

  /**
   * Ordered key: (a, b) and (b, a) are different entries, since operations are directional.
   * hashCode is 31 * hash(crs1) + hash(crs2), with 0 for null.
   */
  private class CrsPair {
    private Object crs1;
    private Object crs2;

    private CrsPair(Object crs1, Object crs2) {
      this.crs1 = crs1;
      this.crs2 = crs2;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      CrsPair crsPair = (CrsPair) o;

      if (crs1 != null ? !crs1.equals(crsPair.crs1) : crsPair.crs1 != null) return false;
      if (crs2 != null ? !crs2.equals(crsPair.crs2) : crsPair.crs2 != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = crs1 != null ? crs1.hashCode() : 0;
      result = 31 * result + (crs2 != null ? crs2.hashCode() : 0);
      return result;
    }
  }
}
