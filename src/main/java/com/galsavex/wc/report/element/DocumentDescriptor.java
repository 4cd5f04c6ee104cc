/*
 * Plain serializable record of who created and last edited a report document, when, and with which
 * software.
 */
package com.galsavex.wc.report.element;

import java.io.Serializable;
import java.util.Date;

public class DocumentDescriptor implements Cloneable, Serializable
{
  private static final long serialVersionUID = 7729465688399484746L;

  public String creator;
  public String editor;
  public Date creationDate;
  public Date editionDate;
  public String software;
}
