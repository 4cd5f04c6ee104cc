/*
 * SAX handler that collects fields flat. Each FIELD or COMPLEX element, matched
 * case-insensitively, becomes a WLField built with 0 or 1 and pushed onto the WCStack given to
 * init, with f_alias taking precedence over f_value.
 */
package com.galsavex.wc.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WLShortHandler extends DefaultHandler
{
	private WCStack stack;

	@Override
	public void startElement(String uri,String localName, String qName,
			Attributes attributes) throws SAXException
	{
		if(qName.equalsIgnoreCase("FIELD"))
		{
			WLField field = new WLField(0);			
			String fAlias = attributes.getValue("f_alias");
			if(fAlias == null)
				field.setValue(attributes.getValue("f_value"));
			else
				field.setValue(fAlias);
			
			field.setName(attributes.getValue("f_name"));
			// Nothing is popped and endElement isn't overridden, so nesting is lost and fields sit
			// on the stack in document order, the last one on top.
			stack.push(field);
		}
		else if(qName.equalsIgnoreCase("COMPLEX"))
		{
			WLField field = new WLField(1);
			String fAlias = attributes.getValue("f_alias");
			if(fAlias == null)			
				field.setValue(attributes.getValue("f_value"));
			else
				field.setValue(fAlias);
			field.setName(attributes.getValue("f_name"));
			stack.push(field);
		}
	}
	
	/**
	 * Нужно вызвать перед разбором
	 * @param stack Стэк, используемый handler'ом
	 */
	public void init(WCStack stack)
	{
		this.stack = stack;		
	}
}
