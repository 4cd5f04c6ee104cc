/*
 * SAX handler that builds a DefaultMutableTreeNode tree on a WCStack set by init. Each FACT
 * element opens a node that is pushed on start and, on end, attached to the node beneath it. FIELD
 * and COMPLEX elements become leaf nodes under whatever node is on top. Element names match
 * case-insensitively, and f_alias, when present, replaces f_value as the field value.
 */
package com.galsavex.wc.util;

import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WLFullHandler extends DefaultHandler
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
			
			String tabIndex = attributes.getValue("f_index");
			// A non-numeric f_index or f_fk_type throws NumberFormatException out of the parse.
			if(tabIndex != null)
				field.setTabIndex(Integer.parseInt(tabIndex));
			
			String fkType = attributes.getValue("f_fk_type");
			if(fkType != null)
				field.setFkType(Integer.parseInt(fkType));
			
			((DefaultMutableTreeNode)stack.peek()).add(new DefaultMutableTreeNode(field));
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
			((DefaultMutableTreeNode) stack.peek()).add(new DefaultMutableTreeNode(field));

		}
		else if(qName.equalsIgnoreCase("FACT"))
		{
			WLField field = new WLField(2);		
			field.setValue(attributes.getValue("f_value"));
			field.setName(attributes.getValue("f_name"));
			// f_id is required: a missing or non-numeric value throws NumberFormatException.
			field.setId(Integer.parseInt(attributes.getValue("f_id")));
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(field);
			stack.push(node);						
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException
	{
		// The size check keeps the bottom element, so a FACT pushed onto an empty stack is never
		// popped and remains as the tree's root.
		if(qName.equalsIgnoreCase("FACT") && stack.size()>1)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)stack.pop();
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)stack.peek();
			parent.add(node);		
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
