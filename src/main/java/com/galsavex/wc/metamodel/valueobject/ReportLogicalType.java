/*
 * Lists the logical kinds of report, each tied to the integer id a report stores in its
 * LOGICALTYPE field, with lookups by loose name or by that id.
 */
package com.galsavex.wc.metamodel.valueobject;

public enum ReportLogicalType
{
    Report(0),
    Procedure(1),
    Constructor(2),
    ReportScreen(3),
    Semantic(4)
    
    ;
    
    private Object metaModelId  = null;
    
    ReportLogicalType(Object metaModelId)
    {
        this.metaModelId = metaModelId;
    }
    
    public Object getMetaModelId()
    {
        return metaModelId;
    }
    
    public static ReportLogicalType weakValueOf(String name)
    {
        // Hyphens are removed and case ignored, so "report-screen" matches ReportScreen; no match
        // returns null, and a null name throws.
        name = name.replaceAll( "-", "" );

        for (ReportLogicalType rt: ReportLogicalType.values())
            if ( rt.name().equalsIgnoreCase( name ) )
                return rt;
        return null;
    }
    
    public static ReportLogicalType valueById(Object id)
    {
        // Matching uses equals, so only an Integer with the same value finds a constant; anything
        // else returns null.
        for (ReportLogicalType rt: ReportLogicalType.values())
            if ( rt.getMetaModelId().equals( id) )                
                return rt;
        return null;
    }
}
