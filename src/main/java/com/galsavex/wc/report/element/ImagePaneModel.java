/*
 * Image pane of the report designer. Two static tables list the styles shown in the properties
 * dialog and the styles read from XML by attribute name. Printing decodes the stored image bytes
 * and scales them according to the resize mode. cloneForPrint hands out one cached copy until
 * unresolve drops it.
 */
package com.galsavex.wc.report.element;

import bsh.Interpreter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePaneModel extends AbstractPaneModel {

  private static final long serialVersionUID = -3594491946744797338L;
  private ImagePaneModel clon;
  /**
   * Shared by every image pane and returned as is by getDialogStyles, so a change made through the
   * returned list affects all instances.
   */
  private static final List<DialogStyle> rds = new ArrayList<DialogStyle>(13);
  /**
   * Maps an XML attribute name to its style. Only these eight styles are resolved by name through
   * this map.
   */
  private static final Map<String, Style> xmls = new HashMap<String, Style>(7);
  static {
    rds.add(new DialogStyle(Style.Name, false, true, true, false));
    rds.add(new DialogStyle(Style.Image, false, false, true, true));
    rds.add(new DialogStyle(Style.ImageResize, false, false, true, true));
    rds.add(new DialogStyle(Style.ImageScale, false, false, true, true));
    rds.add(new DialogStyle(Style.Visible, false, true, true, false));
    rds.add(new DialogStyle(Style.Printable, false, false, true, true));
    rds.add(new DialogStyle(Style.BorderColor, false, false, true, true));
    rds.add(new DialogStyle(Style.BorderWidth, false, false, true, true));
    rds.add(new DialogStyle(Style.CoordinateX, false, false, true, true));
    rds.add(new DialogStyle(Style.CoordinateY, false, false, true, true));
    rds.add(new DialogStyle(Style.Width, false, false, true, true));
    rds.add(new DialogStyle(Style.Height, false, false, true, true));
    rds.add(new DialogStyle(Style.PaneFixedBound, false, false, true, true));
    rds.add(new DialogStyle(Style.PaneLayer, false, false, true, true));

    xmls.put(Style.BorderColor.getXmlName(), Style.BorderColor);
    xmls.put(Style.BorderWidth.getXmlName(), Style.BorderWidth);
    xmls.put(Style.Visible.getXmlName(), Style.Visible);
    xmls.put(Style.Printable.getXmlName(), Style.Printable);
    xmls.put(Style.PaneFixedBound.getXmlName(), Style.PaneFixedBound);
    xmls.put(Style.PaneLayer.getXmlName(), Style.PaneLayer);
    xmls.put(Style.ImageResize.getXmlName(), Style.ImageResize);
    xmls.put(Style.ImageScale.getXmlName(), Style.ImageScale);
  }


  @Override
  public List<DialogStyle> getDialogStyles() {
    return rds;
  }

  @Override
  public Map<String, Style> getXMLStyles() {
    return xmls;
  }

  public Element cloneForPrint(Interpreter engine) throws ReportException {
    // The first call clones and caches the copy. Later calls return that same object until
    // unresolve clears it.
    if (clon == null) {
      try {
        clon = (ImagePaneModel) clone();
      } catch (CloneNotSupportedException e) {
        throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
      }
    }
    return clon;
  }

  /**
   * Draws the picture as the designer's image view does: at its own scale, fitted to the frame,
   * or fitted keeping its proportions. A picture that can't be decoded prints nothing.
   */
  @Override
  protected void printContent(java.awt.Graphics2D g, com.galsavex.wc.kernel.session.SessionInstanceInterface si) {
    byte[] bytes = (byte[]) getStyle(Style.Image);
    if (bytes == null)
      return;
    java.awt.image.BufferedImage image;
    try {
      // ImageIO.read returns null when no installed reader recognises the bytes, hence the null
      // check below. An IOException likewise leaves the pane blank.
      image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
    } catch (java.io.IOException e) {
      return;
    }
    if (image == null)
      return;
    java.awt.geom.AffineTransform transform = new java.awt.geom.AffineTransform();
    Object rs = getStyle(Style.ImageResize);
    // Scale mode uses one factor on both axes, e.g. ImageScale 0.5 draws a 200x100 image as
    // 100x50.
    if (rs.equals(Style.ImageResizeList.Scale)) {
      double sc = ((Double) getStyle(Style.ImageScale)).doubleValue();
      transform.scale(sc, sc);
    } else if (rs.equals(Style.ImageResizeList.Fit)) {
      // Fit mode stretches each axis separately, e.g. a 100x100 pane and a 200x50 image give
      // factors 0.5 and 2.
      transform.scale(getWidth() / image.getWidth(), getHeight() / image.getHeight());
    } else {
      // Any other mode takes the smaller factor to keep proportions: for the same 100x100 pane and
      // 200x50 image, min(0.5, 2) = 0.5 gives 100x25.
      double s = Math.min(getWidth() / image.getWidth(), getHeight() / image.getHeight());
      transform.scale(s, s);
    }
    // The transform holds only a scale, so the image starts at the origin of g's current
    // coordinates.
    g.drawRenderedImage(image, transform);
  }

  @Override
  public void unresolve(boolean recursive) {
    super.unresolve(recursive);
    clon = null;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    ImagePaneModel m = (ImagePaneModel) super.clone();
    // Without this reset, the copy's cloneForPrint would return the original's cached clone.
    m.clon = null;
    return m;
  }
}
