/*
 * Serializes a PrintPageModel as SAX events on a TransformerHandler. The PRINT root carries the
 * title, page format and descriptor attributes. It is followed by a PAGES section that lists every
 * page offset, one header/footer pair per page, and, when the element manager holds any graphic
 * sources, a GRSOURCES block. A single AttributesImpl is reused for every element and cleared
 * before each new set of attributes, so the clear calls must stay ahead of each addAttribute
 * group.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.kernel.graphic.StrongCacheGraphicSource;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.SectionModel;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PrintPageWriter extends SaxWriter{

  public PrintPageWriter() { }

  public void writePrintPage(PrintPageModel p, TransformerHandler handler) throws SAXException{
    int i;
    handler.startDocument();
    AttributesImpl a = new AttributesImpl();

    a.addAttribute("","","title","CDATA",p.getName());
    writePageFormat(p.getPageFormat(),a);
    writeDocumentDescriptor(p.getDescriptor(), a);
    handler.startElement("","","PRINT",a);

    // The heights list has pageCount + 1 entries: every page's start offset plus the offset at
    // index pageCount. With two pages it joins offsets 0, 1 and 2 by single spaces, with no
    // trailing space.
    StringBuilder buf = new StringBuilder();
    for (i = 0; i< p.getPages().getPageCount(); i++){
      buf.append(p.getPages().getPageOffset(i));
      buf.append(' ');
    }
    buf.append(p.getPages().getPageOffset(p.getPages().getPageCount()));
    a.clear();
    a.addAttribute("","","heights","CDATA",buf.toString());

    writeSection(p.getPages(), "PAGES", handler,a);

    for (i = 0; i< p.getPages().getPageCount(); i++){
      SectionModel[] hfs = p.getHeaders(i);
      if (hfs[0] != null)
        writeSection(hfs[0], "HEADER", handler);
      if (hfs[1] != null)
        writeSection(hfs[1], "FOOTER", handler);
      // A page with no footer still gets an empty FOOTER element marked empty="true", so every
      // page yields exactly one FOOTER; a missing header emits nothing.
      if (hfs[1] == null){
        a.clear();
        a.addAttribute("","","empty","CDATA","true");
        handler.startElement("","","FOOTER",a);
        handler.endElement("","","FOOTER");
      }
    }

    Map gsMap = p.getElementManager().getGsMap();
    if (gsMap.size() > 0)
    {
      AttributesImpl q = new AttributesImpl();
      handler.startElement("", "", "GRSOURCES", q);
      Set gs = gsMap.entrySet();
      Iterator git = gs.iterator();
      while (git.hasNext())
      {
        Map.Entry e = (Map.Entry)git.next();
        // Only StrongCacheGraphicSource values are written, each as a SET named by its key cast to
        // String; other entries are skipped, yet GRSOURCES is still emitted whenever the map is
        // non-empty.
        if (e.getValue() instanceof StrongCacheGraphicSource)
        {
          StrongCacheGraphicSource src = (StrongCacheGraphicSource)e.getValue();
          a.clear();
          a.addAttribute("", "", "layerName", "CDATA", (String)e.getKey());
          handler.startElement("", "", "SET", a);
          src.toXML(handler);
          handler.endElement("", "", "SET");
        }
      }
      handler.endElement("", "", "GRSOURCES");
    }

    handler.endElement("","","PRINT");
    handler.endDocument();
  }

}
