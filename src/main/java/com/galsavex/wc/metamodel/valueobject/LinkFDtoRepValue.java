/*
 * Represents a link record joining a fact descriptor to a report, with a flag for per-record
 * output, stored as four indexed slots in the inherited store. Each descriptor-report pair is
 * unique. The descriptor side is reported as the parent field and the report side as the child
 * field. Static finders return link keys or link objects by descriptor, by report or by both. Two
 * of them load each link's report and keep only links whose report matches a logical type, and in
 * one case also a metric flag. Instance methods resolve the linked report and descriptor through
 * the inherited mmm.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.List;

public final class LinkFDtoRepValue extends MetaObject implements LinkValue {

    private static final long serialVersionUID = -2334085932135564351L;

    /**
     * Ключ
     */
    public static final int ID = 0;
    /**
     * Ссылка на ключ отчета
     */
    public static final int REPORTID = 1;

    /**
     * Ссылка на ключ фактографического дескриптора
     */
    public static final int FACTDSCRID = 2;
    /**
     * Признак вывода по записи
     */
    public static final int FORRECORD = 3;

    /**
     * Every slot starts empty, FORRECORD included, so isForRecord and getReportId throw until
     * those slots are set.
     */
    public LinkFDtoRepValue() {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(REPORTID, null);
        setMetaObjectFieldValue(FACTDSCRID, null);
        setMetaObjectFieldValue(FORRECORD, null);
    }

    /**
     * ID always starts null; a null forRecord is stored as given.
     */
    public LinkFDtoRepValue(
            Object reportId,
            Object factDscrId,
            Boolean forRecord) {
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(REPORTID, reportId);
        setMetaObjectFieldValue(FACTDSCRID, factDscrId);
        setMetaObjectFieldValue(FORRECORD, forRecord);
    }

    @Override
    public int getMetaObjectType() {
        return MetaObjectTypes.LINKFDTOREP;
    }

    @Override
    public String getMetaObjectName() {
        return "LINKFDTOREP";
    }

    @Override
    public String[] getMetaObjectFieldNames() {
        return FIELDS;
    }

    @Override
    public int[] getMetaObjectFieldTypes() {
        return TYPES;
    }

    /**
     * The key column is named LINKREPTOFDID; positions must match ID, REPORTID, FACTDSCRID,
     * FORRECORD.
     */
    private static final String[] FIELDS = new String[]{
            "LINKREPTOFDID",
            "REPORTID",
            "FACTDSCRID",
            "FORRECORD"
    };

    private static final int[] TYPES = new int[]{
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.INTEGER,
            FieldTypes.BOOLEAN
    };

    private static final int[][] LINKED_TYPES = new int[][]{
            {MetaObjectTypes.FACTDSCR, FACTDSCRID},
            {MetaObjectTypes.REPORT, REPORTID}
    };

    /**
     * One unique group, so a descriptor may be linked to a given report only once.
     */
    private static final int [][] UNIQUE_FIELDS = new int[][]{{FACTDSCRID, REPORTID}}; 
    
    @Override
    public int[][] getLinkedObjectTypes() {
        return LINKED_TYPES;
    }

    @Override
    public int[][] getUniqueFields() {
        return UNIQUE_FIELDS;
    }

    /**
     * For the LinkValue view, the descriptor key is the parent side and the report key is the
     * child side.
     */
    public int getParentIdField() {
        return FACTDSCRID;
    }

    public int getChildIdField() {
        return REPORTID;
    }

    /**
     * Returns fixed type codes as literals rather than through MetaObjectTypes.
     */
    public int getParentType() {
        return 3;
    }

    public int getChildType() {
        return 46;
    }

    @Override
    public String getName() {
        return "LINK_FD_TO_REP";
    }

    /**
     * Casts REPORTID to Integer and unboxes it, so an unset slot throws NullPointerException and a
     * key of another type throws ClassCastException.
     */
    public int getReportId() {
        return ((Integer) getMetaObjectFieldValue(REPORTID)).intValue();
    }

    public void setReportId(int reportId) {
        setMetaObjectFieldValue(REPORTID, new Integer(reportId));
    }

    public Object getFactDscrId() {
        return getMetaObjectFieldValue(FACTDSCRID);
    }

    public void setFactDscrId(Object factDscrId) {
        setMetaObjectFieldValue(FACTDSCRID, factDscrId);
    }

    public boolean isForRecord() {
        // Same unboxing rule as getReportId: FORRECORD must hold a Boolean.
        return ((Boolean) getMetaObjectFieldValue(FORRECORD)).booleanValue();
    }

    public void setForRecord(boolean forRecord) {
        setMetaObjectFieldValue(FORRECORD, forRecord);
    }

    public static LinkFDtoRepValue getLinkFDtoRep(int linksFDtoRepoId, MetaModelManager mmm) {
        return (LinkFDtoRepValue) getMetaObject(MetaObjectTypes.LINKFDTOREP, linksFDtoRepoId, mmm);
    }

    public static LinkFDtoRepValue getLinkFDtoRep(Object linksFDtoRepoId, MetaModelManager mmm) {
        return (LinkFDtoRepValue) getMetaObject(MetaObjectTypes.LINKFDTOREP, linksFDtoRepoId, mmm);
    }

    public static LinkFDtoRepValue getLinkFDtoRepByFactDscrIdAndReportId(int factDscrId, int reportId,
            MetaModelManager mmm) {
        // The int arguments are boxed to Integer to match the stored keys; the first matching link
        // is returned, or null when there is none.
        List ids = mmm.findIdsByFieldValues(MetaObjectTypes.LINKFDTOREP, FACTDSCRID, new Integer(factDscrId),
                REPORTID, new Integer(reportId));
        if (ids.isEmpty()) {
            return null;
        }
        return getLinkFDtoRep(ids.get(0), mmm);
    }

    public static List<Object> getLinkIdsFDtoReportByFactDscrId(Object factDscrId, MetaModelManager mmm) {
        return mmm.findIdsByFieldValues(MetaObjectTypes.LINKFDTOREP, FACTDSCRID, factDscrId);
    }

    public static List<Object> getLinkIdsFDtoReportByReportId(Object reportId, MetaModelManager mmm) {
        return mmm.findIdsByFieldValues(MetaObjectTypes.LINKFDTOREP, REPORTID, reportId);
    }

    public static List<LinkFDtoRepValue> getLinksFDtoReportByFactDscrId(Object factDscrId, MetaModelManager mmm) {
        List<Object> ids = getLinkIdsFDtoReportByFactDscrId(factDscrId, mmm);
        return getMetaObjects(MetaObjectTypes.LINKFDTOREP, ids, mmm);
    }

    public static List<LinkFDtoRepValue> getLinksFDtoReportByFactDscrIdAndLogicalType(Object factDscrId,
            ReportLogicalType logicalType, MetaModelManager mmm) {
        List<LinkFDtoRepValue> links = getLinksFDtoReportByFactDscrId(factDscrId, mmm);
        // Initial capacity is capped at 10, and the list still grows past that when more links
        // match.
        List<LinkFDtoRepValue> result = new ArrayList<LinkFDtoRepValue>(Math.min(links.size(), 10));
        for (int i = 0; i < links.size(); i++) {
            LinkFDtoRepValue link = links.get(i);
            ReportValue report = link.getReport();
            // Drops links whose report cannot be loaded; the logical types are compared with ==.
            if (report != null && report.getLogicalType() == logicalType) {
                result.add(link);
            }
        }
        return result;
    }

    public static List<LinkFDtoRepValue> getLinksFDtoReportByFactDscrIdAndLogicalTypeAndMetric(Object factDscrId,
            ReportLogicalType logicalType, boolean metric, MetaModelManager mmm) {
        // Unlike the previous finder, this one loads links one at a time by key and also requires
        // the report's metric flag to equal the argument, so a link passes only when all three
        // checks hold.
        List<Object> ids = getLinkIdsFDtoReportByFactDscrId(factDscrId, mmm);
        List<LinkFDtoRepValue> result = new ArrayList<LinkFDtoRepValue>(Math.min(ids.size(), 10));
        for (int i = 0; i < ids.size(); i++) {
            LinkFDtoRepValue link = getLinkFDtoRep(ids.get(i), mmm);
            ReportValue report = link.getReport();
            if (report != null && report.getLogicalType() == logicalType && report.isMetric() == metric) {
                result.add(link);
            }
        }
        return result;
    }

    public static List<LinkFDtoRepValue> getLinksFDtoReportByReportId(Object reportId, MetaModelManager mmm) {
        List<Object> ids = getLinkIdsFDtoReportByReportId(reportId, mmm);
        return getMetaObjects(MetaObjectTypes.LINKFDTOREP, ids, mmm);
    }

    public ReportValue getReport() {
        // Goes through getReportId, so REPORTID must be set.
        return ReportValue.getReport(getReportId(), mmm);
    }

    public FactDscrValue getFactDscr() {
        return FactDscrValue.getFactDscr(getFactDscrId(), mmm);
    }

}
