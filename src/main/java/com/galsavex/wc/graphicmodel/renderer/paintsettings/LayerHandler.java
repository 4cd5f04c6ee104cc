/*
 * SAX handler that fills one LayerSettings from XML. A LAYER element whose id equals layerId arms
 * a flag, and the next ATTRIBUTES element is then parsed into the settings and marks the read as
 * done, which isReaded reports after parsing.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LayerHandler extends DefaultHandler {

	private boolean readed;
	private boolean readSettings;
	private int layerId;
	private LayerSettings settings;

	
	public LayerHandler( int layerId, LayerSettings settings ) {
		this.layerId = layerId;
		this.settings = settings;
	}

	/**
	 * @return Returns the readed.
	 */
	public boolean isReaded() {
		return readed;
	}

	/**
	 * @return Returns the settings.
	 */
	public LayerSettings getSettings() {
		return settings;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		// Both flags are reset at the start of each parse, so the handler can be reused for
		// another document.
		readed = false;
		readSettings = false;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement( String namespaceURI, String localName, String name, Attributes atts ) {
		if (name.equalsIgnoreCase("LAYER")) {	
			// Integer.parseInt throws NumberFormatException if the id attribute is missing or is
			// not an integer.
			if ( this.layerId == Integer.parseInt(atts.getValue("id"))) {
				this.readSettings = true;
			}			
		} 
		else if (name.equalsIgnoreCase("ATTRIBUTES")) {
			if (readSettings){
				SettingsXmlRW.parseLayerAttributes(atts, this.settings);
				readed = true;
				// Clearing the flag means only the first ATTRIBUTES element after the matching
				// LAYER is parsed.
				readSettings = false;
			}
			
			
		}
	}

}
