package com.galsavex.wc.report;

import com.galsavex.wc.report.element.RectangleModel;

/**
 * Вьюшка для элемента прямоугольника
 * @see com.galsavex.wc.report.element.RectangleModel
 */
public class RRectangle extends RPane {
  /**
   * View for a rectangle element; all behaviour comes from RPane.
   */
  public RRectangle(RectangleModel _model) {
    super(_model);
  }
}
