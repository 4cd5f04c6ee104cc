/*
 * Turns a LayerSettings into XML text through a SAX TransformerHandler, and back through a SAX
 * parser. Writing opens the SETTINGS root, lets LayerSettings.toXML emit its elements as SAX
 * events between the root's start and end, and serialises them to a string. Reading reacts only to
 * start tags and passes each known element name to the matching SettingsXmlRW parse method on the
 * same LayerSettings. Elements may therefore appear in any order and at any depth.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.xmlparser;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.SettingsXmlRW;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Layer settings to and from the XML text LayerSettings.toXML writes (a SETTINGS root holding
 * OBJECT/AREA/LINE/COORDINATE/TEXT settings elements and LAYER_SETTINGS with the text, reference
 * and image settings of the layer), as stored in a classifier's paint column.
 */
public final class LayerSettingsXmlParser
{
	private static final String ROOT = "SETTINGS";

	private LayerSettingsXmlParser()
	{
	}

	public static String toXml(LayerSettings ls) throws SAXException
	{
		try
		{
			// A fresh transformer is made on each call; the cast is needed because only the SAX
			// factory can produce a TransformerHandler.
			TransformerHandler th = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
			th.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// No XML declaration is written, so the result starts directly with the root element.
			th.getTransformer().setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			th.setResult(new StreamResult(out));
			th.startDocument();
			// The root gets empty attributes; all content comes from ls.toXML.
			th.startElement("", "", ROOT, new org.xml.sax.helpers.AttributesImpl());
			// Must run between the root's start and end events, otherwise the output would not be
			// well-formed.
			ls.toXML(th);
			th.endElement("", "", ROOT);
			th.endDocument();
			return out.toString();
		}
		catch (TransformerConfigurationException e)
		{
			// Configuration failures are rethrown as SAXException, so callers handle one exception
			// type.
			throw new SAXException(e);
		}
	}

	/** Reads the settings of the text into ls; settings missing from the text stay as they are. */
	public static void fromXml(String xml, final LayerSettings ls) throws SAXException
	{
		// Names are compared ignoring case, so "line_settings" is handled like "LINE_SETTINGS";
		// unknown elements, including the SETTINGS root, are skipped.
		DefaultHandler h = new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes atts)
			{
				if (qName.equalsIgnoreCase("OBJECT_SETTINGS")) SettingsXmlRW.parseObjectSettings(ls, atts);
				else if (qName.equalsIgnoreCase("AREA_SETTINGS")) SettingsXmlRW.parseAreaSettings(ls, atts);
				else if (qName.equalsIgnoreCase("LINE_SETTINGS")) SettingsXmlRW.parseLineSettings(ls, atts);
				else if (qName.equalsIgnoreCase("COORDINATE_SETTINGS")) SettingsXmlRW.parseCoordinateSettings(ls, atts);
				else if (qName.equalsIgnoreCase("TEXT_SETTINGS"))
				{
					// Created on demand before parsing into it, since the parse method fills an
					// existing TextSettings.
					if (ls.getTextSettings(false) == null) ls.setTextSettings(new TextSettings());
					SettingsXmlRW.parseTextSettings(ls.getTextSettings(false), atts);
				}
				else if (qName.equalsIgnoreCase("REFERENCE_SETTINGS"))
				{
					// Same on-demand creation as for the text settings.
					if (ls.getReferenceSettings(false) == null) ls.setReferenceSettings(new ReferenceSettings());
					SettingsXmlRW.parseReferenceSettings(ls.getReferenceSettings(false), atts);
				}
				else if (qName.equalsIgnoreCase("IMAGE_SETTINGS"))
				{
					// Same on-demand creation as for the text settings.
					if (ls.getImageSettings(false) == null) ls.setImageSettings(new ImageSettings());
					SettingsXmlRW.parseImageSettings(ls.getImageSettings(false), atts);
				}
				else if (qName.equalsIgnoreCase("LAYER_SETTINGS")) SettingsXmlRW.parseLayerAttributes(atts, ls);
			}
		};
		try
		{
			// The whole string is parsed in one pass; malformed XML surfaces as SAXException from
			// parse, possibly after earlier elements were already applied to ls.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), h);
		}
		catch (ParserConfigurationException e)
		{
			throw new SAXException(e);
		}
		catch (IOException e)
		{
			throw new SAXException(e);
		}
	}
}
