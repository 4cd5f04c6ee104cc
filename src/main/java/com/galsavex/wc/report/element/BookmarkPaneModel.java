/*
 * Holds a list of bookmarks, the size of a master pane and the index of the selected bookmark, on
 * top of the text pane behaviour it inherits. Two static tables are shared by every instance: one
 * lists the styles offered in the property dialog, and one maps XML attribute names to styles.
 * Construction sets a black border of width 0.85. clone gives the copy its own clone of each
 * bookmark. cloneForPrint throws UnsupportedOperationException, so any print pass that reaches
 * this model stops there.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import com.galsavex.wc.graphicmodel.Bookmark;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkPaneModel extends TextPaneModel
{
  private static final long serialVersionUID = 5192547800570460944L;

  public double masterPaneWidth;
  public double masterPaneHeight;

  public List<Bookmark> bookmarks;
  /**
   * Set to -1 by the three-argument constructor; the no-argument constructor leaves the int
   * default of 0.
   */
  public int selectedMark;

  /**
   * Each entry gives the style, then read-only in constructor and in report, then visible in
   * constructor and in report, in the order of the DialogStyle constructor; the list keeps
   * insertion order for the dialog.
   */
  private static final List<DialogStyle> tpds = new ArrayList<DialogStyle>(17);
  private static final Map<String, Style> xmls;

  static
  {
    // Name is visible in constructor mode but hidden and read-only in report mode; Visible and
    // PaneReadOnly follow the same pattern, while Resize is editable yet hidden in report.
    tpds.add(new DialogStyle(Style.Name, false, true, true, false));
    tpds.add(new DialogStyle(Style.TextData, false, false, true, true));
    tpds.add(new DialogStyle(Style.Visible, false, true, true, false));
    tpds.add(new DialogStyle(Style.Printable, false, false, true, true));

    tpds.add(new DialogStyle(Style.PaneReadOnly, false, true, true, false));
    tpds.add(new DialogStyle(Style.Resize, false, false, true, false));

    tpds.add(new DialogStyle(Style.BackgroundColor, false, false, true, true));
    tpds.add(new DialogStyle(Style.ForegroundColor, false, false, true, true));
    tpds.add(new DialogStyle(Style.BorderColor, false, false, true, true));
    tpds.add(new DialogStyle(Style.SelectionColor, false, false, true, true));
    tpds.add(new DialogStyle(Style.BorderWidth, false, false, true, true));

    tpds.add(new DialogStyle(Style.CoordinateX, false, false, true, true));
    tpds.add(new DialogStyle(Style.CoordinateY, false, false, true, true));
    tpds.add(new DialogStyle(Style.Width, false, false, true, true));
    tpds.add(new DialogStyle(Style.Height, false, false, true, true));
    tpds.add(new DialogStyle(Style.PaneFixedBound, false, false, true, true));
    tpds.add(new DialogStyle(Style.PaneLayer, false, false, true, true));

    // Name, TextData and the position and size styles from the dialog list get no XML entry here.
    xmls = new HashMap<String, Style>(11);

    xmls.put(Style.Visible.getXmlName(), Style.Visible);
    xmls.put(Style.Printable.getXmlName(), Style.Printable);
    xmls.put(Style.PaneReadOnly.getXmlName(), Style.PaneReadOnly);
    xmls.put(Style.Resize.getXmlName(), Style.Resize);

    xmls.put(Style.BorderColor.getXmlName(), Style.BorderColor);
    xmls.put(Style.BorderWidth.getXmlName(), Style.BorderWidth);
    xmls.put(Style.BackgroundColor.getXmlName(), Style.BackgroundColor);
    xmls.put(Style.ForegroundColor.getXmlName(), Style.ForegroundColor);
    xmls.put(Style.SelectionColor.getXmlName(), Style.SelectionColor);

    xmls.put(Style.PaneFixedBound.getXmlName(), Style.PaneFixedBound);
    xmls.put(Style.PaneLayer.getXmlName(), Style.PaneLayer);
  }

  public BookmarkPaneModel()
  {
    setStyle(Style.BorderColor, Color.BLACK);
    setStyle(Style.BorderWidth, new Double(0.85d));
  }

  public BookmarkPaneModel(double masterPaneWidth, double masterPaneHeight, List<Bookmark> bookmarks)
  {
    this();
    this.masterPaneWidth = masterPaneWidth;
    this.masterPaneHeight = masterPaneHeight;
    this.bookmarks = bookmarks;
    selectedMark = -1;
  }

  public List<DialogStyle> getDialogStyles()
  {
    return tpds;
  }

  public Map<String, Style> getXMLStyles()
  {
    return xmls;
  }

  @Override
  public Element cloneForPrint(Interpreter interpreter) throws ReportException
  {
    throw new UnsupportedOperationException("cloneForPrint not allowed");
  }

  /**
   * super.clone gives a shallow copy, so the list is rebuilt with a clone of every Bookmark and
   * edits to the copy leave the source's marks alone; a null list stays null in the copy.
   */
  public Object clone() throws CloneNotSupportedException
  {
    BookmarkPaneModel tpm = (BookmarkPaneModel) super.clone();

    if (bookmarks != null)
    {
      tpm.bookmarks = new ArrayList<Bookmark>(bookmarks.size());

      for (int i = 0; i < bookmarks.size(); i++)
      {
        Bookmark mark = bookmarks.get(i);
        tpm.bookmarks.add((Bookmark) mark.clone());
      }
    }

    return tpm;
  }

  public String toString()
  {
    // Prints -1 for a null list, to tell it apart from an empty list.
    return "BookmarkPaneModel: bookmarks.size=" + (bookmarks == null ? -1 : bookmarks.size());
  }
}
