/*
 * A report section that holds panes, fits its own height to their content and builds a print copy
 * by running its OnFormat and OnPostFormat scripts in a bsh Interpreter. setFactsInterval stores
 * the fact range the scripts see and drops any cached print copy through unresolve. cloneForPrint
 * then rebuilds that copy lazily through resolve. recalculateHeight resizes text panes, subreports
 * and tables, restacks the panes vertically and moves each subreport's contents into this section.
 * Pasting turns clipboard data into panes that are queued with the pane selection manager.
 */
package com.galsavex.wc.report.element;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.util.Log;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SectionModel extends AbstractElement {

	private static final long serialVersionUID = 7810034432693350725L;

	/**
	 * Styles returned by getDialogStyles, in insertion order; the boolean flags are interpreted by
	 * DialogStyle. The same static list is returned to every caller, so changing it affects all
	 * sections.
	 */
	private static final List<DialogStyle> dialogStyles = new ArrayList<DialogStyle>(
			7);

	static {
		dialogStyles.add(new DialogStyle(Style.Height, false, true, true,
				false));
		dialogStyles.add(new DialogStyle(Style.KeepTogether, false, true,
				true, false));
		dialogStyles.add(new DialogStyle(Style.ForcePageBreak, false, true,
				true, false));
		dialogStyles.add(new DialogStyle(Style.ResizeSection, false, true,
				true, false));
		dialogStyles.add(new DialogStyle(Style.Visible, false, true, true,
				false));
		dialogStyles.add(new DialogStyle(Style.OnFormat, false, true, true,
				false));
		dialogStyles.add(new DialogStyle(Style.OnPostFormat, false, true,
				true, false));
	}

	@Override
	public List<DialogStyle> getDialogStyles() {
		return dialogStyles;
	}

	/**
	 * Maps XML attribute names to the styles read for a section; unlike the dialog list, Height is
	 * not included.
	 */
	private static final Map<String, Style> xmlStyles = new HashMap<String, Style>(
			6);

	static {
		xmlStyles.put(Style.KeepTogether.getXmlName(), Style.KeepTogether);
		xmlStyles.put(Style.ForcePageBreak.getXmlName(),
				Style.ForcePageBreak);
		xmlStyles.put(Style.ResizeSection.getXmlName(), Style.ResizeSection);
		xmlStyles.put(Style.Visible.getXmlName(), Style.Visible);
		xmlStyles.put(Style.OnFormat.getXmlName(), Style.OnFormat);
		xmlStyles.put(Style.OnPostFormat.getXmlName(), Style.OnPostFormat);
	}

	@Override
	public Map<String, Style> getXMLStyles() {
		return xmlStyles;
	}

	/**
	 * The fact range and current fact are written only by setFactsInterval and are passed to the
	 * pushFactsInterval script call in resolve.
	 */
	private int factsBegin;
	private int factsEnd;
	private int currentFact;

	/**
	 * Storing a new interval clears printClone through unresolve, so the next cloneForPrint reruns
	 * the scripts with the new numbers.
	 */
	public void setFactsInterval(int begin, int end, int current,
			boolean deep) {
		factsBegin = begin;
		factsEnd = end;
		currentFact = current;
		unresolve(deep);
	}

	public int getFactsBegin() {
		return factsBegin;
	}

	public int getFactsEnd() {
		return factsEnd;
	}

	public int getCurrentFactNumber() {
		return currentFact;
	}

	/**
	 * The height is clamped so no child hangs below the bottom: with children ending at 40, a
	 * request of 30 gives 40. An undo step is recorded only when the rectangle actually changed
	 * and an undo manager exists.
	 */
	public void setHeight(double height) {
		double lowestY = getLowestY();
		if (height < lowestY) {
			height = lowestY;
		}
		Rectangle2D.Double before = (Rectangle2D.Double) getRect().clone();
		super.setHeight(height);
		Rectangle2D.Double after = (Rectangle2D.Double) getRect().clone();
		if (!after.equals(before) && getUndoManager() != null) {
			getUndoManager().addOp(
					new UndoOp(this, UndoOp.Code.ElementRectChanged, before, after));
		}
	}

	/**
	 * Sorts the panes, fits each resizable pane to its content, then moves every pane down by as
	 * much as the panes above it grew while keeping the original gaps. It then sets the section
	 * height and flattens visible subreports into this section. When removePageBreaks is true it
	 * also drops page breaks.
	 */
	public void recalculateHeight(Graphics2D g, boolean removePageBreaks) {
		sortElements();
		// SectionResizeFix stays true for the whole recalculation and is reset just before the
		// final sort.
		setStyle(Style.SectionResizeFix, Boolean.TRUE);
		// Ends up as the smallest distance from any pane's bottom to the section bottom, and is
		// kept as the bottom margin.
		double minGap = Double.MAX_VALUE;
		Element[] elements = new Element[getElementCount()];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = getElement(i);
		}
		// Collect the elements above each element and the smallest gap to them
		ArrayList[] aboveList = new ArrayList[elements.length];
		double[] gaps = new double[elements.length];
		// Only earlier panes in sorted order are checked. A pane counts as above when its bottom
		// is at or over this pane's top: one at y=10, h=20 ends at 30, so a pane at y=35 gets gap
		// 5.
		for (int i = 0; i < elements.length; i++) {
			aboveList[i] = new ArrayList();
			gaps[i] = Double.MAX_VALUE;
			for (int c = 0; c < i; c++) {
				Element above = elements[c];
				if (above.getY() + above.getHeight() <= elements[i].getY()) {
					aboveList[i].add(above);
					double gap = elements[i].getY()
							- (above.getY() + above.getHeight());
					if (gap < gaps[i]) {
						gaps[i] = gap;
					}
				}
			}
			// A pane with nothing above it gets gap 0, and its Y is left unchanged in the
			// positioning pass.
			if (gaps[i] == Double.MAX_VALUE) {
				gaps[i] = 0;
			}
			double distBot = getHeight()
					- (elements[i].getY() + elements[i].getHeight());
			if (distBot < minGap) {
				minGap = distBot;
			}
		}
		// With no panes the bottom margin becomes 0.
		if (minGap == Double.MAX_VALUE) {
			minGap = 0;
		}
		// Fix heights
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].getStyle(Style.Visible).equals(Boolean.FALSE)) {
				continue;
			}
			if (elements[i] instanceof TextPaneModel) {
				TextPaneModel textPane = (TextPaneModel) elements[i];
				// A text pane whose single child has no children of its own is left at its current
				// height.
				if (textPane.getElementCount() == 1
						&& textPane.getElement(0).getElementCount() == 0) {
					continue;
				}
				Object style = textPane.getStyle(Style.Resize);
				if (style.equals(Style.ResizeList.None)) {
					continue;
				}
				// The value returned by paint is taken as the height the text needs.
				double height = textPane.paint(g, false, true);
				if (height != textPane.getHeight()) {
					// Collapse only shrinks, Expand only grows and Both does either: a pane of
					// height 50 needing 30 stays at 50 under Expand.
					if ((style.equals(Style.ResizeList.Collapse) || style
							.equals(Style.ResizeList.Both))
							&& textPane.getHeight() > height
							|| (style.equals(Style.ResizeList.Expand) || style
									.equals(Style.ResizeList.Both))
							&& textPane.getHeight() < height) {
						textPane.setHeight(height);
					}
				}
			} else if (elements[i] instanceof SubReportModel) {
				SubReportModel subReport = (SubReportModel) elements[i];
				Object style = subReport.getStyle(Style.Resize);
				double usedSpace = 0;
				// Each inner section is recalculated first, without removing page breaks, and the
				// sum of their heights is the subreport's content height.
				for (int s = 0; s < subReport.getElementCount(); s++) {
					SectionModel sec = (SectionModel) subReport.getElement(s);
					sec.recalculateHeight(g, false);
					usedSpace += sec.getHeight();
				}
				if ((style.equals(Style.ResizeList.Collapse) 
						|| style.equals(Style.ResizeList.Both))
						&& subReport.getHeight() > usedSpace 
						|| (style.equals(Style.ResizeList.Expand) 
								|| style.equals(Style.ResizeList.Both))
						&& subReport.getHeight() < usedSpace) {
					subReport.setHeight(usedSpace);
				}
			} else if (elements[i] instanceof RTableModel) {
				RTableModel table = (RTableModel) elements[i];
				for (int r = 0; r < table.getRowCount(); r++) {
					double height = 0;
					Style.ResizeList elemStyle = Style.ResizeList.None;
					// Cell styles in a row merge: Expand plus Collapse becomes Both. Cells set to
					// None are skipped and add nothing to the row height, which is the tallest
					// remaining cell.
					for (int c = 0; c < table.getColumnCount(); c++) {
						Element e = table.getCell(c, r);
						if (e instanceof TextPaneModel) {
							Object style = e.getStyle(Style.Resize);
							if (style.equals(Style.ResizeList.Both)) {
								elemStyle = Style.ResizeList.Both;
							} else if (style.equals(Style.ResizeList.Expand)) {
								if (elemStyle.equals(Style.ResizeList.Collapse)
										|| elemStyle.equals(Style.ResizeList.Both)) {
									elemStyle = Style.ResizeList.Both;
								} else {
									elemStyle = Style.ResizeList.Expand;
								}
							} else if (style.equals(Style.ResizeList.Collapse)) {
								if (elemStyle.equals(Style.ResizeList.Expand)
										|| elemStyle.equals(Style.ResizeList.Both)) {
									elemStyle = Style.ResizeList.Both;
								} else {
									elemStyle = Style.ResizeList.Collapse;
								}
							} else if (style.equals(Style.ResizeList.None)) {
								continue;
							}
							TextPaneModel textPane = (TextPaneModel) e;
							double eHeight = textPane
									.paint(g, false, true);
							if (eHeight > height) {
								height = eHeight;
							}
						}
					}
					if ((elemStyle.equals(Style.ResizeList.Collapse) || elemStyle
							.equals(Style.ResizeList.Both))
							&& table.getRowHeight(r) > height
							|| (elemStyle.equals(Style.ResizeList.Expand) || elemStyle
									.equals(Style.ResizeList.Both))
							&& table.getRowHeight(r) < height) {
						table.setRowHeight(r, height);
					}
				}
				Object style = table.getStyle(Style.Resize);
				if (!style.equals(Style.ResizeList.None)) {
					// The position after the last row is the table's content height.
					double height = table.getRowPosition(table.getRowCount());
					if ((style.equals(Style.ResizeList.Collapse) || style
							.equals(Style.ResizeList.Both))
							&& table.getHeight() > height
							|| (style.equals(Style.ResizeList.Expand) || style
									.equals(Style.ResizeList.Both))
							&& table.getHeight() < height) {
						table.setHeight(height);
					}
				}
			}
		}
		// Set Y
		double maxH = 0;
		// Panes are handled in sorted order, so panes above were already moved. Each pane goes to
		// the lowest bottom among them plus its original gap: if a pane above grew to end at 50
		// and the gap was 5, this pane moves to y=55.
		for (int i = 0; i < elements.length; i++) {
			if (aboveList[i].size() != 0) {
				double minY = 0;
				for (int a = 0; a < aboveList[i].size(); a++) {
					Element e = (Element) aboveList[i].get(a);
					if (minY < (e.getY() + e.getHeight())) {
						minY = (e.getY() + e.getHeight());
					}
				}
				elements[i].setY(minY + gaps[i]);
			}
			if (maxH < (elements[i].getY() + elements[i].getHeight())) {
				maxH = (elements[i].getY() + elements[i].getHeight());
			}
		}
		// New height is the lowest pane bottom plus the original bottom margin; setHeight clamps
		// it and records undo.
		setHeight(maxH + minGap);
		// Expand subReports
		int topLayer = ((Integer) Style.PaneLayer
				.getConstraint(Style.Constraint.IntegerMaximum)).intValue();
		for (int i = 0; i < elements.length; i++) {
			if (!(elements[i] instanceof SubReportModel)
					|| elements[i].getStyle(Style.Visible).equals(Boolean.FALSE)) {
				continue;
			}
			SubReportModel subRep = (SubReportModel) elements[i];
			int layerBase = ((Integer) subRep.getStyle(Style.PaneLayer))
					.intValue();
			double secY = 0;
			for (int c = 0; c < subRep.getElementCount(); c++) {
				SectionModel sec = (SectionModel) subRep.getElement(c);
				// Always takes element 0 because removeElementTemp shifts the rest down. Panes
				// whose top lies below the subreport's height stay behind in the inner section.
				while (sec.getElementCount() > 0) {
					if ((sec.getElement(0).getY() + secY) > subRep
							.getHeight()) {
						break;
					}
					Element elem = sec.removeElementTemp(0);
					double endY = elem.getY() + elem.getHeight() + secY;
					double h;
					// A pane crossing the subreport bottom is clipped: with height 100, secY 80
					// and a pane at y=10, h=30, endY is 120, so the height becomes 10.
					if (endY > subRep.getHeight()) {
						h = elem.getHeight()
								- (endY - subRep.getHeight());
					} else {
						h = elem.getHeight();
					}
					addElement(elem);
					// The pane is offset by the subreport position plus the heights of the inner
					// sections before it.
					elem.setRect(elem.getX() + subRep.getX(), elem.getY()
							+ secY + subRep.getY(), elem.getWidth(), h);
					// The subreport's layer is added to the pane's own layer, so moved panes keep
					// their order relative to each other.
					int layer = ((Integer) elem.getStyle(Style.PaneLayer))
							.intValue() + layerBase;
					if (layer > topLayer) {
						layer = topLayer;
					}
					elem.setStyle(Style.PaneLayer, new Integer(layer));
				}
				// Inner sections stack one after another; once their total height passes the
				// subreport height, later sections are not moved.
				secY += sec.getHeight();
				if (secY > subRep.getHeight()) {
					break;
				}
			}
			// The subreport is removed once its contents live in this section. The loop walks the
			// array captured earlier, so the panes added here are not visited.
			removeElement(subRep);
		}
		if (removePageBreaks) {
			for (int i = 0; i < getElementCount(); i++) {
				if (getElement(i) instanceof PageBreakModel) {
					removeElement(i);
					// Steps back so the element that shifted into the removed slot is checked too.
					i--;
				}
			}
		}
		setStyle(Style.SectionResizeFix, Boolean.FALSE);
		// Sorted again because panes were moved and added.
		sortElements();
	}

	/**
	 * The largest bottom edge among the direct children, or 0 when there are none.
	 */
	public double getLowestY() {
		double lowY = 0;
		for (int i = 0, imax = getElementCount(); i < imax; i++) {
			double elementBot = getElement(i).getY()
					+ getElement(i).getHeight();
			if (elementBot > lowY) {
				lowY = elementBot;
			}
		}
		return lowY;
	}

	/**
	 * Cached print copy built by resolve. It is cleared by unresolve and is not shared with
	 * clones.
	 */
	private SectionModel printClone;

	/**
	 * Copies this section, then runs OnFormat with currentObject bound to the copy, clones the
	 * children into the copy and runs OnPostFormat the same way. Each script runs between
	 * pushFactsInterval and popFactsInterval calls.
	 */
	private void resolve(Interpreter interpreter) throws ReportException {
		try {
			printClone = (SectionModel) this.clone();
		} catch (CloneNotSupportedException e) {
			throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
		}
		String onFormat = (String) getStyle(Style.OnFormat);
		// holds the script result or the error it raised
		Object formatResult = null;
		if (onFormat != null && onFormat.trim().length() > 0) {
			try {
				// If the push fails, the error becomes the result and the script is skipped, but
				// the pop in finally still runs.
				interpreter.eval("pushFactsInterval(" + getFactsBegin()
						+ ',' + getFactsEnd() + ',' + getCurrentFactNumber()
						+ ");");
			} catch (EvalError e) {
				formatResult = e;
				e.printStackTrace();
			}
			Object currentObject = null;
			// The previous currentObject is saved and restored in finally; if reading it fails,
			// null is restored instead.
			try {
				currentObject = interpreter.get("currentObject");
			} catch (EvalError e) {
			}
			try {
				interpreter.set("currentObject", printClone);
				if (formatResult == null) {
					formatResult = interpreter.eval(onFormat);
				}
			} catch (EvalError e) {
				// Only a ProcedureException with the ABORT code stops printing, as PRINT_ABORT.
				// Every other failure is stored as the script result.
				if (e instanceof TargetError
						&& ((TargetError) e).getTarget() instanceof ProcedureException) {
					ProcedureException proce = (ProcedureException) ((TargetError) e)
							.getTarget();
					if (proce.getErrorCode() == ProcedureErrors.ABORT) {
						throw new ReportException(
								ReportErrors.PRINT_ABORT, proce
										.getDetailMessage(), proce);
					}
				}
				formatResult = e;
				e.printStackTrace();
			} catch (Throwable e) {
				formatResult = e;
				e.printStackTrace();
			} finally {
				try {
					interpreter.set("currentObject", currentObject);
				} catch (EvalError e) {
					e.printStackTrace();
				}
				try {
					interpreter.eval("popFactsInterval();");
				} catch (EvalError e) {
					e.printStackTrace();
				}
			}
		}
		// Children are copied after OnFormat has run on the copy and before OnPostFormat.
		cloneChildren(printClone, interpreter);
		String onPostFormat = (String) getStyle(Style.OnPostFormat);
		Object postFormatResult = null;
		if (onPostFormat != null && onPostFormat.trim().length() > 0) {
			try {
				interpreter.eval("pushFactsInterval(" + getFactsBegin()
						+ ',' + getFactsEnd() + ',' + getCurrentFactNumber()
						+ ");");
			} catch (EvalError e) {
				// A failed push skips OnPostFormat just as it skips OnFormat.
				postFormatResult = e;
				e.printStackTrace();
			}
			Object currentObject = null;
			try {
				currentObject = interpreter.get("currentObject");
			} catch (EvalError e) {
			}
			try {
				interpreter.set("currentObject", printClone);
				if (postFormatResult == null) {
					postFormatResult = interpreter.eval(onPostFormat);
				}
			} catch (EvalError e) {
				// Same abort rule as for OnFormat.
				if (e instanceof TargetError
						&& ((TargetError) e).getTarget() instanceof ProcedureException) {
					ProcedureException proce = (ProcedureException) ((TargetError) e)
							.getTarget();
					if (proce.getErrorCode() == ProcedureErrors.ABORT) {
						throw new ReportException(
								ReportErrors.PRINT_ABORT, proce
										.getDetailMessage(), proce);
					}
				}
				postFormatResult = e;
				e.printStackTrace();
			} catch (Throwable e) {
				postFormatResult = e;
				e.printStackTrace();
			} finally {
				try {
					interpreter.set("currentObject", currentObject);
				} catch (EvalError e) {
					e.printStackTrace();
				}
				try {
					interpreter.eval("popFactsInterval();");
				} catch (EvalError e) {
					e.printStackTrace();
				}
			}
		}
		// The copy's script styles now hold each script's result or exception, or an empty string
		// when nothing ran or the result was null.
		printClone.setStyle(Style.OnFormat, formatResult == null ? ""
				: formatResult);
		printClone.setStyle(Style.OnPostFormat, postFormatResult == null ? ""
				: postFormatResult);
	}

	public void unresolve(boolean deep) {
		printClone = null;
		super.unresolve(deep);
	}

	/**
	 * Builds the print copy only when none is cached; later calls return the same object until
	 * unresolve or setFactsInterval clears it.
	 */
	public Element cloneForPrint(Interpreter interpreter)
			throws ReportException {
		if (printClone == null) {
			resolve(interpreter);
		}
		return printClone;
	}

	public Object clone() throws CloneNotSupportedException {
		SectionModel clone = (SectionModel) super.clone();
		// Keeps the copy from sharing this section's cached print copy.
		clone.printClone = null;
		return clone;
	}

	/**
	 * Clipboard flavors are tried in order: a list of panes, a single pane, Excel HTML with a
	 * string flavor as a table, plain text as a text pane, and otherwise the parent. Pending
	 * additions are cleared first, and copied panes are cloned with their children so the
	 * clipboard objects are not added themselves.
	 */
	@SuppressWarnings("unchecked")
	public boolean pasteFromClipboard(Transferable trans)
			throws UnsupportedFlavorException, IOException {
		final Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY trans=" + trans);

		getPaneSelectionManager().clearPanesForAddition();
		if (trans
				.isDataFlavorSupported(ReportSelection.multipaneSelectionFlavor)) {
			List<Element> tempList = (List<Element>) trans
					.getTransferData(ReportSelection.multipaneSelectionFlavor);
			logger.log(Level.FINER, "multiPane selection: " + tempList);
			// An empty list returns true without adding panes or firing the change event.
			if (tempList.isEmpty()) {
				logger.log(Level.FINER, "RETURN, size=0");
				return true;
			}
			for (int i = 0; i < tempList.size(); i++) {
				Element pane = null;
				try {
					pane = (Element) tempList.get(i).clone();
					tempList.get(i).cloneChildren(pane);
				} catch (CloneNotSupportedException exc) {
					// Clone failure is reported as an IOException with the original cause
					// attached.
					IOException ioe = new IOException("Can't clone");
					ioe.initCause(exc);
					throw ioe;
				}
				pastePane((AbstractPaneModel) pane);
			}
			firePropertyChange(PROP_PANES_FOR_ADDITION, null,
					null);
			logger.log(Level.FINER, "RETURN true");
			return true;
		} else if (trans
				.isDataFlavorSupported(ReportSelection.paneSelectionFlavor)) {
			Element pane = null;
			try {
				Element tempPane = (Element) trans
						.getTransferData(ReportSelection.paneSelectionFlavor);
				pane = (Element) tempPane.clone();
				tempPane.cloneChildren(pane);
			} catch (CloneNotSupportedException exc) {
				IOException ioe = new IOException("Can't clone");
				ioe.initCause(exc);
				throw ioe;
			}
			logger.log(Level.FINER, "pane selection: " + pane);
			pastePane((AbstractPaneModel) pane);
			firePropertyChange(PROP_PANES_FOR_ADDITION, null,
					null);
			logger.log(Level.FINER, "RETURN true");
			return true;
		} else if (trans
				.isDataFlavorSupported(ReportSelection.htmlFlavor)
				&& ((String) trans
						.getTransferData(ReportSelection.htmlFlavor))
						.contains("<meta name=ProgId content=Excel.Sheet>")
				&& trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			// Excel sheet
			logger.log(Level.FINER, "Excel sheet found");
			// The table starts with no rows or columns and is filled by its own paste.
			RTableModel table = new RTableModel(0, 0);
			pastePane(table);
			table.pasteFromClipboard(trans);
			firePropertyChange(PROP_PANES_FOR_ADDITION, null,
					null);
			logger.log(Level.FINER, "RETURN true");
			return true;
		} else if (trans
				.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			// text
			TextPaneModel textPane = new TextPaneModel();
			logger.log(Level.FINER, "string selection");
			// The text pane gets an empty paragraph and edit mode before the text is pasted into
			// it.
			textPane.addElement(new Paragraph());
			pastePane(textPane);
			textPane.setEditMode(true);
			textPane.pasteFromClipboard(trans);
			firePropertyChange(PROP_PANES_FOR_ADDITION, null,
					null);
			logger.log(Level.FINER, "RETURN true");
			return true;
		} else {
			boolean result = getParent().pasteFromClipboard(trans);
			logger.log(Level.FINER, "RETURN from parent: " + result);
			return result;
		}
	}

	/**
	 * Outside Constructor draw mode, subreports and page breaks are refused and text panes lose
	 * their constructor elements. Graphic panes whose XML source state is not Data are also
	 * refused. Accepted panes get a generated name and join the pending additions; the return
	 * value tells whether the pane was accepted.
	 */
	private boolean pastePane(AbstractPaneModel pane) {
		final Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY pane=" + pane);
		if (!getStyle(Style.DrawMode).equals(Style.DrawModeList.Constructor)) {
			if (pane instanceof SubReportModel
					|| pane instanceof PageBreakModel) {
				logger.log(Level.FINER, "RETURN false, not allowed instance");
				return false;
			} else {
				if (pane instanceof TextPaneModel) {
					((TextPaneModel) pane).removeAllConstructorElements();
				} else if (pane instanceof GraphicPaneModel) {
					if (((GraphicPaneModel) pane).getSourceFromXml().state != RGPParams.State.Data) {
						logger
								.log(Level.FINER,
										"RETURN false, copied from template");
						return false;
					}
				}
			}
		}
		getElementManager().generateName(pane);
		getPaneSelectionManager().addPaneForAddition(pane);
		logger.log(Level.FINER, "RETURN true");
		return true;
	}

	public double getPageOriginY() {
		return 0;
	}

	/**
	 * Only direct text pane children get the replacements; other panes are not searched.
	 */
	public void replaceAll(Map<String, String> replaceDefs) {
		for (int i = 0; i < getElementCount(); i++) {
			if (getElement(i) instanceof TextPaneModel) {
				((TextPaneModel) getElement(i)).replace(replaceDefs);
			}
		}
	}
	
	/**
	 * Panes whose top lies outside the inclusive range from top to bot are skipped.
	 */
	public void replaceAll(Map<String, String> replaceDefs, double top, double bot) {
		for (int i = 0; i < getElementCount(); i++) {
			Element pane = getElement(i);
			if (pane.getY() < top || pane.getY() > bot) {
				continue;
			}
			if (getElement(i) instanceof TextPaneModel) {
				((TextPaneModel) getElement(i)).replace(replaceDefs);
			}
		}
	}

	public void selectAllPanes() {
		// The section itself is added to the selection, not its panes one by one.
		getPaneSelectionManager().addSelected(this);
	}

	/**
	 * Property fired with null old and new values after each successful paste.
	 */
	public static final String PROP_PANES_FOR_ADDITION = "pfa";
}
