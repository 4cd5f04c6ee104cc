/*
 * Turns a fact filter into SAX events and builds it again from a StAX event stream. toXml walks
 * the where-part tree depth first and writes each node as an OPER, COND or IN element, then writes
 * one ORDER element per order part. On the way out, attribute ids become aliases through the meta
 * model manager; on the way in, aliases become ids through the fact descriptor. fromXml starts
 * after the caller has read the FILTER start event, and readParts calls itself once per OPER
 * element. Order parts go straight into the filter being built during that walk.
 */
package com.galsavex.wc.filtermodel.xml;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.OrderByPart;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.factmodel.WherePartObject;
import com.galsavex.wc.factmodel.WherePartOper;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.filtermodel.WherePartExpression;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.XMLEvent;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes a fact filter (AddSqlValue) as XML and reads it back. Attributes are named by their
 * aliases, so the XML stays valid in another model with the same fact descriptor:
 * <pre>
 * &lt;FILTER&gt;
 *   &lt;OPER type="AND"&gt; part part &lt;/OPER&gt;          (WherePartOper, or a WherePartExpression with more parts)
 *   &lt;COND attr="ALIAS" type="EQUAL"&gt;value&lt;/COND&gt;
 *   &lt;IN attr="ALIAS"&gt;&lt;VALUE&gt;value&lt;/VALUE&gt;...&lt;/IN&gt;
 *   &lt;ORDER attr="ALIAS" asc="true"/&gt;
 * &lt;/FILTER&gt;
 * </pre>
 * Values are written in the attribute's field type with the ROOT locale.
 */
public final class FilterXmlParser {

  public static final String FILTER = "FILTER";
  private static final String OPER = "OPER";
  private static final String COND = "COND";
  private static final String IN = "IN";
  private static final String VALUE = "VALUE";
  private static final String ORDER = "ORDER";
  private static final String ATTR = "attr";
  private static final String TYPE = "type";
  private static final String ASC = "asc";

  private FilterXmlParser() {
  }

  /**
   * Sends element and character events but no startDocument or endDocument, so the FILTER element
   * can sit inside a document the handler is already writing. The where part is written before the
   * order parts, and a null where part or null order list is left out. A MetaException comes from
   * an unknown attribute id or from an IN (select) in the tree.
   */
  public static void toXml(AddSqlValue filter, DefaultHandler handler, MetaModelManager mmm, Object modelId)
      throws SAXException, MetaException {
    start(handler, FILTER, null, null, null, null);
    if (filter.getWherePart() != null) {
      partToXml(filter.getWherePart(), handler, mmm);
    }
    if (filter.getOrderParts() != null) {
      for (OrderByPart part : filter.getOrderParts()) {
        // The asc text comes from String.valueOf, so it is always true or false, which
        // parseBoolean maps back on reading.
        start(handler, ORDER, ATTR, attr(part.getFactDscrAttrId(), mmm).getAlias(), ASC, String.valueOf(part.isAscending()));
        handler.endElement("", ORDER, ORDER);
      }
    }
    handler.endElement("", FILTER, FILTER);
  }

  private static void partToXml(WherePartObject part, DefaultHandler handler, MetaModelManager mmm)
      throws SAXException, MetaException {
    // Both kinds are written as the same OPER element: a WherePartOper gives exactly two children,
    // an expression as many as it holds. Reading chooses by child count, so an expression with
    // exactly two parts comes back as a WherePartOper.
    if (part instanceof WherePartOper || part instanceof WherePartExpression) {
      start(handler, OPER, TYPE, part.getOper().name(), null, null);
      if (part instanceof WherePartOper) {
        partToXml(((WherePartOper) part).getLeft(), handler, mmm);
        partToXml(((WherePartOper) part).getRight(), handler, mmm);
      } else {
        for (WherePartObject p : ((WherePartExpression) part).getParts()) {
          partToXml(p, handler, mmm);
        }
      }
      handler.endElement("", OPER, OPER);
      return;
    }
    // Every leaf needs its attribute, so an unknown id fails here, before anything of the leaf is
    // written.
    FactDscrAttrValue fda = attr(part.getFactDscrAttrId(), mmm);
    if (part.getOper() == WherePartTypes.IN_LIST) {
      start(handler, IN, ATTR, fda.getAlias(), null, null);
      for (Object value : ((WherePartIn) part).getList()) {
        start(handler, VALUE, null, null, null, null);
        // Each value is formatted with the attribute's field type and Locale.ROOT, the same pair
        // readParts parses with, so the text does not depend on the user's locale.
        text(handler, FieldTypes.getStringValue(value, fda.getType(), Locale.ROOT));
        handler.endElement("", VALUE, VALUE);
      }
      handler.endElement("", IN, IN);
    } else if (part.getOper() == WherePartTypes.IN_SELECT) {
      throw new MetaException(MetaErrors.UNSUPPORTED_OPERATION, "IN (select) in a filter written as XML");
    } else {
      // Any other operator becomes COND, with the enum name in type. A null value leaves the
      // element empty, and readParts turns an empty element back into null.
      start(handler, COND, ATTR, fda.getAlias(), TYPE, part.getOper().name());
      if (part.getValue() != null) {
        text(handler, FieldTypes.getStringValue(part.getValue(), fda.getType(), Locale.ROOT));
      }
      handler.endElement("", COND, COND);
    }
  }

  private static FactDscrAttrValue attr(int id, MetaModelManager mmm) throws MetaException {
    FactDscrAttrValue fda = FactDscrAttrValue.getFactDscrAttr(id, mmm);
    if (fda == null) {
      throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscrAttr id=" + id);
    }
    return fda;
  }

  /**
   * Adds up to two attributes, skipping each one whose name is null, with an empty namespace and
   * CDATA type. The element name is passed as both the local and the qualified name.
   */
  private static void start(DefaultHandler handler, String name, String attr1, String value1, String attr2,
                            String value2) throws SAXException {
    AttributesImpl attrs = new AttributesImpl();
    if (attr1 != null) {
      attrs.addAttribute("", attr1, attr1, "CDATA", value1);
    }
    if (attr2 != null) {
      attrs.addAttribute("", attr2, attr2, "CDATA", value2);
    }
    handler.startElement("", name, name, attrs);
  }

  private static void text(DefaultHandler handler, String text) throws SAXException {
    handler.characters(text.toCharArray(), 0, text.length());
  }

  /**
   * Reads the filter whose start element (FILTER) was just read, up to its end element.
   *
   * @param locale language of the texts of the filter (the values themselves use ROOT)
   */
  public static AddSqlValue fromXml(FactDscrValue fd, Locale locale, Object modelId, XMLEventReader reader,
                                    XMLEvent startEvent) throws Exception {
    // One part becomes the where part itself. Several parts are ANDed one by one in document
    // order, and no parts leave the new filter's where part untouched. Example: two top-level COND
    // elements give their AND.
    AddSqlValue filter = new AddSqlValue();
    List<WherePartObject> parts = readParts(fd, reader, startEvent, filter);
    if (parts.size() == 1) {
      filter.setWherePart(parts.get(0));
    } else {
      for (WherePartObject part : parts) {
        filter.addWherePartAnd(part);
      }
    }
    return filter;
  }

  /**
   * The parts up to the end of the element started by startEvent; ORDER elements go into filter.
   */
  private static List<WherePartObject> readParts(FactDscrValue fd, XMLEventReader reader, XMLEvent startEvent,
                                                 AddSqlValue filter) throws Exception {
    List<WherePartObject> parts = new ArrayList<WherePartObject>();
    // Stops at the end event that XmlUtil matches to startEvent, or when the reader runs out.
    // Elements with other names are skipped.
    while (reader.hasNext()) {
      XMLEvent event = reader.nextEvent();
      if (XmlUtil.isEndElement(event, startEvent)) {
        break;
      }
      if (XmlUtil.isStartElement(event, OPER)) {
        // valueOf throws IllegalArgumentException for a type name the enum does not have.
        WherePartTypes type = WherePartTypes.valueOf(XmlUtil.getAttrValByName(event, TYPE));
        // The recursive call reads the whole OPER subtree and passes filter down, so ORDER
        // elements are taken at any depth. Example: AND with two COND children becomes
        // WherePartOper(first, AND, second); with three children it becomes a WherePartExpression
        // holding all three.
        List<WherePartObject> children = readParts(fd, reader, event, filter);
        if (children.size() == 2) {
          parts.add(new WherePartOper(children.get(0), type, children.get(1)));
        } else {
          WherePartExpression expression = new WherePartExpression(type);
          for (WherePartObject child : children) {
            expression.add(child);
          }
          parts.add(expression);
        }
      } else if (XmlUtil.isStartElement(event, COND)) {
        FactDscrAttrValue fda = attrByAlias(fd, XmlUtil.getAttrValByName(event, ATTR));
        WherePartTypes type = WherePartTypes.valueOf(XmlUtil.getAttrValByName(event, TYPE));
        // getElementText also consumes the COND end event, so the loop carries on after the
        // element. A COND with child elements makes it throw.
        String text = reader.getElementText();
        Object value = text.isEmpty() ? null : FieldTypes.castToTypeNullable(text, fda.getType(), Locale.ROOT);
        parts.add(new WherePartCondition(fda.getId(), type, value));
      } else if (XmlUtil.isStartElement(event, IN)) {
        FactDscrAttrValue fda = attrByAlias(fd, XmlUtil.getAttrValByName(event, ATTR));
        List<Object> values = new ArrayList<Object>();
        // This loop takes every event up to the end of this IN. An IN without VALUE children gives
        // an empty list.
        while (reader.hasNext()) {
          XMLEvent e = reader.nextEvent();
          if (XmlUtil.isEndElement(e, event)) {
            break;
          }
          if (XmlUtil.isStartElement(e, VALUE)) {
            values.add(FieldTypes.castToTypeNullable(reader.getElementText(), fda.getType(), Locale.ROOT));
          }
        }
        parts.add(new WherePartIn(fda.getId(), values));
      } else if (XmlUtil.isStartElement(event, ORDER)) {
        FactDscrAttrValue fda = attrByAlias(fd, XmlUtil.getAttrValByName(event, ATTR));
        // parseBoolean gives false, which means descending, for a missing asc or any text other
        // than true in any case. Order parts keep document order.
        filter.addOrderBy(new OrderByPart(fda.getId(), Boolean.parseBoolean(XmlUtil.getAttrValByName(event, ASC))));
      }
    }
    return parts;
  }

  private static FactDscrAttrValue attrByAlias(FactDscrValue fd, String alias) throws MetaException {
    // An unknown alias aborts the whole read with META_MODEL_OBJECT_NOT_FOUND, naming the alias
    // and fd's name.
    FactDscrAttrValue fda = fd.getFactDscrAttrByAlias(alias);
    if (fda == null) {
      throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND, "attribute " + alias + " of " + fd.getName());
    }
    return fda;
  }
}
