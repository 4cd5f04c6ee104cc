/*
 * Models a report grouping: a group expression string, a sort direction and optional header and
 * footer sections, which are kept in the inherited child list while set. The one-argument setters
 * swap a section in or out of that list. The no-argument setters bring back the last replaced
 * section or create an empty one.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

public class GroupModel extends AbstractElement {

  private static final long serialVersionUID = 4647338480589843866L;
  private String groupValue;
  private boolean orderAsc = true;
  private SectionModel groupHeader;
  private SectionModel groupFooter;
  private SectionModel saveGH;
  private SectionModel saveGF;

  public String getGroupValue() {
    return groupValue;
  }

  public void setGroupValue(String groupValue) {
    this.groupValue = groupValue;
  }

  public boolean isOrderAsc() {
    return orderAsc;
  }

  public void setOrderAsc(boolean orderAsc) {
    this.orderAsc = orderAsc;
  }

  public SectionModel getGroupHeader() {
    return groupHeader;
  }

  public void setGroupHeader(SectionModel groupHeader) {
    // The outgoing header is saved before it is removed, so passing null hides the header without
    // losing it; a later setGroupHeader() can restore it.
    saveGH = this.groupHeader;
    if (this.groupHeader != null) {
      super.removeElement(this.groupHeader);
    }
    this.groupHeader = groupHeader;
    if (this.groupHeader != null) {
      super.addElement(this.groupHeader);
    }
  }

  public void setGroupHeader() {
    if (groupHeader != null) {
      super.removeElement(groupHeader);
    }
    // Example: with header H, setGroupHeader(null) leaves saveGH = H, and setGroupHeader() re-adds
    // H instead of a fresh SectionModel. saveGH is not cleared here, so it can be restored again
    // later.
    groupHeader = saveGH != null ? saveGH : new SectionModel();
    super.addElement(groupHeader);
  }

  public boolean hasGroupHeader() {
    return groupHeader != null;
  }

  public SectionModel getGroupFooter() {
    return groupFooter;
  }

  public void setGroupFooter(SectionModel groupFooter) {
    // Same save-then-swap scheme as the header: the replaced footer stays in saveGF for
    // setGroupFooter().
    saveGF = this.groupFooter;
    if (this.groupFooter != null) {
      super.removeElement(this.groupFooter);
    }
    this.groupFooter = groupFooter;
    if (this.groupFooter != null) {
      super.addElement(this.groupFooter);
    }
  }

  public void setGroupFooter() {
    if (groupFooter != null) {
      super.removeElement(groupFooter);
    }
    groupFooter = saveGF != null ? saveGF : new SectionModel();
    super.addElement(groupFooter);
  }

  public boolean hasGroupFooter() {
    return groupFooter != null;
  }

  @Override
  public String toString() {
    return "GroupModel: groupValue=" + groupValue +
      (hasGroupHeader() ? ", hasGroupHeader" : "") + (hasGroupFooter() ? ", hasGroupFooter" : "");
  }

  /**
   * Group models can't be copied: both cloneForPrint and clone always throw.
   */
  public Element cloneForPrint(Interpreter engine) throws ReportException {
    throw new UnsupportedOperationException("cloneForPrint in ReportModel not implemented");
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException("clone() in ReportModel not implemented");
  }
}
