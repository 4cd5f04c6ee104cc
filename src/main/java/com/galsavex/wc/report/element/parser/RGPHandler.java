/*
 * Fills an RGPParams from XML: style, scale, grids, and layer sets with their graphic sources,
 * metasources, graph-id pairs and scripts. A WCStack tracks nesting. startDocument pushes the
 * params, SET pushes a GOSet, GS pushes a graphic source, GPAIRS and SCRIPTS push lists, and
 * METASOURCE and SCRIPT push marker strings. endElement pops the top entry and attaches its result
 * to the entry now on top. Text is collected only while a METASOURCE, SCRIPT or GS element has
 * created the buffer. While a GS is open, element events are relayed to a GraphicObjectHandler
 * until the matching GS end tag.
 */
package com.galsavex.wc.report.element.parser;

import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicObjectHandler;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.filter.GraphIdsFilter;
import com.galsavex.wc.graphicmodel.grid.CrossGrid;
import com.galsavex.wc.graphicmodel.grid.Grid;
import com.galsavex.wc.graphicmodel.grid.LineGrid;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.SettingsXmlRW;
import com.galsavex.wc.graphicmodel.scale.ScaleValue;
import com.galsavex.wc.kernel.graphic.CacheGraphicSource;
import com.galsavex.wc.kernel.graphic.StrongCacheGraphicSource;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.WCStack;
import com.galsavex.wc.util.io.HexStringInputStream;

import java.awt.Color;
import java.awt.Font;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RGPHandler extends DefaultHandler {

  /**
   * Context stack whose bottom is always the params pushed by startDocument; element handlers cast
   * the top entry to the type they expect for their parent.
   */
  private WCStack stack;
  private RGPParams params;
  /**
   * Non-null only while a text-collecting element is open; it is reset at every element start and
   * end, so only text directly inside that element survives.
   */
  private StringBuilder stringBuffer;
  /**
   * Set between a GS start and its end tag; while set, startElement forwards everything and
   * endElement forwards before checking for GS.
   */
  private GraphicObjectHandler subHandler;

  public RGPHandler(RGPParams params, boolean common) {
    this.params = params;
    this.params.setCommon(common);
    stack = new WCStack();
  }

  /**
   * Closes the current element, popping the stack entry pushed by its start and storing the result
   * on the new top entry.
   */
  public void endElement(String uri, String local, String tag) throws SAXException {
    if (subHandler!=null){
      subHandler.endElement(uri, local, tag);
      // The GS end tag has already been relayed, so the sub-handler sees a complete document
      // before its graphic objects are read.
      if (tag.equalsIgnoreCase("GS")){
        CacheGraphicSource gs = (CacheGraphicSource)stack.pop();
        subHandler.endDocument();

        if (!subHandler.getGraphicObjects().isEmpty()){
          GraphicObject gobj;
          for (Iterator it = subHandler.getGraphicObjects().iterator(); it.hasNext(); ){
            gobj = (GraphicObject)it.next();
            // Each object's editable flag is read before putToCache and reapplied to the object
            // and its children afterwards.
            boolean editable = gobj.isEditable();
            gs.putToCache(gobj);
            gobj.setEditableWithChilds(editable);
          }
        } else if (stringBuffer.length() > 0) {
          // no parsed objects: the text content is a hex-encoded serialized source
          try {
            // No graphic objects were parsed, so the collected text is read as hex and
            // deserialized into the GOSet now on top, replacing the empty source made at GS start.
            // Any failure is printed and the empty source stays. Because every child element
            // resets the buffer, this path only has text when GS contains text and no child
            // elements.
            HexStringInputStream hsis = new HexStringInputStream(stringBuffer);
            ObjectInputStream ois = new ObjectInputStream(hsis);
            ((RGPParams.GOSet)stack.peek(0)).gs = (CacheGraphicSource)ois.readObject();
            ois.close();
          } catch (Exception x) { x.printStackTrace(); }
        }
        subHandler = null;
      }
    }
    else if (tag.equalsIgnoreCase("SET")){
      // Once a set has a graphic source, its metaSource and objects are dropped, so the source
      // takes precedence over both.
      RGPParams.GOSet go = (RGPParams.GOSet)stack.pop();
      if (go.gs != null){
        go.metaSource = null;
        go.objects = null;
      }
    } else if (tag.equalsIgnoreCase("METASOURCE")){
      // Pops the METASOURCE marker; the text goes to the GOSet beneath it.
      stack.pop();
      ((RGPParams.GOSet)stack.peek()).metaSource = stringBuffer.toString();
    } else if (tag.equalsIgnoreCase("GPAIRS")){
      // The GPAIR entries collected into the list become an array on the enclosing GOSet.
      List list = (List)stack.pop();
      ((RGPParams.GOSet)stack.peek()).objects = (GPair[])list.toArray(new GPair[list.size()]);
    } else if (tag.equalsIgnoreCase("SCRIPTS")){
      stack.pop();
    } else if (tag.equalsIgnoreCase("SCRIPT")){
      // Acts only if the matching start pushed the SCRIPT marker, which happens only when SCRIPT
      // sits directly inside SCRIPTS; otherwise the stack is left untouched.
      if (stack.peek() instanceof String && stack.peek().equals("SCRIPT")){
        stack.pop();
        ((List)stack.peek()).add(stringBuffer.toString());
      }
    }
    stringBuffer = null;
  }

  /**
   * Dispatches on the tag name, ignoring case; tags that are not recognized are ignored.
   */
  public void startElement(String uri, String local, String tag, Attributes atts) throws SAXException {
    // Cleared first so that text from a previous element never leaks into this one.
    stringBuffer = null;
    if (subHandler!=null){
      subHandler.startElement(uri, local, tag, atts);
      return;
    }
    if (tag.equalsIgnoreCase("STYLE")){
      parseStyle(atts);
    } else if (tag.equalsIgnoreCase("ATTRIBUTES")) {
      // ATTRIBUTES applies to whatever is on top: map settings when it is directly under the
      // document, layer settings inside a SET.
      Object top = stack.peek();
      if (top instanceof RGPParams){
        SettingsXmlRW.parseMapAttributes(atts, params.getSettings(false));
        params.getSettings(false).setOwner(params);
      }
      if (top instanceof RGPParams.GOSet){
        SettingsXmlRW.parseLayerAttributes(atts, ((RGPParams.GOSet)top).getSettings(false));
        ((RGPParams.GOSet)top).getSettings(false).setOwner((RGPParams.GOSet)top);
      }
    } else if (tag.equalsIgnoreCase("SCALE_VALUE")) {
      ScaleValue sv = new ScaleValue();
      parseScale(sv, atts);
      params.scaleValue = sv;
    } else if (tag.equalsIgnoreCase("LINE_GRID")) {
      LineGrid g = new LineGrid();
      parseGrid(g, atts);
      // LINE_GRID replaces slot 0 of the grid list and CROSS_GRID replaces slot 1; List.set
      // requires both slots to exist already.
      params.getSettings(false).getGridManager().getGrids().set(0, g);
    } else if (tag.equalsIgnoreCase("CROSS_GRID")) {
      CrossGrid g = new CrossGrid();
      parseGrid(g, atts);
      params.getSettings(false).getGridManager().getGrids().set(1, g);
    } else if (tag.equalsIgnoreCase("SETS")){
      // SET appends to the list created here, so SETS must precede its SET children.
      params.sets = new ArrayList();
    } else if (tag.equalsIgnoreCase("SET")){
      RGPParams.GOSet go = params.createGOSet();
      parseSet(go, atts);
      params.sets.add(go);
      go.setParent(params);
      stack.push(go);
    } else if (tag.equalsIgnoreCase("GS")){
      // The new source is attached to the enclosing GOSet at once and pushed for the end tag. The
      // GS start event itself is also forwarded so that the sub-handler sees the whole element.
      CacheGraphicSource gs = new StrongCacheGraphicSource(-1);
      String eo = atts.getValue("editableObjects");
      if (eo != null)
        gs.setEditableObjects(Boolean.parseBoolean(eo));
      eo = atts.getValue("toAdvanced");
      if (eo != null)
        gs.setToAdvanced(Boolean.parseBoolean(eo));
      ((RGPParams.GOSet)stack.peek()).gs = gs;
      stack.push(gs);
      params.setCommon(false);
      subHandler = new GraphicObjectHandler();
      subHandler.startDocument();
      subHandler.startElement(uri, local, tag, atts);
      stringBuffer = new StringBuilder();
    } else if (tag.equalsIgnoreCase("METASOURCE")) {
      stack.push("METASOURCE");
      stringBuffer = new StringBuilder();
    } else if (tag.equalsIgnoreCase("GPAIRS")){
      List list = new ArrayList();
      stack.push(list);
    } else if (tag.equalsIgnoreCase("GPAIR")){
      ((List)stack.peek()).add(new GPair(
        Integer.parseInt(atts.getValue("graphId")),
        atts.getValue("name")));
    } else if (tag.equalsIgnoreCase("SCRIPTS")){
      // The same list is stored on the GOSet and pushed, so each SCRIPT end adds its text to the
      // set's scripts.
      List list = new ArrayList();
      ((RGPParams.GOSet)stack.peek()).scripts = list;
      stack.push(list);
    } else if (tag.equalsIgnoreCase("SCRIPT")){
      if (stack.peek() instanceof List){
        stack.push("SCRIPT");
        stringBuffer = new StringBuilder();
      }
    } else if (tag.equalsIgnoreCase("SOURCE")){
      // Each id is parsed only when present; absent ids keep their current values in params.
      String attr = atts.getValue("bankId");
      if (attr != null)
        params.bankId = Integer.parseInt(attr);
      attr = atts.getValue("modelId");
      if (attr != null)
        params.modelId = Integer.parseInt(attr);
      attr = atts.getValue("graphId");
      if (attr != null)
        params.graphId = Integer.parseInt(attr);
    }
  }

  public void startDocument() throws SAXException {
    // With params at the bottom, ATTRIBUTES outside any SET sees RGPParams on top and applies map
    // settings.
    stack.push(params);
  }

  public void endDocument() throws SAXException {
    stack.pop();
  }

  public void characters(char[] ch, int start, int length) throws SAXException {
    if (stringBuffer!=null)
      stringBuffer.append(ch, start, length);
  }

  /**
   * Every attribute is optional, and an absent one keeps its current value. For template, "true"
   * selects Template and any other value selects Data.
   */
  private void parseStyle(Attributes atts){
    String sval;

    sval = atts.getValue("zone");
    if (sval!=null)
      params.zone = Double.parseDouble(sval);

    sval = atts.getValue("scale");
    if (sval!=null)
      params.scale = Double.parseDouble(sval);

    sval = atts.getValue("grid");
    if (sval!=null)
      params.grid = Double.parseDouble(sval);

    sval = atts.getValue("gridVisible");
    if (sval!=null)
      params.getSettings(false).getGridManager().setVisible(Boolean.valueOf(sval));

    sval = atts.getValue("currentGrid");
    if (sval!=null)
      params.getSettings(false).getGridManager().setCurrentGridIndex(Integer.valueOf(sval));

    sval = atts.getValue("x");
    if (sval!=null)
      params.x = Double.parseDouble(sval);

    sval = atts.getValue("y");
    if (sval!=null)
      params.y = Double.parseDouble(sval);

    sval = atts.getValue("init_scale");
    if (sval!=null)
      params.initScale = Double.parseDouble(sval);

    sval = atts.getValue("init_x");
    if (sval!=null)
      params.initX = Double.parseDouble(sval);

    sval = atts.getValue("init_y");
    if (sval!=null)
      params.initY = Double.parseDouble(sval);

    sval = atts.getValue("bookmarks");
    if (sval!=null)
      params.bookmarks = sval;

    sval = atts.getValue("coordPrec");
    if (sval!=null)
      params.coordPrec = Integer.parseInt(sval);

    sval = atts.getValue("template");
    if (sval != null)
      params.state = Boolean.parseBoolean(sval) ? RGPParams.State.Template :
        RGPParams.State.Data;

    sval = atts.getValue("roundCoords");
    if (sval != null)
      params.roundCoords = Boolean.parseBoolean(sval);

    sval = atts.getValue("crsId");
    if (sval != null)
      params.crsId = new SC_CrsId(sval);
  }

  private void parseScale(ScaleValue sv, Attributes atts)
  {
    if (atts.getValue("defaultScale") != null)
      sv.defaultScale = Double.valueOf(atts.getValue("defaultScale"));
    if (atts.getValue("scaleType") != null)
      sv.scaleType = Integer.valueOf(atts.getValue("scaleType"));
    if (atts.getValue("userScale") != null)
      sv.userScale = Double.valueOf(atts.getValue("userScale"));
    if (atts.getValue("zone") != null)
      sv.zone = Double.valueOf(atts.getValue("zone"));
  }

  private void parseGrid(Grid g, Attributes atts)
  {
    if (atts.getValue("visible") != null)
      g.setVisible(Boolean.valueOf(atts.getValue("visible")));
    if (atts.getValue("step") != null)
      g.setStep(Double.parseDouble(atts.getValue("step")));
    // The color is a decimal int handed to Color(int), which reads the low 24 bits as RGB with
    // full alpha, so "16711680" (0xFF0000) gives pure red.
    if (atts.getValue("color") != null)
      g.getParameter("gridColor").setValue(new Color(Integer.parseInt(atts.getValue("color"))));
    if (atts.getValue("drawCoords") != null)
      g.getParameter("drawCoords").setValue(
        Boolean.valueOf(atts.getValue("drawCoords")));
    if (atts.getValue("coordsFont") != null)
    {
      // quoted tokens: name, style and size at every second position
      StringTokenizer tok = new StringTokenizer(atts.getValue("coordsFont"), "'");
      // Defaults are Serif, PLAIN and 10, and each stays in place when its token is missing. For
      // name='Arial' style='1' size='12' the tokens are "name=", "Arial", " style=", "1", "
      // size=", "12", so the skipped tokens are the labels.
      String name = "Serif";
      int style = Font.PLAIN, size = 10;
      if (tok.hasMoreTokens()){
        tok.nextToken("'");
        if (tok.hasMoreTokens()){
          name = tok.nextToken("'");
          if (tok.hasMoreTokens()){
            tok.nextToken("'");
            if (tok.hasMoreTokens()){
              style = Integer.parseInt(tok.nextToken("'"));
              if (tok.hasMoreTokens()){
                tok.nextToken("'");
                if (tok.hasMoreTokens())
                  size = Integer.parseInt(tok.nextToken("'"));
              }
            }
          }
        }
      }
      g.getParameter("coordsFont").setValue(new Font(name, style, size));
    }
    if (atts.getValue("crossSize") != null)
      g.getParameter("crossSize").setValue(Double.valueOf(atts.getValue("crossSize")));
  }

  /**
   * Enum attributes are ordinals: metaSourceType indexes LayerDataType directly, while
   * layerSourceType is shifted by one, so "0" selects the second LayerSourceType constant.
   */
  private void parseSet(RGPParams.GOSet gs, Attributes atts){
    String attr;
    if ((attr = atts.getValue("metaSourceType"))!=null){
      gs.dataType = RGPParams.GOSet.LayerDataType.values()[Integer.parseInt(attr)];
    }
    if ((attr = atts.getValue("layerId"))!=null){
      gs.layerId = Integer.parseInt(attr);
    }
    if ((attr = atts.getValue("layerSourceType"))!=null){
      gs.layerSourceType = LayerSourceType.values()[Integer.parseInt(attr)+1];
    }
    if ((attr = atts.getValue("tableId"))!=null){
      gs.tableId = atts.getValue("tableId");
    }
    if ((attr = atts.getValue("layerName"))!=null){
      gs.layerName = atts.getValue("layerName");
    } else {
      // Without layerName the set is named after its tableId, which is null if tableId was absent
      // as well.
      gs.layerName = gs.tableId;
    }
    if ((attr = atts.getValue("join"))!=null){
      gs.join = Boolean.valueOf(atts.getValue("join"));
    }
    if ((attr = atts.getValue("contNum"))!=null){
      gs.contNum = Integer.parseInt(atts.getValue("contNum"));
    }
    if ((attr = atts.getValue("pointNum"))!=null){
      gs.pointNum = Integer.parseInt(atts.getValue("pointNum"));
    }
    // Always assigned, so the value is null when the attribute is absent.
    gs.replaceObjectName = atts.getValue("replaceObjectName");
    if ((attr = atts.getValue("fromFile"))!=null){
      gs.fromFile = Boolean.valueOf(atts.getValue("fromFile"));
    }
    if ((attr = atts.getValue("viewIfEmpty"))!=null){
      gs.viewIfEmpty = Boolean.valueOf(atts.getValue("viewIfEmpty"));
    }
    if ((attr = atts.getValue("needReadSettings"))!=null){
      gs.needReadSettings = Boolean.valueOf(atts.getValue("needReadSettings"));
    }
    if ((attr = atts.getValue("externalBankIds"))!=null){
      gs.externalBankIds = new StringUtil().stringToList(atts.getValue("externalBankIds"),",");
    }
    if ((attr = atts.getValue("filter"))!=null){
      gs.filter = GraphIdsFilter.fromString(atts.getValue("filter"));
    }
  }
}
