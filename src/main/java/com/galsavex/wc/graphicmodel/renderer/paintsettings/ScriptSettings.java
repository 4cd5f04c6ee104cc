/*
 * Carries a ScriptValue for a graphic element and fills the PaintSettings contract with empty
 * operations: no table rows, no XML output, and a row index of 0 from fromVector.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import com.galsavex.wc.graphicmodel.script.ScriptValue;

import java.util.Vector;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;

public class ScriptSettings extends PaintSettings 
{
	static final long serialVersionUID = 3625383094612025009L;
	
	public ScriptValue scriptValue = null;
	public String selectionTemp;
	
	/**
	 * A non-null scriptValue is duplicated through its own clone.
	 */
	public Object clone() throws CloneNotSupportedException 
	{
		ScriptSettings scriptSettings = new ScriptSettings();
		if(scriptValue != null)
			scriptSettings.scriptValue = (ScriptValue)scriptValue.clone();		
		
		return scriptSettings;
	}
	
	public void copySettings(com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings settings)
    {
    }
	
	public void setNotNullSettings()
    {
    }

	public void resetByNum(int num) 
	{
	}
	
	public void resetAllSettings()
	{
	}

	public Vector toVector(boolean isPrimary) 
	{
		return null;
	}

	public int fromVector(Vector paintSettings, boolean isPrimary) 
	{        
		return 0;
	}

	public void toXML(TransformerHandler handler) throws SAXException 
	{            
	}
}
