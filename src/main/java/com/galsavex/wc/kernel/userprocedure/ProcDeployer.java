/*
 * Scans the procedure directory once, in the constructor, into an id-keyed map that is only read
 * afterwards. getProcedure looks a value up by id, and getProcedures filters by logical type into
 * a named tree. Files added later are not seen by an existing instance.
 */
package com.galsavex.wc.kernel.userprocedure;

import com.galsavex.wc.metamodel.valueobject.CommonReportValue;
import com.galsavex.wc.metamodel.valueobject.ReportExecType;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.util.collections.NamedTree;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deploys the server's built-in procedures and reports, which the beans reach by negative ids.
 * They are read at start from the directory named by system property "gee.procedures" (default
 * "procedures"): DIR/LOGICALTYPE/EXECTYPE/NAME.xml, where LOGICALTYPE and EXECTYPE are names of
 * {@link ReportLogicalType} and {@link ReportExecType} and the file holds the procedure's XML.
 * Ids are -1, -2, ... in the order of the sorted paths.
 */
public class ProcDeployer implements ProcDeployerMBean {
    /**
     * Insertion-ordered, so values() yields the entries as -1, -2, ... in reading order.
     */
    private final Map<Integer, CommonReportValue> procedures = new LinkedHashMap<Integer, CommonReportValue>();

    public ProcDeployer() throws IOException {
        this(new File(System.getProperty("gee.procedures", "procedures"))); // NON-NLS
    }

    public ProcDeployer(File dir) throws IOException {
        // Every level is sorted; a missing directory or a plain file yields an empty list, so it
        // is skipped rather than failing the scan.
        for (File logical : list(dir)) {
            for (File exec : list(logical)) {
                for (File file : list(exec)) {
                    if (file.getName().endsWith(".xml")) { // NON-NLS
                        // Computed before put, so the first .xml file gets -1 and the second gets
                        // -2.
                        final int id = -(procedures.size() + 1);
                        // Drops the four-character ".xml" suffix, so "audit.xml" becomes "audit".
                        final String name = file.getName().substring(0, file.getName().length() - 4);
                        // An enum lookup throws IllegalArgumentException when a directory name is
                        // not a constant, failing construction. procedures.size() is still the
                        // count before put, so id -1 gets 0 and id -2 gets 1. The file is read
                        // whole as UTF-8.
                        procedures.put(id, new CommonReportValue(id, name, ReportExecType.valueOf(exec.getName()),
                                ReportLogicalType.valueOf(logical.getName()), Boolean.FALSE, procedures.size(),
                                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
                    }
                }
            }
        }
    }

    private static List<File> list(File dir) {
        final File[] files = dir.listFiles();
        if (files == null) {
            return new ArrayList<File>();
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    public ReportValue getProcedure(Object id) {
        // The keys are Integer, so only an Integer id can match; a Long -1 or any non-negative id
        // gets null.
        return procedures.get(id);
    }

    /**
     * The deployed procedures of the logical type, as the items of one tree node named by the type;
     * when modeling, only the graphic (metric) ones.
     */
    public NamedTree<List<CommonReportValue>> getProcedures(ReportLogicalType logicalType, boolean modeling) {
        final List<CommonReportValue> list = new ArrayList<CommonReportValue>();
        for (CommonReportValue value : procedures.values()) {
            if (value.getLogicalType() == logicalType && (!modeling || value.isMetric())) {
                list.add(value);
            }
        }
        // A type with no deployed procedures still yields a node, holding an empty list.
        return new NamedTree<List<CommonReportValue>>(list, logicalType.name());
    }
}
