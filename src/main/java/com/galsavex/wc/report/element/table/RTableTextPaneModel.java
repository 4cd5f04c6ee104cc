/*
 * A text-pane table cell that measures itself by laying its content out with paint.
 * getOptimalWidth paints at a trial width and returns the widest paragraph, while getOptimalHeight
 * returns paint's result at the current width. The style tables are static, so every instance
 * shares them. The row list is supplied by the caller and is transient, so default Java
 * serialization skips it.
 */
package com.galsavex.wc.report.element.table;

import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.TextPaneModel;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTableTextPaneModel extends TextPaneModel implements
		RTablePaneModel {

	/**
	 * getDialogStyles returns this same mutable list, so a change made through one cell affects
	 * every cell.
	 */
	private static final List<DialogStyle> tpds = new ArrayList<DialogStyle>(10);
	private static final Map<String, Style> xmls;

	static {
		tpds.add(new DialogStyle(Style.Name, false, true, true, false));
		tpds.add(new DialogStyle(Style.TextData, false, false, true, true));
		tpds.add(new DialogStyle(Style.Visible, false, true, true, false));
		tpds.add(new DialogStyle(Style.Printable, false, false, true, true));
		tpds.add(new DialogStyle(Style.PaneReadOnly, false, true, true, false));
		tpds.add(new DialogStyle(Style.Resize, false, false, true, false));

		tpds.add(new DialogStyle(Style.BackgroundColor, false, false, true, true));
		tpds.add(new DialogStyle(Style.ForegroundColor, false, false, true, true));

		tpds.add(new DialogStyle(Style.BorderColor, false, false, true, true));
		tpds.add(new DialogStyle(Style.BorderWidth, false, false, true, true));

		// The capacity of 9 matches the nine entries; PaneFixedBound appears only here, while Name
		// and TextData appear only in the dialog list.
		xmls = new HashMap<String, Style>(9);
		xmls.put(Style.Visible.getXmlName(), Style.Visible);
		xmls.put(Style.Printable.getXmlName(), Style.Printable);
		xmls.put(Style.PaneReadOnly.getXmlName(), Style.PaneReadOnly);
		xmls.put(Style.Resize.getXmlName(), Style.Resize);
		xmls.put(Style.BorderColor.getXmlName(), Style.BorderColor);
		xmls.put(Style.BorderWidth.getXmlName(), Style.BorderWidth);
		xmls.put(Style.BackgroundColor.getXmlName(), Style.BackgroundColor);
		xmls.put(Style.ForegroundColor.getXmlName(), Style.ForegroundColor);
		xmls.put(Style.PaneFixedBound.getXmlName(), Style.PaneFixedBound);
	}

	@Override
	public List<DialogStyle> getDialogStyles() {
		return tpds;
	}

	@Override
	public Map<String, Style> getXMLStyles() {
		return xmls;
	}

	private transient List<RTablePaneModel> row;

	public void setRow(List<RTablePaneModel> row) {
		this.row = row;
	}

	public List<RTablePaneModel> getRow() {
		return row;
	}

	@Override
	public double getOptimalWidth(Graphics2D g, double newWidth) {
		double originalWidth = getWidth();
		// The trial width is set only for the paint call and the original is restored right after;
		// the child positions read below come from that layout.
		setWidth(newWidth);

		paint(g, false, true);
		setWidth(originalWidth);

		double maxWidth = 0;
		for (int i = 0; i < this.getElementCount(); ++i) {
			Element element = getElement(i);

			// Example: children at x=10 (width 30) and x=45 (width 20) span 65-10=55; indents of 2
			// and 3 make 60. A childless paragraph leaves minLeft at MAX_VALUE, so its width is
			// hugely negative and never wins.
			double maxRight = 0;
			double minLeft = Double.MAX_VALUE;

			for (int j = 0; j < element.getElementCount(); ++j) {
				Element child = element.getElement(j);

				if (child.getX() < minLeft) {
					minLeft = child.getX();
				}
				if (child.getX() + child.getWidth() > maxRight) {
					maxRight = child.getX() + child.getWidth();
				}
			}

			double paraWidth = maxRight - minLeft
					+ (Double) element
							.getStyle(Style.ParaIndentLeft)
					+ (Double) element
							.getStyle(Style.ParaIndentRight);
			if (paraWidth > maxWidth) {
				maxWidth = paraWidth;
			}
		}
		return maxWidth;
	}

	@Override
	public double getOptimalHeight(Graphics2D g, double newWidth) {
		// newWidth is ignored, so the layout uses the cell's current width.
		return paint(g, false, true);
	}

	@Override
	public boolean processDelete() {
		// Returns false with nothing changed when there is only one element and it has no
		// children.
		if (this.getElementCount() == 1
				&& this.getElement(0).getElementCount() == 0) {
			return false;
		} else {
			this.setText("");
			return true;
		}
	}

	@Override
	public String getText() {
		return this.getText(" ", null);
	}
}
