/*
 * Tracks where the walk currently is by keeping one stack of integer IDs for each of five kinds of
 * node: every node, queries, query parts, elements and conditionals. Each In method here calls the
 * base hook, pushes the ID of the entered node and returns the base result; each matching Out
 * method checks that the leaving node's ID equals the top of its stack and only then pops it.
 * Subclasses read the current context through the protected getters, and any override of these In
 * or Out methods must call super so that pushes and pops stay paired.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditional;
import com.galsavex.wc.sqlmodel.errors.SQLModelErrors;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.partquerys.SQLPartQuery;
import com.galsavex.wc.util.WCStack;

public class BaseStateSTW extends BaseSTW {
  /**
   * Each stack holds Integer IDs; its top is the ID of the innermost open node of that kind, or -1
   * when none is open.
   */
  private WCStack statusNode;
  private WCStack statusQuery;
  private WCStack statusElement;
  private WCStack statusConditional;
  private WCStack statusPart;


  /**
   * Конструктор
   */
  public BaseStateSTW() {
    statusNode = new WCStack();
    statusQuery = new WCStack();
    statusElement = new WCStack();
    statusConditional = new WCStack();
    statusPart = new WCStack();

    // Первым должно стоит -1, чтобы можно было посмотреть что в стеке нет текущего узла
    statusNode.push(new Integer( -1));
    statusQuery.push(new Integer( -1));
    statusElement.push(new Integer( -1));
    statusConditional.push(new Integer( -1));
    statusPart.push(new Integer( -1));
  }



  /*
   * Возвращает состоение стека
   */
  protected int getNodeStatus() {
    // Only peeks, so the stack is unchanged, and the -1 sentinel keeps it from being empty while
    // In and Out calls stay balanced. For example, after entering a query with ID q and then an
    // element inside it, getQueryStatus returns q and getElementStatus returns the element's ID.
    return ( ( Integer) statusNode.peek()).intValue();
  }


  protected int getQueryStatus() {
    return ( ( Integer) statusQuery.peek()).intValue();
  }


  protected int getElementStatus() {
    return ( ( Integer) statusElement.peek()).intValue();
  }


  protected int getConditionalStatus() {
    return ( ( Integer) statusConditional.peek()).intValue();
  }


  protected int getPartStatus() {
    return ( ( Integer) statusPart.peek()).intValue();
  }


  ///
  //IN
  ///
  public boolean InSQLNode(SQLNode node) throws STWException {
    boolean result = super.InSQLNode(node);
    // The push comes after the base hook, so a subclass override that calls super sees the
    // parent's ID before that call and this node's ID after it.
    statusNode.push(new Integer(node.GetNodeID()));
    return result;
  }




  /**
   *
   * @param query SQLPartQuery
   * @return boolean
   */
  public boolean InSQLPartQuery(SQLPartQuery query) throws STWException {
    boolean result = super.InSQLPartQuery(query);
    statusPart.push(new Integer(query.getPartID()));
    return result;
  }


  /**
   *
   * @param element SQLElement
   * @return boolean
   */
  public boolean InSQLElement(SQLElement element) throws STWException {
    boolean result = super.InSQLElement(element);
    statusElement.push(new Integer(element.GetElementID()));
    return result;
  }


  /**
   *
   * @param query SQLQuery
   * @return boolean
   */
  public boolean InSQLQuery(SQLQuery query) throws STWException {
    boolean result = super.InSQLQuery(query);
    statusQuery.push(new Integer(query.GetQueryID()));
    return result;
  }


  /**
   *
   * @param conditional SQLConditional
   * @return boolean
   */
  public boolean InSQLConditional(SQLConditional conditional) throws STWException {
    boolean result = super.InSQLConditional(conditional);
    // Conditionals are stacked by their conditional type rather than an element ID, so
    // getConditionalStatus tells which kind of condition encloses the current point.
    statusConditional.push(new Integer(conditional.GetTypeOfConditional()));
    return result;
  }


  ///
  //OUT
  ///
  public boolean OutSQLNode(SQLNode node) throws STWException {
    boolean result = super.OutSQLNode(node);

    // A mismatch means an Out arrived for a node other than the innermost open one; the exception
    // reports the expected top ID and the node, and the stack is left unpopped.
    if (node.GetNodeID()!=getNodeStatus()) {
      throw new STWException(SQLModelErrors.STW_STATUS_ERROR,
                             "pop nodeID = "+String.valueOf(getNodeStatus())+", node =  "+node.toString());
    }
    statusNode.pop();
    return result;
  }


  /**
   *
   * @param query SQLPartQuery
   * @return boolean
   */
  public boolean OutSQLPartQuery(SQLPartQuery query) throws STWException {
    boolean result = super.OutSQLPartQuery(query);
    if (query.getPartID()!=getPartStatus()) {
      throw new STWException(SQLModelErrors.STW_STATUS_ERROR,
                             "pop partID = "+String.valueOf(getPartStatus())+", part =  "+query.toString());
    }
    statusPart.pop();
    return result;
  }


  /**
   *
   * @param element SQLElement
   * @return boolean
   */
  public boolean OutSQLElement(SQLElement element) throws STWException {
    boolean result = super.OutSQLElement(element);
    if (element.GetElementID()!=getElementStatus()) {
      throw new STWException(SQLModelErrors.STW_STATUS_ERROR,
                             "pop elementID = "+String.valueOf(getElementStatus())+", element =  "+element.toString());
    }
    statusElement.pop();
    return result;
  }


  /**
   *
   * @param query SQLQuery
   * @return boolean
   */
  public boolean OutSQLQuery(SQLQuery query) throws STWException {
    boolean result = super.OutSQLQuery(query);
    if (query.GetQueryID()!=getQueryStatus()) {
      throw new STWException(SQLModelErrors.STW_STATUS_ERROR,
                             "pop queryID = "+String.valueOf(getQueryStatus())+", query =  "+query.toString());
    }
    statusQuery.pop();
    return result;
  }


  /**
   *
   * @param conditional SQLConditional
   * @return boolean
   */
  public boolean OutSQLConditional(SQLConditional conditional) throws STWException {
    boolean result = super.OutSQLConditional(conditional);
    if (conditional.GetTypeOfConditional()!=getConditionalStatus()) {
      throw new STWException(SQLModelErrors.STW_STATUS_ERROR,
                             "pop conditionalType = "+String.valueOf(getConditionalStatus())+", conditional =  "+conditional.toString());
    }
    statusConditional.pop();
    return result;
  }

}
