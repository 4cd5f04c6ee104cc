/*
 * Lists the ways a report can be executed, each tied to the integer id a report stores in its
 * EXECTYPE field, with lookups by loose name or by that id.
 */
package com.galsavex.wc.metamodel.valueobject;

public enum ReportExecType
{
    Report(0),
    Procedure(1),
    ProcedureXml(2),
    ReportScreen(3)
    
    ;
    
    private Object metaModelId  = null;
    
    ReportExecType(Object metaModelId)
    {
        this.metaModelId = metaModelId;
    }
    
    public Object getMetaModelId()
    {
        return metaModelId;
    }
    
    /**
     * Hyphens are removed and case ignored, so "procedure-xml" matches ProcedureXml; no match
     * gives null, and a null name throws.
     */
    public static ReportExecType weakValueOf(String name)
    {
        name = name.replaceAll( "-", "" );
        
        for (ReportExecType rt: ReportExecType.values())
            if ( rt.name().equalsIgnoreCase( name ) )
                return rt;
        return null;
    }
    
    /**
     * Uses equals, so only an Integer of the same value matches; a Long 1 finds nothing.
     */
    public static ReportExecType valueById(Object id)
    {
        for (ReportExecType rt: ReportExecType.values())
            if ( rt.getMetaModelId().equals( id) )                
                return rt;
        return null;
    }
}
