/*
 * Defines the operations each settings kind implements, such as copying, resetting, converting to
 * editor rows and back, and writing XML. It also keeps the owner through which inherited values
 * are looked up. It adds string read and write helpers for binary data and two shared
 * ObjectSettings for selected and active objects, created on first use.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;

public abstract class PaintSettings implements Serializable, Cloneable
{    
    static final long serialVersionUID=-8794326952714204778L;
    /**
     * Background given to an editor row label when that setting is set on the object itself rather
     * than inherited.
     */
    public static final int SPECIFIC_COLOR = new Color(204,255,204).getRGB(); 

    protected Settingsable owner;
    
    public abstract Object clone() throws CloneNotSupportedException;

    public abstract void resetAllSettings();

    public abstract Vector toVector(boolean _isCopyAll);
    
    public abstract int fromVector(Vector _listSettings, boolean _isCopyAll);
    
    public abstract void copySettings(PaintSettings settings);
    public abstract void toXML(TransformerHandler th) throws SAXException;
    public abstract void setNotNullSettings();
    
    public abstract void resetByNum(int _number);

    /**
     * Writes an int length and then each char as two bytes; for example "ab" gives the int 2
     * followed by four bytes. null is written as the four characters NULL, so a string equal to
     * NULL reads back as null.
     */
    public static void writeString(DataOutput _file, String _name)throws IOException
    {
        if(_name == null)
        {
            _file.writeInt(4);
            _file.writeChars("NULL");
        }
        else
        {
            _file.writeInt(_name.length());
            if(_name.length() > 0)
                _file.writeChars(_name);
        }
    }

    public static String readString(DataInput _file)throws IOException
    {
        String retStr;
        int strLength = _file.readInt();

        // A length of 0 reads no chars and yields the empty string.
        if(strLength != 0)
        {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i< strLength; i++)
                sb.append(_file.readChar());
            retStr = sb.toString();
            if(retStr.equals("NULL"))
                retStr = null;
        }
        else
            retStr = "";
        
        return retStr;
    }
    
    public Settingsable getOwner()
    {
        return owner;
    }

    public void setOwner(Settingsable owner)
    {
        this.owner = owner;
    }
    
    /**
     * Created lazily by the getters below and shared by all callers; setting null makes the next
     * getter call build the default again.
     */
    private static ObjectSettings selectionSettings;
    private static ObjectSettings activeSettings;
    
    public static ObjectSettings getSelectionSettings()
    {
        if(selectionSettings == null)
        {
            // Only the line and coordinate colours are set, green here and blue for the active
            // settings; every other field stays null.
            selectionSettings = new ObjectSettings();
            selectionSettings.setLineColor(new Integer(Color.GREEN.getRGB()));
            selectionSettings.setCoordColor(new Integer(Color.GREEN.getRGB()));
        }
        return selectionSettings;
    }

    public static ObjectSettings getActiveSettings()
    {
        if(activeSettings == null)
        {
            activeSettings = new ObjectSettings();
            activeSettings.setLineColor(new Integer(Color.BLUE.getRGB()));
            activeSettings.setCoordColor(new Integer(Color.BLUE.getRGB()));
        }
        return activeSettings;
    }

    public static void setSelectionSettings(ObjectSettings selectionSettings)
    {
        PaintSettings.selectionSettings = selectionSettings;
    }

    public static void setActiveSettings(ObjectSettings activeSettings)
    {
        PaintSettings.activeSettings = activeSettings;
    }
}
