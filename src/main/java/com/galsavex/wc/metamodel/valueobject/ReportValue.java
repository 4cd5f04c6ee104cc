/*
 * Describes a report record: name, execution and logical type, ids of its XML and SQL records, a
 * metric flag, a common-order number and a valid flag, all held by index in the MetaObject base.
 * The two enum types are stored as integer meta-model ids and mapped back to constants on read.
 * Static finders query a meta model manager by field values or through fact-descriptor links.
 * Reports whose COMMON value is not 0 count as common: they are left out of the
 * per-fact-descriptor lists and returned instead by the common finders, sorted by that value.
 */
package com.galsavex.wc.metamodel.valueobject;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.util.FieldTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReportValue extends MetaObject implements ValidatableObject {

    // Fields
    public static final int ID = 0;
    /**
     * These indexes, together with ID, address FIELDS and TYPES by position, so adding a field
     * means extending all three in the same order.
     */
    public static final int NAME = 1;
    public static final int EXECTYPE = 2;
    public static final int LOGICALTYPE = 3;
    public static final int XMLID = 4;
    public static final int SQLID = 5;
    public static final int METRIC = 6;
    public static final int COMMON = 7;
    public static final int VALID = 8;

    private static final long serialVersionUID = -7579682844546117868L;

    /**
     * Every field starts null except VALID, so getExecType and getLogicalType return null and
     * isMetric throws until METRIC is set.
     */
    public ReportValue() {
        super();
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, null);
        setMetaObjectFieldValue(EXECTYPE, null);
        setMetaObjectFieldValue(LOGICALTYPE, null);
        setMetaObjectFieldValue(XMLID, null);
        setMetaObjectFieldValue(SQLID, null);
        setMetaObjectFieldValue(METRIC, null);
        setMetaObjectFieldValue(COMMON, null);
        setMetaObjectFieldValue(VALID, Boolean.TRUE);
    }

    /**
     * The enums are stored through ordinal(); for both enums the ordinals equal their meta-model
     * ids (0 to 3 and 0 to 4), so getExecType reads back what setExecType would write. A null
     * execType or logicalType throws.
     */
    public ReportValue(final String name, final ReportExecType execType,
            final ReportLogicalType logicalType, final Object xmlId,
            final Object sqlId, final Boolean metric, 
            final Integer commonOrder, final Boolean valid) {
        super();
        setMetaObjectFieldValue(ID, null);
        setMetaObjectFieldValue(NAME, name);
        setMetaObjectFieldValue(EXECTYPE, new Integer(execType.ordinal()));
        setMetaObjectFieldValue(LOGICALTYPE, new Integer(logicalType.ordinal()));
        setMetaObjectFieldValue(XMLID, xmlId);
        setMetaObjectFieldValue(SQLID, sqlId);
        setMetaObjectFieldValue(METRIC, metric);
        setMetaObjectFieldValue(COMMON, commonOrder);
        setMetaObjectFieldValue(VALID, valid);
    }

    @Override
    public int getMetaObjectType() {
        return MetaObjectTypes.REPORT;
    }

    @Override
    public String getMetaObjectName() {
        return "REPORT";
    }

    @Override
    public String[] getMetaObjectFieldNames() {
        return FIELDS;
    }

    @Override
    public int[] getMetaObjectFieldTypes() {
        return TYPES;
    }

    private final static String[] FIELDS = { "REPORTID",
            "NAME",
            "EXECTYPE",
            "LOGICALTYPE",
            "XMLID",
            "SQLID",
            "METRIC", 
            "COMMON",
            "VALID" };

    /**
     * One type per FIELDS entry; the XML and SQL references and the common order are all stored as
     * integers.
     */
    private final static int[] TYPES = { FieldTypes.INTEGER,
            FieldTypes.STRING, FieldTypes.INTEGER,
            FieldTypes.INTEGER, FieldTypes.INTEGER,
            FieldTypes.INTEGER, FieldTypes.BOOLEAN,
            FieldTypes.INTEGER, FieldTypes.BOOLEAN };

    /**
     * Each pair ties a linked object type to the field holding its id: XMLID refers to an XML
     * record and SQLID to an SQL record, which getXmlValue and getSQL load.
     */
    private final static int[][] LINK_TYPES =
    {
        { MetaObjectTypes.XML, XMLID },
        { MetaObjectTypes.SQL, SQLID }
    };
    
    public final static int[] SORT_FIELDS = { NAME };

    @Override
    public int[][] getLinkedObjectTypes() { return LINK_TYPES; }

    @Override
    public int[] getSortFields() {
        return SORT_FIELDS;
    }

    /**
     * A COMMON value of 0 marks a report as not common; isCommon and the common finders both
     * compare against it.
     */
    private static final Integer NOT_COMMON = Integer.valueOf(0);

    @Override
    public String getName() {
        return (String) getMetaObjectFieldValue(NAME);
    }

    public void setName(final String name) {
        setMetaObjectFieldValue(NAME, name);
    }

    public ReportExecType getExecType() {
        // Maps the stored Integer back through valueById; a null or unknown value yields null.
        return ReportExecType.valueById( getMetaObjectFieldValue( EXECTYPE ) );
    }

    public void setExecType(final ReportExecType execType) {
        // Stores the enum's meta-model id, the same number the constructor stores through
        // ordinal().
        setMetaObjectFieldValue( EXECTYPE, execType.getMetaModelId() );
    }

    public ReportLogicalType getLogicalType() {
        return ReportLogicalType.valueById(
                getMetaObjectFieldValue( LOGICALTYPE ) );
    }

    public void setLogicalType(final ReportLogicalType logicalType) {
        setMetaObjectFieldValue( LOGICALTYPE,
                logicalType.getMetaModelId() );
    }

    public Object getXmlId() {
        return getMetaObjectFieldValue(XMLID);
    }

    public void setXmlId(final Object xmlId) {
        setMetaObjectFieldValue(XMLID, xmlId);
    }

    public Object getSqlId() {
        return getMetaObjectFieldValue(SQLID);
    }

    public void setSqlId(final Object sqlId) {
        setMetaObjectFieldValue(SQLID, sqlId);
    }

    public void setMetric(final boolean metric) {
        setMetaObjectFieldValue(METRIC, metric ? Boolean.TRUE : Boolean.FALSE);
    }

    public boolean isMetric() {
        // Unboxes the stored Boolean, so METRIC must have been set.
        return ((Boolean) this.getMetaObjectFieldValue(METRIC)).booleanValue();
    }

    public boolean isCommon() {
        // True for any COMMON value other than Integer 0, including null; a report with order 2 is
        // common, one with 0 is not.
        return !NOT_COMMON.equals( getMetaObjectFieldValue( COMMON ) );
    }

    public Integer getCommonOrder() {
        return (Integer) getMetaObjectFieldValue( COMMON );
    }

    public void setCommonOrder(final Integer commonOrder) {
        setMetaObjectFieldValue(COMMON, commonOrder);
    }
    
    public void setValid(final boolean valid) {
        setMetaObjectFieldValue(VALID, valid ? Boolean.TRUE : Boolean.FALSE);
    }

    public boolean isValid() {
        return ((Boolean) getMetaObjectFieldValue(VALID)).booleanValue();
    }

    /**
     * Заглушка: иконка в модели не хранится
     */
    public byte[] getIcon() {  return null;  }    
    /**
     * Discards the icon, consistent with getIcon returning null.
     */
    public void setIcon(byte[] icon) {  }

    /**
     * Возвращает значение отчета с заданным обзектным ID
     * 
     * @param objectId
     *            objectID
     * @param manager
     *            meta model manager
     * @return Report value
     */
    @Nullable
    public static ReportValue getReport(final int objectId, final MetaModelManager manager) {
        return (ReportValue) getMetaObject(
                MetaObjectTypes.REPORT, objectId, manager);
    }

    /**
     * Возвращает значение отчета с заданным обзектным ID
     * 
     * @param objectId
     *            objectID
     * @param manager
     *            meta model manager
     * @return Report value
     */
    @Nullable
    public static ReportValue getReport(final Object objectId, final MetaModelManager manager) {
        return (ReportValue) getMetaObject(
                MetaObjectTypes.REPORT, objectId, manager);
    }
    
    /**
     * Возвращает все существующие отчеты
     * 
     * @param manager
     *            meta model manager
     * @return All report values
     */
    @NotNull
    public static List<ReportValue> getAllReports(final MetaModelManager manager) {
        return getAllObjects(MetaObjectTypes.REPORT, manager);
    }
    
    /**
     * Возвращает множество отчетов для заданного ДО
     * 
     * @param factDesrObjectId
     *            факта
     * @param logicalType
     *            тип отчета
     * @param manager
     *            менеджер мета моделей
     * @return список отчетов ReportValue
     */
    
    @NotNull
    public static List<ReportValue> getReportsByFactDscrIdAndLogicalType(
    		            final Object factDesrObjectId,
                        final ReportLogicalType logicalType, final MetaModelManager manager)
    {
        // Each link between the fact descriptor and a report of this logical type is resolved to
        // its report; missing reports and common ones are skipped, and the rest keep the link
        // order.
        final List<LinkFDtoRepValue> reportDescrIDs = LinkFDtoRepValue.getLinksFDtoReportByFactDscrIdAndLogicalType ( factDesrObjectId, logicalType, manager);
        final List<ReportValue> reports = new ArrayList<ReportValue>( reportDescrIDs.size() );
        for ( int i = 0; i < reportDescrIDs.size(); i++)
        {
        	final ReportValue report = reportDescrIDs.get(i).getReport();
        	if ( report != null)
        	{
        		 if ( ! report.isCommon() )
        			 reports.add( report );
        	}
        }
        return reports;
    }
    
    /**
     * Возвращает множество отчетов для заданного ДО с заданной метрикой
     * 
     * @param factDesrObjectId
     *            факта
     * @param logicalType
     *            тип отчета
     * @param isMetric
     *            метрика
     * @param manager
     *            менеджер мета моделей
     * @return список отчетов ReportValue
     */
    
    @NotNull
    public static List<ReportValue> getReportsByFactDscrIdAndLogicalTypeAndMetric(
    		            final Object factDesrObjectId,
                        final ReportLogicalType logicalType, final boolean isMetric, final MetaModelManager manager)
    {
        // The metric filter is applied by the link query; only the null and common checks happen
        // here.
        final List<LinkFDtoRepValue> reportDescrIDs = LinkFDtoRepValue.getLinksFDtoReportByFactDscrIdAndLogicalTypeAndMetric ( factDesrObjectId, logicalType, isMetric, manager);
        final List<ReportValue> reports = new ArrayList<ReportValue>( reportDescrIDs.size() );
        for ( int i = 0; i < reportDescrIDs.size(); i++)
        {
        	final ReportValue report = reportDescrIDs.get(i).getReport();
        	if (report != null)
        	{
        		if ( !report.isCommon() )
           		    reports.add( report );
        	}
        }
        return reports;
    }
    
    /**
     * Возвращает общие отчеты заданного типа, упорядоченные по общему порядку
     * 
     * @param logicalType
     *            тип отчета
     * @param manager
     *            менеджер мета моделей
     * @return список отчетов ReportValue
     */
    
    @NotNull
    public static List<ReportValue> getReportsCommonByLogicalType( 
    		            final ReportLogicalType logicalType, final MetaModelManager manager)
    {
    	// Возвращаем все отчеты заданного типа
        final List<Object> reportIds =  manager.findIdsByFieldValues( MetaObjectTypes.REPORT,
					    	                            LOGICALTYPE,
					    	                            new Integer( logicalType.ordinal() ) );

        // Удаление из массива id не общих (common)
        reportIds.removeAll( manager.findIdsByFieldValues( MetaObjectTypes.REPORT,
								                            LOGICALTYPE,
								                            Integer.valueOf( logicalType.ordinal() ),
								                            COMMON,
								                            NOT_COMMON) 
        );
        
        // Получение массива отчетов по массиву id
        final List<ReportValue> reports = getMetaObjects(
                MetaObjectTypes.REPORT, reportIds, manager);

		// Сортировка по полю общий порядок
		java.util.Collections.sort(reports, new Comparator<ReportValue>() {
			public int compare(final ReportValue first, final ReportValue second) {
				// Ascending by common order: reports with orders 3, 1 and 2 come out as 1, 2, 3.
				return first.getCommonOrder().compareTo( second.getCommonOrder() );
			}
		});
		
        // The ids returned by the first query lose every id whose COMMON is 0, so only common
        // reports of the logical type are loaded and sorted.
        return reports;
    }
    
    /**
     * Возвращает общие отчеты заданного типа с заданной метрикой
     * 
     * @param logicalType
     *            тип отчета
     * @param isMetric
     *            метрика
     * @param manager
     *            менеджер мета моделей
     * @return список отчетов ReportValue
     */
    
    @NotNull
    public static List<ReportValue> getReportsCommonByLogicalTypeAndMetric( 
    		            final ReportLogicalType logicalType, final boolean isMetric, final MetaModelManager manager)
    {
    	// Starts from the sorted common list and drops reports whose metric flag differs; removal
    	// keeps the common-order sort.
    	final List<ReportValue> reports = getReportsCommonByLogicalType(logicalType, manager);
    	
    	for ( final Iterator<ReportValue> i = reports.iterator(); i.hasNext();)
    		if (i.next().isMetric() != isMetric)
                i.remove();
    	
        return reports;
    }
    
    @Nullable
    public XmlValue getXmlValue()
    {
    	// Looks up the XML record by the stored XMLID through mmm.
    	return XmlValue.getXml( getXmlId(), mmm );
    }
    
    @Nullable
    public String getReportXml()
    {
    	final XmlValue xml = getXmlValue();
    	// Null when no XML record is found, otherwise that record's data.
    	return xml == null ? null : xml.getXmlData();
    }

    @Nullable
	public SQLValue getSQL()
	{
		// Looks up the SQL record by the stored SQLID through mmm.
		return SQLValue.getSql( getSqlId(), mmm );
	}

    /**
     * The report of the logical type with the name, or null.
     */
    @Nullable
    public static ReportValue getReportByLogicalType(final ReportLogicalType logicalType, final String name,
                                                     final MetaModelManager manager) {
        // Queries by logical type, as its ordinal, and exact name; when several reports match, the
        // first id returned wins, and no match gives null.
        final List<Object> ids = manager.findIdsByFieldValues(MetaObjectTypes.REPORT, LOGICALTYPE, Integer.valueOf(logicalType.ordinal()),
                NAME, name);
        return ids.isEmpty() ? null : getReport(ids.get(0), manager);
    }
}
