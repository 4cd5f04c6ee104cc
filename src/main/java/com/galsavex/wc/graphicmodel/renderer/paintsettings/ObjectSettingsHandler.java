/*
 * SAX handler that builds an ObjectSettings from the attributes of an ATTRIBUTES element, matched
 * case-insensitively; getRoot returns null until one is seen, and a later such element replaces
 * the earlier result.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ObjectSettingsHandler extends DefaultHandler
{
  public ObjectSettings getRoot()
  {
    return root;
  }
  
  public ObjectSettingsHandler()
  {
  }

  private ObjectSettings root;

  public void startElement(String namespaceURI,
                             String localName,
                             String qName, 
                             Attributes attrs)
  {
    if (qName.equalsIgnoreCase("ATTRIBUTES"))
    {
      root = new ObjectSettings();
      SettingsXmlRW.parseObjectAttributes(attrs, root);
    }
  }
}
