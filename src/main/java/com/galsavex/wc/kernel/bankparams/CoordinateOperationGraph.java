/*
 * Presents the bank's coordinate reference systems as a graph whose nodes are CRSs and whose edges
 * are coordinate operations that convert one CRS into another. Nodes are read from the bank
 * parameters once, during construction, with SC_TreeNodeCRS entries dropped. Edges are found
 * lazily for each source node by calling static isFrom, getTo and getInstance methods, through
 * reflection, on each operation class in the supplied list. Each edge found is cached in ribs and
 * labelled in ribMarks with a MarkRib that holds its operation; the edge's weight is the inverse
 * of that operation's accuracy.
 */
package com.galsavex.wc.kernel.bankparams;

import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_TreeNodeCRS;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.graph.GraphData;
import com.galsavex.wc.util.graph.Weight;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoordinateOperationGraph implements GraphData<SC_CRS> {
    /**
     * Ребра графа
     */
    private Map<SC_CRS, List<SC_CRS>> ribs = new HashMap<SC_CRS, List<SC_CRS>>();
    /**
     * Параметры банка
     */
    private BankParamsInterface bankParams;
    /**
     * Список классов операций
     */
    private List<Class<? extends CC_CoordinateOperation>> convList;
    /**
     * Список crs назначения (метод getTo класса операции) для каждого класса
     */
    private Map<Class<? extends CC_CoordinateOperation>, List<SC_CRS>> toCrsList;
    /**
     * Набор отметок вершин графа
     */
    private Map<SC_CRS, Object> marks;

    /**
     * Набор отметок дуг графа
     * Вторая мапа, это набор CoordinateOperationGraph.MarkRib
     * соответствующий дугам, выходящим из CRS первой мапы
     */
    private Map<SC_CRS, Map<SC_CRS, MarkRib>> ribMarks;

    /**
     * Node list, loaded once by getAllCrs and then shared by every node query; getMarks and
     * getRibMarks size their maps from it.
     */
    private List<SC_CRS> crsList = null;

    public CoordinateOperationGraph(BankParamsInterface bankParams,
                                   List<Class<? extends CC_CoordinateOperation>> convList) {
        this.bankParams = bankParams;
        this.convList = convList;
        // Loading the nodes here means a bank-parameter failure surfaces from the constructor as
        // IllegalArgumentException, not from a later graph query.
        getAllCrs();
    }

    private List<SC_CRS> getAllCrs() {
        if (crsList == null) {
            try {
                // The copy into a new ArrayList lets the filter below remove entries without
                // touching the bank's list. Any Throwable is rethrown as IllegalArgumentException,
                // including the NullPointerException the copy constructor raises for a null list.
                crsList = new ArrayList<SC_CRS>(bankParams.getCrsListAll());
            } catch (Throwable ex) {
                throw new IllegalArgumentException(ex);
            }
            for (Iterator<SC_CRS> it = crsList.iterator(); it.hasNext();)
                if (it.next() instanceof SC_TreeNodeCRS) it.remove();
        }
        return crsList;
    }

    /**
     * Built on first call: maps each operation class to the targets its static getTo(List) selects
     * from all nodes. A class whose method is missing or throws is printed and left out of the
     * map, and nearNodes then skips that class.
     */
    public Map<Class<? extends CC_CoordinateOperation>, List<SC_CRS>> getToCrsList() {
        if (toCrsList == null) {
            toCrsList = new HashMap<Class<? extends CC_CoordinateOperation>, List<SC_CRS>>();
            for (Class cl : convList) {
                try {
                    Method method = cl.getMethod("getTo", List.class);
                    List<SC_CRS> crsList = (List<SC_CRS>) method.invoke(null, getAllCrs());
                    toCrsList.put(cl, crsList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return toCrsList;
    }

    @NotNull
    private Map<SC_CRS, Object> getMarks() {
        if (marks == null) {
            marks = new HashMap<SC_CRS, Object>(getAllCrs().size());
        }
        return marks;
    }

    @NotNull
    private Map<SC_CRS, Map<SC_CRS, MarkRib>> getRibMarks() {
        if (ribMarks == null) {
            ribMarks = new HashMap<SC_CRS, Map<SC_CRS, MarkRib>>(getAllCrs().size());
        }
        return ribMarks;
    }

    private void addMarkToRib(SC_CRS crs1, SC_CRS crs2, MarkRib markRib) {
        Map<SC_CRS, Map<SC_CRS, MarkRib>> rm = getRibMarks();
        Map<SC_CRS, MarkRib> mm = rm.get(crs1);
        if (mm==null) {
            mm = new HashMap<SC_CRS, MarkRib>();
            rm.put(crs1, mm);
        }
        mm.put(crs2, markRib);
    }

    @Override
    public SC_CRS getStartNode() {
        List<SC_CRS> crsList = getAllCrs();
        // First CRS left after filtering, or null when the bank has no usable CRS.
        return crsList.isEmpty() ? null : crsList.get(0);
    }

    public List<SC_CRS> getNodes() {
        return getAllCrs();
    }

    @Override
    public Iterator<SC_CRS> allNodes() {
        return getAllCrs().iterator();
    }

    @Override
    public Object getMarkNode(SC_CRS crs) {
        return getMarks().get(crs);
    }

    @Override
    @Nullable
    public MarkRib getMarkRib(SC_CRS node1,
                                     SC_CRS node2) {
        // Edge marks exist only for sources already expanded by nearNodes, so this returns null
        // for any edge whose source has not yet been passed to nearNodes.
        Map<SC_CRS, MarkRib> mr = getRibMarks().get(node1);
        if (mr == null) {
            return null;
        } else {
            return mr.get(node2);
        }
    }

    @Override
    public boolean isNode(SC_CRS crs) {
        // Accepts any CRS, including ones outside the node list.
        return true;
    }

    @Override
    public boolean isRib(SC_CRS node1, SC_CRS node2) {
        // Expands node1 through nearNodes first, which also fills the edge marks for node1.
        return nearNodes(node1).contains(node2);
    }

    /**
     * Извлекает список соседних точек
     *
     * @param crs точка трансформации
     * @return список соседних точек
     */
    @Override
    public List<SC_CRS> nearNodes(SC_CRS crs) {
        List<SC_CRS> list = ribs.get(crs);
        if (list != null) return list;

        list = new ArrayList<SC_CRS>();
        // First pass keeps only the operation classes whose static isFrom accepts crs as a source;
        // a class whose reflective call throws is treated as not applicable.
        List<Class> convOpAdded = new ArrayList<Class>(convList.size());
        for (Class cl : convList) {
            try {
                Method method = cl.getMethod("isFrom", SC_CRS.class);
                if ((Boolean) method.invoke(null, crs)) {
                    Log.getLogger(this).log(Level.FINEST, "CS: convOpAdded:" + cl);
                    convOpAdded.add(cl);
                } else {
                    Log.getLogger(this).log(Level.FINEST, "CS: convOpNotAdded:" + cl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<Class<? extends CC_CoordinateOperation>, List<SC_CRS>> toCrsList = getToCrsList();
        for (Class cl : convOpAdded) {
            Log.getLogger(this).log(Level.FINEST, "CS: conv:" + cl);
            List<SC_CRS> crsList = toCrsList.get(cl);
            // Reached for classes left out by getToCrsList. The assert fails only when assertions
            // are enabled; otherwise the class is skipped.
            if (crsList == null) {
                assert false : "crsList не должен быть null для класса cl = " + cl.getName();
                continue;
            }
            try {
                // getInstance(crs, crsB) returns an operation or null, and only a non-null result
                // becomes an edge with its MarkRib. An exception here drops the rest of this
                // class's targets but keeps edges already added.
                Method method = cl.getMethod("getInstance", SC_CRS.class, SC_CRS.class);
                for (SC_CRS crsB : crsList) {
                    CC_CoordinateOperation op =
                            (CC_CoordinateOperation) method.invoke(null, crs, crsB);
                    Log.getLogger(this).log(Level.FINEST, "CS: oper:" + op);
                    if (op == null) continue;
                    Log.getLogger(this).log(Level.FINEST, "CS: oper added:" + crsB);
                    list.add(crsB);
                    addMarkToRib(crs, crsB, new MarkRib(op));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Caching the list, even when it is empty, lets later calls for this node, including those
        // from isRib, return without repeating the reflective work.
        ribs.put(crs, list);
        return Collections.unmodifiableList(list);
    }

    /**
     * Edge label carrying the operation that realises the edge, exposed to the graph code as a
     * Weight.
     */
    public static class MarkRib implements Weight {
        private CC_CoordinateOperation operation;

        public MarkRib(CC_CoordinateOperation operation) {
            this.operation = operation;
        }

        public CC_CoordinateOperation getOperation() {
            return operation;
        }

        @Override
        public Number getWeight() {
            // Inverse of accuracy in double arithmetic: accuracy 4 gives 0.25, accuracy 0.5 gives
            // 2.0, and accuracy 0 gives Infinity.
            return 1.0 / operation.getCoordinateOperationAccuracy();
        }
    }
}
