/*
 * Contract for walkers that rewrite a node: setModify and setReplaceNode record the change,
 * isModify and replaceNode report it, and finishReplaceNode ends the transformation.
 */
package com.galsavex.wc.sqlmodel.util.STW;

import com.galsavex.wc.sqlmodel.SQLNode;
import com.galsavex.wc.sqlmodel.errors.STWException;

public interface ModifySTW {

  public void setModify(boolean modify);
  public void setReplaceNode(SQLNode nd);
  public boolean isModify() throws STWException;
  public SQLNode replaceNode() throws STWException;
  public void finishReplaceNode() throws STWException ;


}
