/*
 * Lists the kinds of stored text blobs, each paired with a metamodel id, and converts strings or
 * ids back to a constant.
 */
package com.galsavex.wc.metamodel.valueobject;

public enum ClobType
{
    Report( 1 ),
    ProcedureCode( 2 ),
    ProcedureTemplate( 3 ),
    LightForm( 4 ),
    Sql( 5 ),
    LayerSettings( 6 );
    
    /**
     * Holds an Integer, because the int literals are autoboxed.
     */
    private Object metaModelId;

    private ClobType( Object metaModelId )
    {
        this.metaModelId = metaModelId;
    }

    public Object getMetaModelId()
    {
        return metaModelId;
    }
    
    public static ClobType weakValueOf( final String str )
    {
        // Hyphens are removed and case is ignored, so "procedure-code" matches ProcedureCode. No
        // match returns null.
        String str2 = str.replaceAll( "-", "" );
        for( ClobType c : values() )
        {
            if( c.name().equalsIgnoreCase( str2 ) )
                return c;
        }

        return null;
    }

    public static ClobType valueById( final Object id )
    {
        for( ClobType c : values() )
        {
            // Compares with equals, so id must be an Integer of the same value; a Long never
            // matches.
            if( c.getMetaModelId().equals( id ) )
                return c;
        }

        return null;
    }
}
