/*
 * Interface for a table cell that belongs to a row list, measures its preferred width and height
 * with a Graphics2D, clears its content and yields its text.
 */
package com.galsavex.wc.report.element.table;

import com.galsavex.wc.report.element.Element;

import java.awt.Graphics2D;
import java.util.List;

public interface RTablePaneModel extends Element {

	void setRow(List<RTablePaneModel> row);

	List<RTablePaneModel> getRow();

	double getOptimalWidth(Graphics2D g, double startX);

	double getOptimalHeight(Graphics2D g, double startX);

	boolean processDelete();

	String getText();
}
