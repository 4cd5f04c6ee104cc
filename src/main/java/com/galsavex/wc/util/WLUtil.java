/*
 * Serializes field selections and fact trees to XML strings, and parses a form layout XML back
 * into fields. The two writers stream SAX events through a TransformerHandler into a StringWriter.
 * writeShortFindGraphicXml handles a flat list and expands complex field values through
 * complexToString. writeFullXml walks a Swing tree recursively through writeTreeNode. build goes
 * the other way: it parses the XML and collects a WLField for each element that has a tab index,
 * keyed by the element's first child value.
 */
package com.galsavex.wc.util;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class WLUtil {
  public WLUtil() {
  }


  /**
   * Emits one element per list entry under ROOT. A WLField of type 0 becomes FIELD with its value
   * as alias, and type 1 becomes COMPLEX with its value rewritten by complexToString; both carry
   * name, tab index and fk type. A WLField of any other type writes nothing. Every other entry is
   * cast to MetaObject and becomes a FIELD, so an entry of another class throws
   * ClassCastException.
   */
  public String writeShortFindGraphicXml(MetaModelManager mmManager,List shortFindList,int mrsId) throws TransformerConfigurationException,SAXException{
    StringWriter writer = new StringWriter();
    SAXTransformerFactory tf =
      (SAXTransformerFactory)SAXTransformerFactory.newInstance();
    TransformerHandler formHandler = null;
    formHandler= tf.newTransformerHandler();
    // With a Writer as the result, UTF-16 only names the encoding in the XML declaration; the
    // StringWriter receives characters, not bytes.
    formHandler.getTransformer().setOutputProperty(OutputKeys.ENCODING,
        "UTF-16");
    formHandler.setResult(new StreamResult(writer));

    // Events must stay between startDocument and endDocument; the writer holds the finished
    // document only after endDocument.
    formHandler.startDocument();
    formHandler.startElement("","","ROOT",new AttributesImpl());
    for(int i = 0;i < shortFindList.size();i++){
      Object o = shortFindList.get(i);
      if(o instanceof WLField){
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("","","f_name","CDATA",((WLField)o).getName());
        atts.addAttribute("","","f_index","CDATA",Integer.toString(((WLField)o).getTabIndex()));
        atts.addAttribute("","","f_fk_type","CDATA",Integer.toString(((WLField)o).getFkType()));
        switch(((WLField)o).getType()){
          case 0://simple field
            atts.addAttribute("","","f_alias","CDATA",((WLField)o).getValue());
            formHandler.startElement("","","FIELD",atts);
            formHandler.endElement("","","FIELD");
            break;
            case 1://complex field
            atts.addAttribute("","","f_value","CDATA",complexToString(((WLField)o).getValue(),mmManager));
            formHandler.startElement("","","COMPLEX",atts);
            formHandler.endElement("","","COMPLEX");
            break;
        }
      }
      else{
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("","","f_name","CDATA",((MetaObject)o).getName());
        if(o instanceof LayerValue){
          // A layer's unique name for the given mrsId is preferred; when it is null, the plain
          // name becomes the alias.
          String s = ((LayerValue)o).getLayerUniqueName(mrsId);
          if(s == null)
            s = ((LayerValue)o).getName();
          atts.addAttribute("","","f_alias","CDATA",s);
        }
        else
          atts.addAttribute("","","f_alias","CDATA",((FactDscrAttrValue)o).getAlias());
        formHandler.startElement("","","FIELD",atts);
        formHandler.endElement("","","FIELD");
      }
    }
    formHandler.endElement("","","ROOT");
    formHandler.endDocument();
    return writer.toString();
  }

  /**
   * компонует стркоку для вывода cехних полей
   * @param value str
   * @return String
   */
  private String complexToString(String value,MetaModelManager mmManager){
    // The result starts as the input, so a value without brackets comes back unchanged.
    String result = value;

    // Each bracketed part ending in a number in parentheses names an attribute id. For example,
    // "[Street(12)]" gives id "12", and every "(12)" in the result is replaced by that attribute's
    // alias in parentheses. Matching runs over the unchanged input, so replacements never affect
    // which brackets are found.
    Pattern fregex = Pattern.compile("\\[([^\\]]*)\\]");
    Matcher fmatcher = fregex.matcher(value);
    while (fmatcher.find()) {
      String fk = fmatcher.group(1);
      int i1 = fk.lastIndexOf("(");
      int i2 = fk.lastIndexOf(")");
      // A bracket needs both a '(' and a ')' to be rewritten; "[Street]" has neither and is
      // skipped.
      if ( (i1 > -1) && (i2 > -1)){
        String id = fk.substring(i1 + 1, i2);
        int attrId;
        try{
          // A non-numeric id such as "(ab)" stops the scan, and the replacements already made for
          // earlier brackets are returned.
          attrId = Integer.parseInt(id);
        }catch(NumberFormatException nfe){return result;}
        FactDscrAttrValue f = FactDscrAttrValue.getFactDscrAttr(attrId,mmManager);
        // String.replace is literal, not a regex, so the parentheses need no escaping. It swaps
        // every occurrence in the whole result, including ones outside brackets.
        result = result.replace("(" + id + ")","(" + f.getAlias() + ")");
      }
    }
    return(result);
  }

  /**
   * The tree root must be a DefaultMutableTreeNode. A SAXException is printed and swallowed, so
   * the caller gets whatever text was written up to that point rather than an exception.
   */
  public String writeFullXml(TreeModel treeModel, int mrs) throws
      TransformerConfigurationException {
    StringWriter writer = new StringWriter();
    SAXTransformerFactory tf =
        (SAXTransformerFactory) SAXTransformerFactory.newInstance();
    TransformerHandler formHandler = null;
    formHandler = tf.newTransformerHandler();
    formHandler.getTransformer().setOutputProperty(OutputKeys.ENCODING,
        "UTF-16");
    formHandler.setResult(new StreamResult(writer));
    try {
      formHandler.startDocument();
      formHandler.startElement("", "", "ROOT", new AttributesImpl());
      writeTreeNode( (DefaultMutableTreeNode) treeModel.getRoot(), formHandler,mrs);
      formHandler.endElement("", "", "ROOT");
      formHandler.endDocument();
    }
    catch (SAXException ex) {
      ex.printStackTrace();
    }
    return writer.toString();
  }

  /**
   * Only FactDscrValue nodes recurse, with their children nested inside the FACT element.
   * Attribute and WLField nodes become empty FIELD elements, and their own children are not
   * visited. A node holding any other user object writes nothing and hides its whole subtree; this
   * includes the root.
   */
  private void writeTreeNode(DefaultMutableTreeNode parent,
                             TransformerHandler formHandler,int mrs) throws
      SAXException {
    Object userObject = parent.getUserObject();
    if (userObject instanceof FactDscrValue) {
      AttributesImpl atts = new AttributesImpl();
      atts.addAttribute("", "", "f_name", "CDATA",
                        ( ( (FactDscrValue) userObject).getName()));
      atts.addAttribute("", "", "f_value", "CDATA",
                        ( ( (FactDscrValue) userObject).getFactDscrUniqueName(mrs)));
      // getObjectId is unboxed with intValue, so a null id throws NullPointerException.
      atts.addAttribute("", "", "f_id", "CDATA",
                        Integer.toString( ( (FactDscrValue) userObject).
                                         getObjectId().intValue()));
      formHandler.startElement("", "", "FACT", atts);

      for (int i = 0; i < parent.getChildCount(); i++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
        writeTreeNode(child,formHandler,mrs);
      }
      formHandler.endElement("", "", "FACT");
    }
    else
    if(userObject instanceof FactDscrAttrValue){
      AttributesImpl atts = new AttributesImpl();
      atts.addAttribute("", "", "f_name", "CDATA",
                        ( ( (FactDscrAttrValue) userObject).getName()));
      atts.addAttribute("", "", "f_alias", "CDATA",
                        ( ( (FactDscrAttrValue) userObject).getAlias()));
      formHandler.startElement("","","FIELD",atts);
      formHandler.endElement("","","FIELD");
    }
    else
    if(userObject instanceof WLField){
      AttributesImpl atts = new AttributesImpl();
      atts.addAttribute("","","f_name","CDATA",((WLField)userObject).getName());
      // Unlike the short-find writer, the alias is the raw getValue for every WLField type, with
      // no complex-value expansion.
      atts.addAttribute("","","f_alias","CDATA",((WLField)userObject).getValue());
      atts.addAttribute("","","f_index","CDATA",Integer.toString(((WLField)userObject).getTabIndex()));
      atts.addAttribute("","","f_fk_type","CDATA",Integer.toString(((WLField)userObject).getFkType()));
      formHandler.startElement("","","FIELD",atts);
      formHandler.endElement("","","FIELD");
    }
  }

  /**
   * An empty string returns null rather than an empty map. A null argument throws
   * NullPointerException from equals.
   */
  public Map<String,WLField> build(String xml) throws ParserConfigurationException,IOException,SAXException{
    Map <String,WLField>result = null;
    if(!xml.equals("")){
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      //no external entities or DTDs are resolved
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder dbBuilder = dbFactory.newDocumentBuilder();
      Document d = dbBuilder.parse(new InputSource(new StringReader(xml)));
      result = buildForm(d.getDocumentElement());
    }
    return(result);
  }

  /**
   * Only element children of the document root are visited, so text and whitespace between them
   * are ignored. Fields from all of them go into one shared map.
   */
  private Map<String,WLField> buildForm(Node node){
    Map <String,WLField>result = new HashMap<String,WLField>();
    NodeList nl = node.getChildNodes();

    for (int i = 0; i < nl.getLength(); i++) {
      Node n = nl.item(i);
      if(n.getNodeType() == Node.ELEMENT_NODE)
        buildElement(node.getChildNodes().item(i),result);
    }

    return(result);
  }

  /**
   * The name is compared in lower case, so "Pages" and "PAGES" both count as a tab container. Any
   * other element that has children and a tabIndex attribute becomes a type 0 WLField. The key is
   * the first child's node value: the text when that child is a text node, and null when it is an
   * element. A later element with the same key replaces the earlier one.
   */
  private void buildElement(Node node,Map<String,WLField>m){

    String nodeName = node.getNodeName().toLowerCase();

    if("pages".equals(nodeName))//JTabbedPane
      buildPages(node,m);
    else
      if(node.getChildNodes().getLength() > 0){//Компоненты, но не Container
        Node fname = node.getAttributes().getNamedItem("tabIndex");
        if(fname != null){
          WLField f = new WLField(0);
          // A non-numeric tabIndex throws NumberFormatException, which passes out of build
          // uncaught.
          f.setTabIndex(Integer.parseInt(fname.getNodeValue()));
          // An fk type of 1 marks a combobox; other components keep the fk type WLField(0) was
          // constructed with.
          if("combobox".equals(nodeName))//ComboBox
            f.setFkType(1);
          m.put(node.getChildNodes().item(0).getNodeValue(),f);
        }
      }
  }

  /**
   * Each element child of pages is taken as a page, and each element child of a page goes through
   * buildElement, so nested pages elements recurse again.
   */
  private void buildPages(Node node,Map<String,WLField>m){
    NodeList nl = node.getChildNodes();

    for (int i = 0; i < nl.getLength(); i++) {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        NodeList inl = nl.item(i).getChildNodes();
        for(int j = 0;j < inl.getLength();j++){
          Node in = inl.item(j);
          if(in.getNodeType() == Node.ELEMENT_NODE)
            buildElement(inl.item(j),m);
        }
      }
    }
  }
}
