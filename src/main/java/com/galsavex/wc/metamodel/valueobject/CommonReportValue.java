/*
 * Extends ReportValue with report XML text and an optional icon, both kept in plain fields rather
 * than in the indexed metaobject fields. They are serialized after the superclass state.
 */
package com.galsavex.wc.metamodel.valueobject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * CommonReportValue class
 */
public class CommonReportValue extends ReportValue
{
    private static final long serialVersionUID = 7325090668418475818L;

    private String xml;
    private byte[] icon;
    
    public CommonReportValue()
    {
    }

    public CommonReportValue( Integer id, String name, ReportExecType execType, ReportLogicalType logicalType,
                              Boolean archive, Integer order, String xml )
    {
        super(name, execType, logicalType, Integer.valueOf( 0 ), Integer.valueOf( 0 ), archive, order, Boolean.TRUE);
        // The id is set after super(...), directly through field index 0.
        setMetaObjectFieldValue(0, id);
        // Null XML becomes an empty string, so writeExternal can write it.
        this.xml = xml == null ? "" : xml;
    }

    public String getReportXml()
    {
        return xml;
    }

    public XmlValue getXmlValue()
    {
        return null;
    }

    public SQLValue getSQL()
    {
        return null;
    }
    
    public byte[] getIcon()
    {
        return icon;
    }

    public void setIcon( byte[] icon )
    {
        this.icon = icon;
    }

    /**
     * The order must match readExternal: superclass data, then the XML through writeUTF (limited
     * to 65535 encoded bytes), then the icon length and its bytes.
     */
    public void writeExternal( ObjectOutput out ) throws IOException
    {
        super.writeExternal( out );
        out.writeUTF( xml );
        if( icon == null )
            out.writeInt( 0 );
        else
        {
            out.writeInt( icon.length );
            out.write( icon );
        }
    }

    public void readExternal( ObjectInput in ) throws IOException, ClassNotFoundException
    {
        super.readExternal( in );
        xml = in.readUTF();
        int iSize = in.readInt();
        // A zero length, written for a null or empty icon, leaves icon unset, so an empty array
        // reads back as null.
        if( iSize > 0 )
        {
            icon = new byte[iSize];
            in.readFully( icon );
        }
    }
}
